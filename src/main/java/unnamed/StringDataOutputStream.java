package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * DataOutputStream with writeString, which writes raw bytes with no length prefix.
 */
public final class StringDataOutputStream extends DataOutputStream {

    // Constructor: delegates to DataOutputStream
    public StringDataOutputStream(OutputStream out) {
        super(out);
    }

    // Writes a string to the output stream as bytes
    public final void writeString(String data) throws IOException {
        // Convert the string to a byte array
        byte[] buf = data.getBytes();
        // Write the byte array to the stream
        super.write(buf, 0, buf.length);
    }
}
