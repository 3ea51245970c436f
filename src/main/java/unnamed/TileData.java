package unnamed;

import javax.microedition.lcdui.Image;

/**
 * What MapTile keeps for a tile between its steps: url, fetched bytes, decoded image.
 */
public final class TileData {
	/**
	 * Each field stays null until a step assigns it.
	 */
	public String url;
	public byte[] bytes;
	public Image image;
}
