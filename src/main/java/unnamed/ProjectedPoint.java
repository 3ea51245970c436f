package unnamed;

/**
 * A map position in degrees (x longitude, y latitude) tagged with the id of its projection.
 */
public class ProjectedPoint extends Point2D {
	public int projection;

	public ProjectedPoint() {
	}

	public ProjectedPoint(double x, double y, int projection) {
		set(x, y, projection);
	}

	public ProjectedPoint(ProjectedPoint point) {
		copyFrom(point);
	}

	public final void set(double x, double y, int projection) {
		set(x, y);
		this.projection = projection;
	}

	public final void copyFrom(ProjectedPoint point) {
		set(point.x, point.y, point.projection);
	}

	/**
	 * Straight-line distance in degrees.
	 */
	public static double distanceBetween(ProjectedPoint a, ProjectedPoint b) {
		double dx = a.x - b.x;
		double dy = a.y - b.y;
		// This mixes longitude and latitude degrees, so it is not a ground distance: (0,0) to
		// (3,4) gives 5.
		return Math.sqrt(dx * dx + dy * dy);
	}
}
