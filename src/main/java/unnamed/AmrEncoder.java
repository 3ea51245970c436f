/*
 * Supplies a fixed byte header for an AudioSource of type audio/amr, assigned when prefetch runs.
 */
package unnamed;

import java.util.Vector;

final public class AmrEncoder extends AudioSource
{
  private static final byte[] amrHeader = { 35, 33, 65, 77, 82, 10 };

  public AmrEncoder(Vector clips)
  {
    init(clips, "audio/amr", amrHeader.length);
  }

  final public void prefetch()
  {
    this.header = amrHeader;
  }
}
