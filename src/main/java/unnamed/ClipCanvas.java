/*
 * A canvas whose paint only resets the clip to its full width and height, drawing nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ClipCanvas extends Canvas {
	public final void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
	}
}
