/* Stand-in for the JSR-179 class javax.microedition.location.Criteria: only the setters the app calls. */
package javax.microedition.location;

public class Criteria {
    int horizontalAccuracy, verticalAccuracy;
    boolean speedAndCourseRequired;

    public void setHorizontalAccuracy(int accuracy) { horizontalAccuracy = accuracy; }
    public void setVerticalAccuracy(int accuracy) { verticalAccuracy = accuracy; }
    public void setSpeedAndCourseRequired(boolean required) { speedAndCourseRequired = required; }
}
