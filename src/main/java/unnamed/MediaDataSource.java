package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

/**
 * DataSource with one stream, backed by an AudioSource built from a vector of clip resource names.
 */
public final class MediaDataSource extends DataSource implements Runnable {
    // Array to hold this source's single SourceStream
    private final SourceStream[] streamArray = new SourceStream[1];

    // Reader instance for audio data
    private AudioSource reader;

    // Resource names of the clips
    private Vector clips;

    // Constructor: stores the clip names and starts a thread to open them
    public MediaDataSource(Vector clips) {
        // The locator is empty because data comes from resources rather than a URL.
        super("");
        this.clips = clips;

        // Create and start a new thread to run this task
        Threads.newThread(this).start();
    }
	
	public final void run() {
        try {
            // Ensures the reader is initialized
            getReader();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Lazy-initializes and returns the AudioSource reader
    private synchronized AudioSource getReader() {
        try {
            if (this.reader == null) {
                // If create throws, reader stays null and the next call retries; callers that
                // dereference the result then get a NullPointerException.
                this.reader = AudioSource.create(clips);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return this.reader;
    }

	public final String getContentType() {
        return getReader().getContentDescriptor().getContentType();
    }

    // Connect method (currently no action defined)
    public final void connect() throws IOException {
    }

    // Disconnects all streams and closes them
    public final void disconnect() {
        try {
            ResourceReader[] streams = getReader().streams;
            for (int i = 0; i < streams.length; i++) {
                try {
                    // Each stream is closed on its own so one failure does not stop the rest.
                    if (streams[i].stream != null) {
                        streams[i].stream.close();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Start method (currently no action defined)
    public final void start() throws IOException {
    }

    // Stop method (currently no action defined)
    public final void stop() throws IOException {
    }

    // Returns the array containing the single SourceStream
    public final SourceStream[] getStreams() {
        streamArray[0] = getReader();
        return streamArray;
    }

    // No controls available
    public final Control[] getControls() {
        return new Control[0];
    }

    // No specific control by type
    public final Control getControl(String type) {
        return null;
    }
}
