package unnamed;

/**
 * A tile url remembered with the block, zoom and size it was built for.
 */
public final class CachedTileRequest {
	private String url;
	private IntXY block;
	private int zoom, width, height;

	public CachedTileRequest(String url, IntXY block, int zoom, int width, int height) {
		this.url = url;
		// The block is copied, so a caller that reuses its IntXY cannot change which block this
		// url matches.
		this.block = new IntXY(block.x, block.y);
		this.zoom = zoom;
		this.width = width;
		this.height = height;
	}

	/**
	 * The url if it was built for these values, else null.
	 */
	public String urlFor(IntXY block, int zoom, int width, int height) {
		// All four values must match; any difference gives null, and the caller then has to build
		// the url again.
		if (this.block.equals(block) && this.zoom == zoom && this.width == width && this.height == height)
			return url;
		return null;
	}
}
