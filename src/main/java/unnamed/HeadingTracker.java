package unnamed;

/**
 * Filter that gives each fix the heading from the previous position to its own.
 */
public final class HeadingTracker {
    private ProjectedPoint previous = null;
    private float heading;

    public TrackFix process(TrackFix fix) {
        ProjectedPoint p = fix.position;
        // The first fix only records its position, so its heading is the float default of 0.
        if (previous == null) {
            previous = new ProjectedPoint();
        } else if (p.x != previous.x || p.y != previous.y) {
            // Passing (dx, dy) measures the angle from +y towards +x: a move towards +x gives
            // pi/2.
            heading = (float) AngleMath.atan2(p.x - previous.x, p.y - previous.y);
        }
        previous.copyFrom(p);
        TrackFix result = new TrackFix(fix);
        result.heading = heading;
        return result;
    }
}
