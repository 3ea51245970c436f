/*
 * Stand-in for the map tile renderer (cmd=getmap): a plain PNG of exactly the asked size, filled with a colour
 * derived from BlockX, BlockY and ZoomLevel, with a black grid line along its top row and left column.
 * Plain Java SE; ReplacementServer calls it.
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class TileRenderer {
	private TileRenderer() {
	}

	/** The fill colour (0xRRGGBB) of a tile; neighbouring blocks differ in red or green. */
	public static int colour(int blockX, int blockY, int zoom) {
		return ((blockX * 67) & 0xFF) << 16 | ((blockY * 131) & 0xFF) << 8 | ((zoom + 16) * 15) & 0xFF;
	}

	public static byte[] render(int width, int height, int blockX, int blockY, int zoom) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int c = colour(blockX, blockY, zoom);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				img.setRGB(x, y, x == 0 || y == 0 ? 0 : c);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
