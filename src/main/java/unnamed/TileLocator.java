/*
 * Maps a longitude and latitude at a zoom to a tile index and a pixel offset within that tile, and
 * returns them in one reused RouteNode.
 */
package unnamed;

public final class TileLocator {
	private IntXY tileId = new IntXY();

	private IntXY pixelOffset = new IntXY();

	/**
	 * The same node is refilled and returned on every call, so a caller must read its values
	 * before the next call.
	 */
	private RouteNode tile = new RouteNode(this.tileId, this.tileId, 0, 0, 0);

	public final synchronized RouteNode getTile(double lon, double lat, int zoom,
			int tileWidth, int tileHeight) {
		try {

			double scale = AngleMath.powInt(2, zoom);
			// Degrees are scaled by 100000 and shifted to be positive; with scale 2 and tileWidth
			// 256, spanX is 128 units per tile.
			int px = (int) (lon * 100000.0D) + 200000000;
			int py = (int) (-lat * 100000.0D) + 100000000;
			int spanX = (int) (0.5D + tileWidth / scale);
			int spanY = (int) (0.5D + tileHeight / scale);
			int x = px / spanX;
			int y = py / spanY;
			// The remainder within the tile, in scaled degree units, is multiplied by scale to
			// give pixels.
			int xoff = AngleMath.round(((double) px / spanX - x) * spanX * scale);
			int yoff = AngleMath.round(((double) py / spanY - y) * spanY * scale);

			this.tileId.set(x, y);
			this.pixelOffset.set(xoff, yoff);

			this.tile.set(tileId, pixelOffset, zoom, tileWidth, tileHeight);

			return this.tile;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
