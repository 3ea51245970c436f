package unnamed;

/**
 * A dialog area: the top-left origin and the bottom-right corner, both copied.
 */
public final class Bounds {
	public final IntXY origin;
	public final IntXY corner;

	public Bounds(IntXY origin, IntXY corner) {
		// The corners are copied, so changing the caller's IntXY later does not move the area.
		this.origin = new IntXY(origin.x, origin.y);
		this.corner = new IntXY(corner.x, corner.y);
	}

	public int getWidth() {
		return corner.x - origin.x;
	}

	public int getHeight() {
		return corner.y - origin.y;
	}
}
