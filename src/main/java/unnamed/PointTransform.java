package unnamed;

/**
 * The map works in degrees, so a transform only tags a new copy with the target projection id.
 */
public final class PointTransform {
	public static ProjectedPoint transform(ProjectedPoint point, int target) {
		// The coordinates are unchanged and the input point is not modified.
		return new ProjectedPoint(point.x, point.y, target);
	}
}
