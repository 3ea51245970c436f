/* Stand-in for the JSR-135 interface javax.microedition.media.protocol.SourceStream (absent from MicroEmulator 2.0.4). */
package javax.microedition.media.protocol;

import java.io.IOException;

import javax.microedition.media.Controllable;

public interface SourceStream extends Controllable {
    /**
     * Lacks JSR-135's SEEKABLE_TO_START and RANDOM_ACCESSIBLE constants.
     */
    int NOT_SEEKABLE = 0;

    ContentDescriptor getContentDescriptor();
    long getContentLength();
    int read(byte[] b, int off, int len) throws IOException;
    int getTransferSize();
    long seek(long where) throws IOException;
    long tell();
    int getSeekType();
}
