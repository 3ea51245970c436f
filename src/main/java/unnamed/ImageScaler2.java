/*
 * Scales images by nearest neighbour. scale draws into a new mutable image of the target size.
 * drawScaled paints the source row by row onto any Graphics and reads source pixels in bands of
 * chunk rows, so only one band is held in memory.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ImageScaler2 {
	public static Image scale(Image image, int w, int h, int chunk) {
		try {
			if (image == null) {
				return null;
			}
			Image buffer = Image.createImage(w, h);
			drawScaled(buffer.getGraphics(), 0, 0, image, w, h, chunk);
			return buffer;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void drawScaled(Graphics g, int x, int y, Image image, int w,
			int h, int chunk) {
		try {
			int imagew = image.getWidth();
			int imageh = image.getHeight();
			double kx = (double) w / (double) imagew;
			double ky = (double) h / (double) imageh;
			int src[] = new int[imagew * chunk];
			int dst[] = new int[w];
			int lastBasey = -1;
			for (int yi = 0; yi < h; yi++) {
				// Maps each target row back to a source row, e.g. 100 rows scaled to 50 gives ky
				// 0.5, so target row 10 reads source row 20.
				int src_y = (int) ((double) yi / ky);
				int basey = src_y / chunk;
				// A new band is fetched only when the source row moves into another band; the last
				// band is cut short at the image height.
				if (lastBasey != basey) {
					lastBasey = basey;
					image.getRGB(src, 0, imagew, 0, basey * chunk, imagew, Math
							.min(chunk, imageh - basey * chunk));
				}
				int srcy = imagew * (src_y % chunk);
				for (int xi = 0; xi < w; xi++) {
					try {
						int src_x = (int) ((double) xi / kx);
						dst[xi] = src[src_x + srcy];
					} catch (Throwable e) {
					}
				}
				// Each target row is drawn as one 1-pixel-high strip with alpha ignored.
				g.drawRGB(dst, 0, w, x, y + yi, w, 1, false);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
