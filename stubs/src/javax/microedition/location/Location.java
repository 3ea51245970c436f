/* Stand-in for the JSR-179 class javax.microedition.location.Location: the getters the app calls. */
package javax.microedition.location;

public class Location {
    private final QualifiedCoordinates coordinates;
    private final long timestamp;
    private final float speed;

    /**
     * JSR-179 has no such public constructor.
     */
    public Location(QualifiedCoordinates coordinates, long timestamp, float speed) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
        this.speed = speed;
    }

    public QualifiedCoordinates getQualifiedCoordinates() { return coordinates; }
    public long getTimestamp() { return timestamp; }
    /** Speed over ground in m/s. */
    public float getSpeed() { return speed; }
}
