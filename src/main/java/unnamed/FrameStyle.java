/*
 * Picks a frame image and fixed layout numbers for horizontal or vertical orientation. The image
 * comes from ImageCache, which returns null instead of throwing when loading fails.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameStyle {
	public int width;
	public int height;
	public int originX;
	public int marginTop;
	public int titleY;
	public int titleHeight;
	public Image frameImage;

	public FrameStyle(boolean horizontal) throws Throwable {
		if (horizontal) {
			frameImage = ImageCache.getImage("/frame_h.png");
			width = 200;
			height = 150;
			originX = 0;
			marginTop = 10;
			titleY = 20;
			titleHeight = 25;
		} else {
			frameImage = ImageCache.getImage("/frame_v.png");
			width = 126;
			height = 166;
			originX = 0;
			marginTop = 10;
			titleY = 56;
			titleHeight = 16;
		}
	}
}
