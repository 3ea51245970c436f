/*
 * Builds a five-item menu on the carousel, adding a Settings title button, a back button, a trip
 * label and a GPS status icon to rootItem. Confirming any item calls tripApp.onMenuAction, the
 * back command returns through tripApp.showScreen, and onGpsFix and onGpsLost swap the icon image.
 * Each selection also refreshes the trip label from tripApp.currentTrip.
 */
package unnamed;

public final class SettingsScreen2 extends CarouselScreen implements KeyHandler
{
	private ActionListener tripApp;
	
	// Static content
	private TextField tripLabel; 
	private ImageOverlay gpsIcon;

	private final IntXY titlePosition = new IntXY();
	private IntXY itemPosition = new IntXY();
	
	public SettingsScreen2(ActionListener tripApp) throws Throwable 
	{
		this.setFullscreen(true);
		// messageBox already exists here because the CarouselScreen constructor runs first.
		messageBox.setStyle(this);
		this.tripApp = tripApp;

		/*
	     * Create title button.
	     */
		TextStyle statusStyle = new TextStyle(64, 0, 0, 0xFFFFFFFF, 0, 1);
		
		/*
		 * Use default button style
		 */
		ButtonItem titleButton = new ButtonItem(this, 0xFF00F000, true, 
				"Settings",
				textStyle, titlePosition, 30, 4, this);

		itemPosition.set(0, getHeight() - titleButton.getBounds().y);
		titleButton.setPosition(itemPosition);
		rootItem.addChild( titleButton);

		/*
		 * Create and add back button.
		 */

		rootItem.addChild( new BackButton( this, tripApp));

		// Sizes the item arrays before the addItem calls; each button's place depends on its
		// index, not on call order, so adding index 2 before 1 still leaves the row in index
		// order.
		setItemCount(5);

		itemPosition.set(this.getWidth()-10, 100);
		tripLabel = new TextField(this, "", statusStyle, titlePosition, itemPosition, 2);
		rootItem.addChild( tripLabel);

		itemPosition.set(200, 5);
		gpsIcon = new ImageOverlay(this, ImageCache.loadImage("/gps_low.png", true), itemPosition);
		rootItem.addChild( gpsIcon);

		// Add content
		addItem(
				0,
				ImageCache.loadImage("/camera.png", true), 
				ImageCache.loadImage("/camera_small.png", true),  
				"Take pictures", 
				"Add a photo to my trip",
				"/take_pictures_n.amr");

		addItem(
				2,
				ImageCache.loadImage("/share.png", true), 
				ImageCache.loadImage("/share_small.png", true), 
				"Share", 
				"Share my trip with family/friends", 
				"/share_n.amr");

		addItem(
				1,
				ImageCache.loadImage("/write.png", true), 
				ImageCache.loadImage("/write_small.png", true), 
				"Write",  
				"Add a comment to my trip",
				"/write_notes_n.amr");

		addItem(
				3,
				ImageCache.loadImage("/gps.png", true), 
				ImageCache.loadImage("/gps_small.png", true), 
				"Map", 
				"See my location on the map",
				"/map_n.amr");

		addItem(
				4,
				ImageCache.loadImage("/trips.png", true), 
				ImageCache.loadImage("/trips_small.png", true), 
				"My trips", 
				"Create or change my trips",
				"/trips_n.amr");
	}
	
	public final void onSelect()
	{
		tripApp.onMenuAction();
    }
	
	public final void selectNext()
	{
		super.selectNext();
	}
	
	private Notice currentTrip()
	{
		return tripApp.currentTrip;
	}
	
	public final void onGpsFix()
    {
		gpsIcon.setImage( ImageCache.loadImage("/gps_ok.png", true));
	}
	
	public final void onGpsLost()
    {
		gpsIcon.setImage( ImageCache.loadImage("/gps_low.png", true));
	}
	
	public final boolean handleCommand(Widget2 button, int action)
    {
		// While the dialog is shown every command is consumed; only action 11 closes it.
		if(isMessageShown()) {
			// Handle answer to message box
			if(action == 11) {
				hideMessage();
			}
			return true;

		} else {
			switch(action) {
	
	        case 4: // Back
	        	return tripApp.showScreen(this);
	        }
		}

		return false;
    }
	
	public final void selectIndex(int index)
	{
		super.selectIndex(index);

		// With no current trip the label keeps its earlier text.
		if(currentTrip() != null) {
			tripLabel.setText( "Current trip: " + currentTrip().name);
			itemPosition.set(5, 35);
			tripLabel.setPosition(itemPosition);
			tripLabel.refresh();
		}
	}
}
