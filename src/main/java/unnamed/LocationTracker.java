/*
 * Turns device location updates into a projected track fix with bearing, speed in km/h and a
 * combined accuracy. The provider's listener callback only keeps the newest Location, under a
 * lock. A background thread started by start polls every 100 ms, takes that Location, projects it
 * and rewrites the fix objects in place. Updates that arrive between two polls replace each other,
 * so only the latest one is processed. stop detaches the listener and clears the flag that ends
 * the polling loop, and isActive combines the last accuracy with the age of the last callback.
 */
package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public final class LocationTracker implements Animatable, LocationListener, Runnable {
    private LocationProvider provider;

    private Location lastLocation;
    private Location currentLocation;
    
    /**
     * fix is the object getFix hands out. It is rewritten in place on each processed update, so
     * callers see later values through the same reference; rawFix holds the unfiltered values
     * before they are copied.
     */
    private TrackFix fix = new TrackFix();
    private TrackFix rawFix = new TrackFix();
    
    private ProjectedPoint lastPoint = new ProjectedPoint();
    private ProjectedPoint currentPoint = new ProjectedPoint();

    private boolean tracking;
    /**
     * Starts at the maximum, so isActive stays false until a fix with a known horizontal accuracy
     * arrives.
     */
    private double accuracy = Double.MAX_VALUE;
    private float bearing;
    
    private Object lock = new Object();
    
    private double speedKmh;

    private FilterChain smoothingFilter = new FilterChain();
    private boolean smoothingEnabled = false;
    private int projection = 2;
    private double accuracyLimit = 100;
    private long lastFixAt;
    
    /**
     Create an instance of LocationTracker
     */
    public LocationTracker() throws Exception {
        Criteria criteria = new Criteria();
        criteria.setHorizontalAccuracy(100);
        criteria.setVerticalAccuracy(100);
        criteria.setSpeedAndCourseRequired(true);
        provider = LocationProvider.getInstance(criteria);
    }

    /**
     Start tracking on a background thread
     */
    public void start() {
        // The flag check stops repeated calls from registering the listener again and starting a
        // second polling thread.
        if (!tracking) {
            provider.setLocationListener(this, -1, -1, -1);
            tracking = true;
            Threads.newThread(this).start();
        }
    }
    
    /**
     Stop tracking
     */
    public void stop() {
        provider.setLocationListener(null, -1, -1, -1);
        tracking = false;
    }

    /**
     * Only stores the update and the time it arrived; the polling thread does all the processing.
     */
    public void locationUpdated(LocationProvider provider, Location location) {
        synchronized (lock) {
            lastLocation = location;
            lastFixAt = System.currentTimeMillis();
        }
    }

    public void providerStateChanged(LocationProvider provider, int state) {
    }

    /**
     * Uses the provider's timestamp for the fix, falling back to the wall clock when that
     * timestamp is not positive.
     */
    private long currentTime() {
        if (currentLocation != null && currentLocation.getTimestamp() > 0) {
            return currentLocation.getTimestamp();
        } else {
            return System.currentTimeMillis();
        }
    }

    public void run() {
        while (tracking) {
            try {
                if (lastLocation != null) {
                    // The callback takes the same lock, so it cannot land between the read and the
                    // clear, and no update is cleared without being taken.
                    synchronized (lock) {
                        currentLocation = lastLocation;
                        lastLocation = null;
                    }
                    
                    QualifiedCoordinates qualifiedCoordinates = currentLocation.getQualifiedCoordinates();
                    
                    // If the location isn't undefined
                    if (qualifiedCoordinates != null) {
                        // A position of exactly 0,0 counts as no position and leaves the fix
                        // unchanged.
                        if (qualifiedCoordinates.getLatitude() != 0 || qualifiedCoordinates.getLongitude() != 0) {
                                currentPoint.set(qualifiedCoordinates.getLongitude(),
                                        qualifiedCoordinates.getLatitude(), 1);

                                currentPoint.copyFrom(PointTransform.transform(currentPoint, projection));

                                {
                                    if (lastPoint != null) {
                                        // The difference from the previous projected point gives
                                        // the heading, with the x difference passed first.
                                        // lastPoint is then overwritten, so the next update
                                        // measures from this one.
                                        bearing = (float) AngleMath.atan2(
                                                currentPoint.x - lastPoint.x, 
                                                currentPoint.y - lastPoint.y);
                                        // The provider reports metres per second, and multiplying
                                        // by 3.6 gives km/h, so 10 m/s becomes 36 km/h.
                                        speedKmh = currentLocation.getSpeed() * 3.6;
                                    }
                                }
                                lastPoint.copyFrom(currentPoint);
                                double horzAccuracy = qualifiedCoordinates.getHorizontalAccuracy();
                                double vertAccuracy = qualifiedCoordinates.getVerticalAccuracy();
                                // An unknown (NaN) vertical accuracy leaves the horizontal one alone; with
                                // an unknown horizontal one the fix is no good one.
                                if (Double.isNaN(vertAccuracy)) {
                                    vertAccuracy = 0;
                                }
                                // Combines the horizontal and vertical errors and truncates to
                                // whole metres. For example, 30 and 40 give 50, and 30 with no
                                // vertical value gives 30.
                                accuracy = Double.isNaN(horzAccuracy) ? Double.MAX_VALUE
                                        : (int) Math.sqrt(horzAccuracy * horzAccuracy + vertAccuracy * vertAccuracy);
                                // Both branches record the same raw values; with smoothing on, the
                                // fix takes the filter chain's output instead of the raw copy.
                                if (smoothingEnabled) {
                                    rawFix.set(lastPoint, bearing, speedKmh, currentTime(), accuracy);
                                    fix.copyFrom(smoothingFilter.process(rawFix));
                                } else {
                                    rawFix.set(lastPoint, bearing, speedKmh, currentTime(), accuracy);
                                    fix.copyFrom(rawFix);
                                }
                        }
                    }
                }
            } catch (Throwable ex) {
                // A failure in one update is logged and the loop goes on to the next poll.
                ex.printStackTrace();
            }
            
            try {
                // This pause limits how quickly new updates and a stop take effect.
                Thread.sleep(100);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }        
    }

    public void setProjection(int projection) {
        this.projection = projection;
    }

    public void setLevel(int level) {
    }

    /**
     * The limit also decides isActive. Its truncated value sets the requested accuracy, so 50.7
     * asks for 50 m.
     */
    public void setAccuracyLimit(double limit) {
        this.accuracyLimit = limit;
        try {
            Criteria criteria = new Criteria();
            criteria.setHorizontalAccuracy((int) limit);
            criteria.setVerticalAccuracy((int) limit);
            criteria.setSpeedAndCourseRequired(true);
            LocationProvider next = LocationProvider.getInstance(criteria);
            // With no provider for this accuracy the current one stays; while tracking, the listener
            // moves to the new one.
            if (next != null) {
                if (tracking) {
                    provider.setLocationListener(null, -1, -1, -1);
                    next.setLocationListener(this, -1, -1, -1);
                }
                provider = next;
            }
        } catch (LocationException ex) {
            ex.printStackTrace();
        }
    }
            
    public boolean isActive() {
        // A fix older than 10 s counts as lost, so the loss is reported when fixes stop.
        return accuracy <= accuracyLimit && System.currentTimeMillis() - lastFixAt < 10000;
    }

    public TrackFix getFix() {
        return fix;
    }
}
