/* Stand-in for the JSR-179 class javax.microedition.location.LocationException. */
package javax.microedition.location;

public class LocationException extends Exception {
    public LocationException() { }
    public LocationException(String message) { super(message); }
}
