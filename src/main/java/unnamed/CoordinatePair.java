/*
 * Holds a start and end point, rejecting pairs whose projections differ with
 * IllegalArgumentException and copying both inputs into its own points.
 */
package unnamed;

public final class CoordinatePair {
	public ProjectedPoint start = new ProjectedPoint();
	public ProjectedPoint end = new ProjectedPoint();

	public CoordinatePair(ProjectedPoint startCoord, ProjectedPoint endCoord) {
		// both points must share a projection
		if (startCoord.projection != endCoord.projection)
			throw new IllegalArgumentException(
					"Input coordinates are in different projections");

		this.start.copyFrom(startCoord);
		this.end.copyFrom(endCoord);
	}
}
