/* Stand-in for the JSR-135 class javax.microedition.media.protocol.DataSource (absent from MicroEmulator 2.0.4). */
package javax.microedition.media.protocol;

import java.io.IOException;

import javax.microedition.media.Controllable;

public abstract class DataSource implements Controllable {
    /**
     * Drops the locator, which JSR-135 keeps for getLocator.
     */
    public DataSource(String locator) { }

    public abstract String getContentType();
    public abstract void connect() throws IOException;
    public abstract void disconnect();
    public abstract void start() throws IOException;
    public abstract void stop() throws IOException;
    public abstract SourceStream[] getStreams();
}
