package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

import stubs.TileRenderer;

/**
 * The map as MapScreen builds it (240x320 TileLayer, tile handler, zoom -15..0), centred on 13.4 E 52.5 N at
 * zoom -5, its tiles fetched from the replacement server's renderer stand-in through the proxy.
 */
public class MapLayerTest {
	/**
	 * The map is built for a 240x320 screen; pixel() paints onto an image of the same size, so
	 * every probed point must lie inside it.
	 */
	private static final int W = 240, H = 320;
	/** Degrees per pixel at zoom -5: 1e-5 * 2^5. */
	private static final double PX = 0.00032;

	private static TileLayer newMap() throws Exception {
		return newMap(new MapConfig(W, H));
	}

	private static TileLayer newMap(MapConfig cfg) throws Exception {
		TileLayer layer = new TileLayer(cfg);
		layer.setTileHandler(new ImageDataView("", layer));
		layer.setZoomRange(-15, 0);
		layer.setCenter(new ProjectedPoint(13.4, 52.5, 1), -5);
		return layer;
	}

	/** Paints the map onto a screen-sized image and reads one pixel as 0xRRGGBB. */
	private static int pixel(TileLayer layer, int x, int y) {
		Image img = Image.createImage(W, H);
		layer.paint(img.getGraphics(), new IntXY(0, 0));
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so results compare with 0xRRGGBB colours, and with 0 for the black
		// grid lines.
		return rgb[0] & 0xFFFFFF;
	}

	private static int waitPixel(TileLayer layer, int x, int y, int want) throws InterruptedException {
		// Tiles arrive later through the proxy, so this polls for up to 20 s. It returns the last
		// pixel read, so on a timeout the caller's assert shows the colour actually seen.
		long end = System.currentTimeMillis() + 20000;
		int got;
		while ((got = pixel(layer, x, y)) != want && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		return got;
	}

	/** The centre shows before the map rebuilds its tiles, and the rebuild drops a pan made meanwhile. */
	private static boolean rebuildPending(TileLayer layer) {
		try {
			// needsRedraw is read by reflection; any reflection failure fails the test.
			return ((Boolean) AppDriver.field(layer.content, "needsRedraw")).booleanValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void waitCentre(TileLayer layer, double x, double y, int zoom) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		ProjectedPoint p = layer.getCenter();
		// Also waits while a rebuild is pending, because that rebuild would drop the next key's
		// pan.
		while ((Math.abs(p.x - x) > 1e-9 || Math.abs(p.y - y) > 1e-9 || layer.getZoom() != zoom || rebuildPending(layer))
				&& System.currentTimeMillis() < end) {
			pixel(layer, 0, 0);
			Thread.sleep(50);
			p = layer.getCenter();
		}
		// Asserting after the loop makes a timeout fail with the centre and zoom actually reached.
		assertEquals(x, p.x, 1e-9);
		assertEquals(y, p.y, 1e-9);
		assertEquals(zoom, layer.getZoom());
	}

	/**
	 * 3-map.md D2: at zoom -5 a 200 px tile spans 6400e-5 deg, so (13.4, 52.5) lies in block 31459/14804, 75 px
	 * right of and 138 px below its corner. The screen centre (120,160) shows that tile, whose black grid line
	 * (left column, top row) must sit at x=45 and y=22; the tile south of it fills the cell below y=222.
	 */
	@Test
	public void tileOfTheCentreIsFetchedAndDrawnAtItsCell() throws Exception {
		TileLayer layer = newMap();
		int centre = TileRenderer.colour(31459, 14804, -5);
		// Compared as hex strings so a mismatch prints readable colours.
		assertEquals(Integer.toHexString(centre), Integer.toHexString(waitPixel(layer, 120, 160, centre)));
		// Grid column at 120 - 75 = 45, probed mid-tile at y=100. Grid row at 160 - 138 = 22.
		assertEquals(0, pixel(layer, 45, 100));
		assertEquals(0, pixel(layer, 100, 22));
		// (46,23) is the first pixel inside both grid lines.
		assertEquals(centre, pixel(layer, 46, 23));
		int south = TileRenderer.colour(31459, 14805, -5);
		assertEquals(Integer.toHexString(south), Integer.toHexString(waitPixel(layer, 120, 260, south)));
		// 22 + 200 = 222 is the top grid row of the tile to the south.
		assertEquals(0, pixel(layer, 120, 222));
	}

	/** Keys go the program's way: KeyMapper, the screen's root, ComponentView, the overlay, MapKeyPlugin. */
	@Test
	public void arrowKeysPanTheWayTheyPointAndPoundStarZoom() throws Exception {
		TileLayer layer = newMap();
		BaseScreen screen = new BaseScreen();
		screen.rootItem.addChild(new ComponentView(screen, layer));
		layer.overlay.addChild(new MapKeyPlugin(layer));
		waitPixel(layer, 120, 160, TileRenderer.colour(31459, 14804, -5));
		// GameCanvas is abstract. This instance only maps game actions to this device's key codes.
		GameCanvas canvas = new GameCanvas(false) {
		};

		press(screen, canvas.getKeyCode(Canvas.LEFT));
		// Each arrow pans 20 px, i.e. 20 * 0.00032 = 0.0064 degrees. LEFT lowers x and UP raises
		// y.
		waitCentre(layer, 13.4 - 20 * PX, 52.5, -5);
		press(screen, canvas.getKeyCode(Canvas.UP));
		waitCentre(layer, 13.4 - 20 * PX, 52.5 + 20 * PX, -5);
		press(screen, canvas.getKeyCode(Canvas.RIGHT));
		waitCentre(layer, 13.4, 52.5 + 20 * PX, -5);
		press(screen, canvas.getKeyCode(Canvas.DOWN));
		waitCentre(layer, 13.4, 52.5, -5);
		// POUND goes from zoom -5 to -6 and STAR returns to -5, with the centre unchanged.
		press(screen, Canvas.KEY_POUND);
		waitCentre(layer, 13.4, 52.5, -6);
		press(screen, Canvas.KEY_STAR);
		waitCentre(layer, 13.4, 52.5, -5);
	}

	/** setZoomRange takes its two levels in either order: (0, -15) keeps zoom -5 as (-15, 0) does. */
	@Test
	public void boundsGivenHighFirstKeepTheZoomInside() throws Exception {
		TileLayer layer = newMap();
		waitCentre(layer, 13.4, 52.5, -5);
		layer.setZoomRange(0, -15);
		// Gives the layer time to apply the new range before the zoom is checked.
		Thread.sleep(500);
		assertEquals(-5, layer.getZoom());
	}

	/** With dynamic panning off (MapConfig.dynamicPan) a key pans one pixel the way it points. */
	@Test
	public void fixedPanStepGoesTheKeysWay() throws Exception {
		MapConfig cfg = new MapConfig(W, H);
		cfg.dynamicPan = false;
		TileLayer layer = newMap(cfg);
		waitCentre(layer, 13.4, 52.5, -5);
		layer.panLeft(); // left
		// A fixed step moves the centre by one pixel, i.e. 0.00032 degrees.
		waitCentre(layer, 13.4 - PX, 52.5, -5);
	}

	/** Painted away from the origin with the crosshair on, the map hands the caller's Graphics back untranslated. */
	@Test
	public void crosshairLeavesTheCallersOrigin() throws Exception {
		TileLayer layer = newMap();
		layer.overlay.addChild(new CrosshairPlugin(layer));
		// Larger than the screen by the paint offset, so the map painted at (10,20) still fits.
		Graphics g = Image.createImage(W + 10, H + 20).getGraphics();
		layer.paint(g, new IntXY(10, 20));
		assertEquals(0, g.getTranslateX());
		assertEquals(0, g.getTranslateY());
	}

	/** A tile loader hands tiles in (TileLayer.loadTileImage, as MapTile does) while the map re-centres again and again. */
	@Test
	public void tilesArrivingWhileTheMapRecentresLockNothing() throws Exception {
		final TileLayer layer = newMap();
		waitCentre(layer, 13.4, 52.5, -5);
		// A one-element array lets the anonymous thread read the stop flag the test sets.
		final boolean[] done = {false};
		Thread loader = new Thread() {
			public void run() {
				RouteNode tile = new RouteNode(new IntXY(), new IntXY(), -5, 200, 200);
				try {
					while (!done[0]) {
						// Calls loadTileImage in a tight loop so it contends with setCenter on the
						// test thread.
						layer.loadTileImage(tile, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		loader.start();
		for (int i = 1; i <= 20; i++) {
			// Twenty steps of 0.1 degrees end at 13.4 + 2.0 = 15.4, the centre checked after the
			// loop.
			layer.setCenter(new ProjectedPoint(13.4 + i * 0.1, 52.5, 1), -5);
			Thread.sleep(100);
		}
		done[0] = true;
		loader.join(5000);
		// A loader still alive 5 s after the stop flag is set counts as blocked.
		assertFalse("loader stuck", loader.isAlive());
		waitCentre(layer, 15.4, 52.5, -5);
	}

	private static void press(BaseScreen screen, int keyCode) {
		// true means some widget on the key path took the action.
		assertEquals(true, screen.rootItem.handleKeyPress(KeyMapper.mapKeyToAction(keyCode)));
	}
}
