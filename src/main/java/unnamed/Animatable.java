package unnamed;

/**
 * A position source: LocationTracker, or StateMonitor combining several of them.
 */
public interface Animatable {
    void start();
    void stop();
    void setLevel(int level);
    void setProjection(int projection);
    void setAccuracyLimit(double limit);
    boolean isActive();
    TrackFix getFix();
}
