/*
 * Shows a three-item trip carousel and a GPS icon that onGpsFix and onGpsLost switch between two
 * images. Choosing any item makes the same call to the app, and action code 11 hides the screen's
 * message; the recording flag is only stored here.
 */
package unnamed;

/**
 * Trip menu: 0 new trip, 1 my trips, 2 start trip. The chosen item goes to the app's onTripAction.
 */
public final class TrackingScreen extends CarouselScreen implements KeyHandler
{
	private ActionListener app;
	private ImageOverlay gpsIcon;
	public boolean recording = false;

	public TrackingScreen(ActionListener app) throws Throwable
	{
		this.app = app;
		messageBox.setStyle(this);

		// The icon starts as the low-signal image at (200, 5) and stays so until the first fix.
		gpsIcon = new ImageOverlay(this, ImageCache.loadImage("/gps_low.png", true), new IntXY(200, 5));
		rootItem.addChild(gpsIcon);

		setItemCount(3);
		addItem(0, ImageCache.getImage("/trip_new.png"), ImageCache.getImage("/trip_new_small.png"),
				"New trip", "Start a new trip", null);
		addItem(1, ImageCache.getImage("/trips.png"), ImageCache.getImage("/trips_small.png"),
				"My trips", "Choose one of my trips", null);
		addItem(2, ImageCache.getImage("/home.png"), ImageCache.getImage("/home_small.png"),
				"Start trip", "Continue my current trip", null);
		// Preselects New trip, so an immediate FIRE opens it.
		selectIndex(0);
	}

	public final void onSelect()
	{
		app.onTripAction();
	}

	public final boolean handleCommand(Widget2 sender, int key)
	{
		// Code 11 is consumed after hiding the message; other codes return false and stay
		// unhandled here.
		if (key == 11) {
			hideMessage();
			return true;
		}
		return false;
	}

	public final void setRecording(boolean recording)
	{
		this.recording = recording;
	}

	/** Called on a GPS fix. */
	public final void onGpsFix()
	{
		gpsIcon.setImage(ImageCache.loadImage("/gps_ok.png", true));
	}

	/** Called when the GPS is lost. */
	public final void onGpsLost()
	{
		gpsIcon.setImage(ImageCache.loadImage("/gps_low.png", true));
	}
}
