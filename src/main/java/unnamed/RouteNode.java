package unnamed;

/**
 * One tile cell: block number, pixel offset in the tile, zoom, width and height, with the loading
 * state MapTile steps through.
 */
public final class RouteNode {
	public IntXY block = new IntXY();
	public IntXY pixelOffset = new IntXY();
	public int zoom, width, height;

	public EventHandler handler;
	public double cost;
	public int progress;
	/** MapTile step, 0 to 4. */
	public int step;
	/**
	 * Set at construction, so a copy gets its own, newer time.
	 */
	public long createdAt = System.currentTimeMillis();
	public boolean visited, done;
	public boolean needsRefresh = true;
	public Object data;

	public RouteNode(IntXY block, IntXY pixelOffset, int zoom, int width, int height) {
		set(block, pixelOffset, zoom, width, height);
	}

	/**
	 * Copies the five values and the handler; the loading state starts afresh.
	 */
	public RouteNode(RouteNode node) {
		set(node.block, node.pixelOffset, node.zoom, node.width, node.height);
		// The handler is shared with the source node, not copied.
		handler = node.handler;
	}

	public final void set(IntXY block, IntXY pixelOffset, int zoom, int width, int height) {
		// Values are copied into this node's own IntXY objects, so callers may reuse theirs.
		this.block.set(block);
		this.pixelOffset.set(pixelOffset);
		this.zoom = zoom;
		this.width = width;
		this.height = height;
	}

	/**
	 * Back to step 0, to be loaded again.
	 */
	public final void invalidate() {
		// done, progress and cost are kept.
		step = 0;
		visited = false;
		data = null;
		needsRefresh = true;
	}

	public final void markDone() {
		done = true;
	}

	public final boolean equals(Object o) {
		if (!(o instanceof RouteNode))
			return false;
		RouteNode n = (RouteNode) o;
		// Only the five geometry values count; loading state is ignored, so a node equals its
		// copy.
		return block.equals(n.block) && pixelOffset.equals(n.pixelOffset) && zoom == n.zoom
				&& width == n.width && height == n.height;
	}

	public final int hashCode() {
		// Uses the same fields as equals, so equal nodes hash alike.
		return ((block.hashCode() * 31 + pixelOffset.hashCode()) * 31 + zoom) * 31 + width * 7 + height;
	}
}
