package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;

/**
 * Concatenates several audio clips into one non-seekable SourceStream: its format's header first,
 * then each clip without its own header.
 */
public abstract class AudioSource implements SourceStream {

    /**
     * Audio streams.
     */
    public ResourceReader[] streams;
    /**
     * Current transfer byte position.
     */
    public long position;
    /**
     * Audio stream currently being played.
     */
    public ResourceReader currentStream;
    /**
     * Index of the stream currently being played.
     */
    public int streamIndex;
    /**
     * Bytes of the header sent so far.
     */
    public int headerOffset;
    /**
     * Content descriptor.
     */
    public ContentDescriptor contentDescriptor;
    /**
     * Total stream length.
     */
    public int totalLength;
    /**
     * Header length, also the length of the header skipped at the start of each clip.
     */
    public int headerLength;
    /**
     * The header sent first, and room for a clip's own header, read to skip it.
     */
    public byte[] header = null, clipHeader = null;
    private Player player;

    /**
     * Subclasses load their format-specific data. This is called at the end of init, after the
     * first chunk is read.
     */
    public abstract void prefetch();

    /** Creates a new audio source */
    public static AudioSource create(Vector audioFiles)
            throws IllegalArgumentException {
        // The format is chosen only by the first file's extension, from the first dot onward.
        // "a.b.wav" gives ".b.wav" and is rejected. A name with no dot makes substring(-1) throw.
        String first = (String) audioFiles.firstElement();
        int pos = first.indexOf(".");
        String ext = first.substring(pos);

        if (ext.equals(".wav")) {
            return new WavEncoder(audioFiles);
        } else if (ext.equals(".amr")) {
            return new AmrEncoder(audioFiles);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /* Initialize and prefetch */
    public final void init(
            Vector audioFiles,
            String contentType, int headerLength) {
        try {
            this.headerLength = headerLength;
            header = new byte[headerLength];
            clipHeader = new byte[headerLength];

            contentDescriptor = new
                    ContentDescriptor(contentType);
            totalLength = 0;
            streams = new ResourceReader[audioFiles.size()];
            for (int i = 0; i < audioFiles.size(); i++) {
                try {
                    String fileName = (String) audioFiles.elementAt(i);
                    streams[i] = new ResourceReader(fileName, headerLength);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // If a clip failed to load, streams[i] is null, and this line throws and ends init
                // in the outer catch.
                totalLength += streams[i].size;
            }
            currentStream = streams[0];
            try {
                if (currentStream.stream == null) {
                    currentStream.stream =
                            this.getClass().getResourceAsStream(
                            (String) audioFiles.firstElement());
                }
                // The first clip's own header is read into clipHeader and so skipped.
                currentStream.stream.read(clipHeader, 0, headerLength);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            this.prefetch();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public ContentDescriptor getContentDescriptor() {
        return contentDescriptor;
    }

    /**
     * @return total stream length
     */
    public long getContentLength() {
        return totalLength;
    }

    public int getSeekType() {
        return NOT_SEEKABLE;
    }

    public int getTransferSize() {
        return 5000;
    }

    public int read(byte[] buffer, int offset, int length)
            throws IOException {
        try {
            // End of stream is reported only at exactly totalLength + headerLength bytes. That
            // counts the header on top of the clip sizes.
            if (position == totalLength + headerLength) {
                // EOS
                return -1;
            }
            int bytesCount = 0;
            // see if there are any bytes left from the previous read
            if (headerOffset < headerLength) {
                // Header bytes not yet sent go first, at the caller's offset.
                int n = Math.min(length, headerLength - headerOffset);
                System.arraycopy(header, headerOffset, buffer, offset, n);
                headerOffset += n;
                position += n;
                length -= n;
                bytesCount += n;
                offset += n;
            }
            int n = currentStream.stream.read(buffer, offset,
                    Math.min(
                    currentStream.size -
                    currentStream.bytesRead,
                    length));
            if (n > 0) {
                // A read that did not drain the clip, full or short, stays on it. A read that
                // drained it moves to the next clip, unless this is the last clip.
                if (n < currentStream.size -
                        currentStream.bytesRead) {
                    currentStream.bytesRead += n;
                } else if (streamIndex == streams.length - 1) {
                    currentStream.bytesRead += n;
                } else {
                    // switch to the next stream
                    currentStream =
                            streams[++streamIndex];
                    currentStream.stream.read(clipHeader, 0,
                            headerLength);
                }
                position += n;
                bytesCount += n;
            }
            return bytesCount;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public long seek(long where) throws IOException {
        return where;
    }

    public long tell() {
        return position;
    }

    public Control[] getControls() {
        return player == null ? new Control[0] : player.getControls();
    }

    public Control getControl(String type) {
        return player == null ? null : player.getControl(type);
    }
}
