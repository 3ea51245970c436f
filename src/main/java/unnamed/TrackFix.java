package unnamed;

/** Fix history element */
public final class TrackFix {
	/** Heading at the fix */
	public float heading;
	/** Speed at the fix */
	public double speed;
	/** Time at the fix */
	public long timeMillis;
	/**
	 * Accuracy of the fix in metres; Double.MAX_VALUE until one is known.
	 */
	public double accuracy;
	/** Fixed position */
	public ProjectedPoint position;

	public TrackFix() {
		position = new ProjectedPoint();
		heading = 0.0f;
		speed = 0.0D;
		timeMillis = System.currentTimeMillis();
		accuracy = Double.MAX_VALUE;
	}
	
	/**
	 * Copies by value, including a fresh position, so the two fixes share no point.
	 */
	public TrackFix(TrackFix fixPoint) {
		position = new ProjectedPoint();
		position.copyFrom(fixPoint.position);
		heading = fixPoint.heading;
		speed = fixPoint.speed;
		timeMillis = fixPoint.timeMillis;
		accuracy = fixPoint.accuracy;
	}
	
	public final void set(ProjectedPoint position, float heading, double speed, long timeMillis, double accuracy) {
		// Copies into the existing position object instead of keeping the caller's reference.
		this.position.copyFrom(position);
		this.heading = heading;
		this.speed = speed;
		this.timeMillis = timeMillis;
		this.accuracy = accuracy;
	}
	
	public final void copyFrom(TrackFix fixPoint) {
		this.position.copyFrom(fixPoint.position);
		this.heading = fixPoint.heading;
		this.speed = fixPoint.speed;
		this.timeMillis = fixPoint.timeMillis;
		this.accuracy = fixPoint.accuracy;
	}
}
