package unnamed;

/**
 * A position source: LocationTracker, or StateMonitor combining several of them.
 */
public interface Animatable {
    void start();
    void stop();
    void setLevel(int level);
    void setIndex(int index);
    void setSpeed(double speed);
    boolean isActive();
    TrackFix getFix();
}
