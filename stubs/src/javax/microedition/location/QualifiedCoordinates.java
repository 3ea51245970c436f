/* Stand-in for the JSR-179 class javax.microedition.location.QualifiedCoordinates: the getters the app calls. */
package javax.microedition.location;

public class QualifiedCoordinates {
    private final double latitude, longitude;
    private final float horizontalAccuracy, verticalAccuracy;

    /**
     * Unlike JSR-179, takes no altitude and checks no coordinate ranges.
     */
    public QualifiedCoordinates(double latitude, double longitude, float horizontalAccuracy, float verticalAccuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getHorizontalAccuracy() { return horizontalAccuracy; }
    public float getVerticalAccuracy() { return verticalAccuracy; }
}
