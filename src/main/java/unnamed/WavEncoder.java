/*
 * Builds a 44-byte header for an AudioSource of type audio/x-wav when prefetch runs. The header is
 * a 4-byte magic, a length field, a fixed 32-byte block and a second length field, matching the 44
 * passed to init.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

final public class WavEncoder extends AudioSource
{
  private static final byte[] riffMagic = { 82, 73, 70, 70 };
  private static final byte[] waveFmtChunk = { 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 1, 0, -128, 62, 0, 0, 0, 125, 0, 0, 2, 0, 16, 0, 100, 97, 116, 97 };

  public WavEncoder(Vector clips)
  {
    init(clips, "audio/x-wav", 44);
  }

  final public void prefetch()
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(out);
      dos.write(riffMagic);
      // The first length is totalLength plus 36 and the second is totalLength itself; both go
      // through Threads.swapByteOrder before DataOutputStream writes them.
      dos.writeInt(Threads.swapByteOrder(36 + this.totalLength));
      dos.write(waveFmtChunk);
      dos.writeInt(Threads.swapByteOrder(this.totalLength));
      this.header = out.toByteArray();
      dos.close();
      return;
    }
    catch (IOException e)
    {
        e.printStackTrace();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
  }
}
