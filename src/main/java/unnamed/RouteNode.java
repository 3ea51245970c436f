package unnamed;

/**
 * One tile cell: block number (fromPoint), pixel offset in the tile (toPoint), zoom (tileX),
 * width (tileY) and height (layer), with the loading state MapTile steps through.
 */
public final class RouteNode {
	public IntXY fromPoint = new IntXY();
	public IntXY toPoint = new IntXY();
	public int tileX, tileY, layer;

	public EventHandler terrain;
	public double cost;
	public int retries;
	/** MapTile step, 0 to 4. */
	public int count;
	public long createdAt = System.currentTimeMillis();
	public boolean visited, done;
	public boolean needsRefresh = true;
	public Object owner;

	public RouteNode(IntXY fromPoint, IntXY toPoint, int tileX, int tileY, int layer) {
		set(fromPoint, toPoint, tileX, tileY, layer);
	}

	/**
	 * Copies the five values and the handler; the loading state starts afresh.
	 */
	public RouteNode(RouteNode node) {
		set(node.fromPoint, node.toPoint, node.tileX, node.tileY, node.layer);
		terrain = node.terrain;
	}

	public final void set(IntXY fromPoint, IntXY toPoint, int tileX, int tileY, int layer) {
		this.fromPoint.set(fromPoint);
		this.toPoint.set(toPoint);
		this.tileX = tileX;
		this.tileY = tileY;
		this.layer = layer;
	}

	/**
	 * Back to step 0, to be loaded again.
	 */
	public final void invalidate() {
		count = 0;
		visited = false;
		owner = null;
		needsRefresh = true;
	}

	public final void markDone() {
		done = true;
	}

	public final boolean equals(Object o) {
		if (!(o instanceof RouteNode))
			return false;
		RouteNode n = (RouteNode) o;
		return fromPoint.equals(n.fromPoint) && toPoint.equals(n.toPoint) && tileX == n.tileX
				&& tileY == n.tileY && layer == n.layer;
	}

	public final int hashCode() {
		return ((fromPoint.hashCode() * 31 + toPoint.hashCode()) * 31 + tileX) * 31 + tileY * 7 + layer;
	}
}
