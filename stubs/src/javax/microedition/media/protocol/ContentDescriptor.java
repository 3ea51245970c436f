/* Stand-in for the JSR-135 class javax.microedition.media.protocol.ContentDescriptor (absent from MicroEmulator 2.0.4). */
package javax.microedition.media.protocol;

public class ContentDescriptor {
    private final String contentType;

    public ContentDescriptor(String contentType) { this.contentType = contentType; }

    public String getContentType() { return contentType; }
}
