package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Blank full-screen canvas; constructing it measures and caches the full-screen size.
 */
final class SizeProbe extends FullScreenCanvas {

    SizeProbe(long timeout) {
        super(timeout);
    }

    protected void paint(Graphics g) {
    }
}
