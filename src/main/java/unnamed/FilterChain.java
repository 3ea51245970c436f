package unnamed;

import java.util.Vector;

/**
 * Runs a fix through its filters in the order they were added.
 */
public final class FilterChain {
    private Vector filters = new Vector();

    public void add(Object filter) {
        filters.addElement(filter);
    }

    public TrackFix process(TrackFix fix) {
        for (int i = 0; i < filters.size(); i++) {
            // Each filter gets the previous filter's output. Every element must be a
            // HeadingTracker, or the cast throws ClassCastException.
            fix = ((HeadingTracker) filters.elementAt(i)).process(fix);
        }
        return fix;
    }
}
