package unnamed;

/**
 * ActionListener's map screen: the tile map at (0,0) with key, pointer, crosshair and follow
 * overlays, the map frame, the follow icon and a Back soft key to the hub.
 */
public final class MapScreen extends BaseScreen implements KeyHandler {
	private ActionListener app;
	private TileLayer layer;
	private LevelTracker follow;
	private boolean following = false;
	private ImageOverlay followIcon;

	public MapScreen(ActionListener app) throws Exception {
		setFullscreen(true);
		this.app = app;
		layer = new TileLayer(new MapConfig(getWidth(), getHeight()));
		// the tile handler goes in before the first attach, else tiles are resubmitted at once
		layer.setTileHandler(new ImageDataView("", layer));
		// Zoom is limited to between -15 and 0.
		layer.setZoomRange(-15, 0);
		layer.overlay.addChild(new MapKeyPlugin(layer));
		layer.overlay.addChild(new MapPointerControl(layer));
		layer.overlay.addChild(new CrosshairPlugin(layer));
		follow = new LevelTracker(layer, app.mon, true);
		layer.overlay.addChild(follow);
		rootItem.addChild(new ComponentView(this, layer));

		// The same IntXY is set again before each widget is placed.
		IntXY pos = new IntXY(0, 0);
		rootItem.addChild(new ImageOverlay(this, ImageCache.getImage("/map_frame.png"), pos));
		pos.set(5, 5);
		followIcon = new ImageOverlay(this, ImageCache.getImage("/folow_me_off.png"), pos);
		rootItem.addChild(followIcon);
		ButtonItem back = new ButtonItem(this, 0xFF00F000, true, "Back", new TextStyle(64, 0, 0, 0xFF000000, 0, 1), pos, 31, 6, this);
		// The button is anchored bottom-right by its measured size, so it is built first and moved
		// afterwards.
		pos.set(getWidth() - back.getBounds().x, getHeight() - back.getBounds().y);
		back.setPosition(pos);
		rootItem.addChild(back);
		// Set last, after every child has been added.
		ready = true;
	}

	/**
	 * Centres the map on the current fix at the zoom in use and starts following.
	 */
	public void loadMap() {
		// Centres on a copy of the fix position and keeps the current zoom.
		layer.setCenter(new ProjectedPoint(app.mon.getFix().position), layer.getZoom());
		// This only turns following on, never off.
		if (!following)
			toggleFollow();
	}

	public void toggleFollow() {
		following = !following;
		if (following)
			follow.start();
		else
			follow.stop();
		followIcon.setImage(ImageCache.getImage(following ? "/folow_me_on.png" : "/folow_me_off.png"));
	}

	public boolean handleCommand(Widget2 sender, int key) {
		// Every command opens settings screen 2, whatever the sender or key.
		ActionListener.show(app.getSettingsScreen2());
		return true;
	}
}
