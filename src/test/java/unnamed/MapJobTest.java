package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.TileRenderer;

/**
 * The map job from the trip hub of a subscribed user with a current trip: the GPS stand-in first stands at
 * 13.40077 E 52.50123 N at 60 m/s, later walks; tiles come from the renderer stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapJobTest {
	private static final double LON = 13.40077, LAT = 52.50123;
	private static ActionListener app;

	/** The map, opened from the trip hub (sign-up and a new trip once). */
	private static MapScreen map() throws Throwable {
		if (app == null) {
			File track = new File(System.getProperty("user.home"), "maptrack.txt");
			FileWriter w = new FileWriter(track);
			// Latitude comes first, then longitude; the 60 is the speed named in the class
			// comment.
			w.write(LAT + "," + LON + ",10,60\n");
			w.close();
			System.setProperty("gps.track", track.getPath());
			app = AppDriver.signedUp("mapjob");
			AppDriver.newTrip("Map trip");
		}
		// Later tests reuse the map when it is still showing.
		if (!(DisplayManager.getCurrent() instanceof MapScreen)) {
			SettingsScreen2 hub = (SettingsScreen2) AppDriver.await(SettingsScreen2.class, 10);
			// Waits up to 15 s for an active fix, since without a location the hub refuses the
			// map.
			for (int i = 0; i < 150 && !app.mon.isActive(); i++) {
				Thread.sleep(100);
			}
			hub.selectIndex(3); // Map
			AppDriver.fire();
		}
		return (MapScreen) AppDriver.await(MapScreen.class, 10);
	}

	private static TileLayer layer(MapScreen map) throws Exception {
		return (TileLayer) AppDriver.field(map, "layer");
	}

	/** Runs r on the event thread, as the phone delivers repaints and pointer events, and waits for it. */
	private static void serially(final Runnable r) throws InterruptedException {
		// A one-element array serves as the monitor and as a flag the inner class can set.
		final boolean[] done = {false};
		DisplayManager.getDisplay().callSerially(new Runnable() {
			public void run() {
				r.run();
				synchronized (done) {
					done[0] = true;
					done.notify();
				}
			}
		});
		synchronized (done) {
			// The flag is checked before each wait, so a notify that comes before the wait is not
			// lost. The loop never gives up.
			while (!done[0]) {
				done.wait(5000);
			}
		}
	}

	/** The screen as painted, one pixel as 0xRRGGBB. */
	private static int pixel(final MapScreen map, int x, int y) throws Exception {
		// The size of the 240 x 320 device the emulator is started with.
		final Image img = Image.createImage(240, 320);
		serially(new Runnable() {
			public void run() {
				map.paint(img.getGraphics());
			}
		});
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte.
		return rgb[0] & 0xFFFFFF;
	}

	/** The colour of the renderer stand-in's tile holding p at that zoom (200 px tiles, 3-map.md D2). */
	private static int tileColour(ProjectedPoint p, int zoom) {
		// Tile span in 1e-5 degrees: 200 * 2^-zoom, 1600 at zoom -3.
		double span = 200 * Math.pow(2, -zoom);
		// The 2e8 and 1e8 offsets keep indices positive, and y is negated so rows count southward.
		// At zoom -3 the fix gives floor(201340077 / 1600) = 125837 and floor(94749877 / 1600) =
		// 59218.
		return TileRenderer.colour((int) Math.floor((p.x * 1e5 + 2e8) / span), (int) Math.floor((-p.y * 1e5 + 1e8) / span), zoom);
	}

	/** Waits for the screen pixel to show the colour, or black (a tile's grid line) if orLine; the pixel. */
	private static int awaitPixel(MapScreen map, int x, int y, int colour, boolean orLine) throws Exception {
		int got = pixel(map, x, y);
		for (int i = 0; i < 200 && got != colour && !(orLine && got == 0); i++) {
			Thread.sleep(100);
			got = pixel(map, x, y);
		}
		// A black grid line accepted by orLine is shown as the expected colour, so it passes.
		assertEquals(Integer.toHexString(colour), Integer.toHexString(orLine && got == 0 ? colour : got));
		return got;
	}

	/** Waits for the map centre to be (x, y) within a pixel (the map pans in whole pixels) and its zoom zoom. */
	private static void awaitCentre(TileLayer layer, double x, double y, int zoom, int seconds) throws Exception {
		// One screen pixel in degrees: 1e-5 * 2^-zoom, 8e-5 at zoom -3.
		double px = 1e-5 * Math.pow(2, -zoom);
		ProjectedPoint p = layer.getCenter();
		for (int i = 0; i < seconds * 10 && (Math.abs(p.x - x) >= px || Math.abs(p.y - y) >= px
				|| layer.getZoom() != zoom); i++) {
			Thread.sleep(100);
			p = layer.getCenter();
		}
		assertEquals("centre x", x, p.x, px);
		assertEquals("centre y", y, p.y, px);
		assertEquals("zoom", zoom, layer.getZoom());
	}

	private static void awaitFollowIcon(MapScreen map, String png, int seconds) throws Exception {
		Image want = ImageCache.getImage(png);
		for (int i = 0; i < seconds * 10 && AppDriver.field(AppDriver.field(map, "followIcon"), "image") != want; i++) {
			Thread.sleep(100);
		}
		assertSame(png, want, AppDriver.field(AppDriver.field(map, "followIcon"), "image"));
	}

	/** A pointer event on the main canvas: 0 press, 1 drag, 2 release. */
	private static void pointer(final int what, final int x, final int y) throws Exception {
		final MainCanvas canvas = (MainCanvas) DisplayManager.getCurrentDisplayable();
		serially(new Runnable() {
			public void run() {
				if (what == 0) {
					canvas.pointerPressed(x, y);
				} else if (what == 1) {
					canvas.pointerDragged(x, y);
				} else {
					canvas.pointerReleased(x, y);
				}
			}
		});
	}

	/**
	 * The map opens on the fix with the crosshair at the centre and the follow icon on; at 60 m/s (1800 m in 30 s,
	 * a 240 px view spans 266 m at zoom 0) the follow picks zoom -3 = (int) log2(266/1800) - 1, where a 200 px tile
	 * spans 1600e-5 degrees: the centre shows block (13.40077e5 + 2e8) / 1600, (-52.50123e5 + 1e8) / 1600.
	 */
	@Test
	public void a_mapOpensOnTheFixWithCrosshairAndTheTileOfItsSpeedsZoom() throws Throwable {
		MapScreen map = map();
		TileLayer layer = layer(map);
		// First the centre on the fix at whatever zoom the map opened with, then the follow's zoom
		// -3.
		awaitCentre(layer, LON, LAT, layer.getZoom(), 5);
		awaitFollowIcon(map, "/folow_me_on.png", 0);
		awaitCentre(layer, LON, LAT, -3, 20);
		awaitPixel(map, 120, 160, tileColour(new ProjectedPoint(LON, LAT, 1), -3), false);
		// Five pixels above and to the right of the centre are the black crosshair, not the tile
		// colour.
		assertEquals("crosshair", 0, pixel(map, 120, 155));
		assertEquals("crosshair", 0, pixel(map, 125, 160));
	}

	/** Waits until the map centre is the GPS position of the moment, other than x; that position's x. */
	private static double awaitFollowing(TileLayer layer, double x, int seconds) throws Exception {
		// Twenty checks a second.
		for (int i = 0; i < seconds * 20; i++) {
			ProjectedPoint gps = new ProjectedPoint(app.mon.getFix().position), p = layer.getCenter();
			double px = 1e-5 * Math.pow(2, -layer.getZoom()); // the map pans in whole pixels
			// The position must differ from x, so two calls in a row show the centre moving with a
			// new fix.
			if (gps.x != x && Math.abs(p.x - gps.x) < px && Math.abs(p.y - gps.y) < px) {
				return gps.x;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("map centre " + layer.getCenter().x + " not following " + app.mon.getFix().position.x);
	}

	/** Threads running the follow's polling loop (LevelTracker.run). */
	private static int followThreads() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				// The break counts each thread once, however many frames of run it has.
				if (e.getClassName().equals("unnamed.LevelTracker") && e.getMethodName().equals("run")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	/**
	 * Follow off and on again at once (within its half-second poll) leaves one follow thread. The stand-in walks
	 * 0.0004 degrees north-east a fix: the map centre goes along.
	 */
	@Test
	public void b_followKeepsTheMapOnTheWalkingPosition() throws Throwable {
		MapScreen map = map();
		TileLayer layer = layer(map);
		map.toggleFollow();
		map.toggleFollow();
		// Longer than the half-second poll, so a second follow thread left by the double toggle
		// would show up.
		Thread.sleep(1500);
		assertEquals("follow threads", 1, followThreads());
		System.clearProperty("gps.track");
		double x = awaitFollowing(layer, LON, 10);
		awaitFollowing(layer, x, 10);
	}

	/**
	 * GPS lost: follow stops (icon off) and a drag 20 px left and down moves the map with the pointer, the map
	 * centre 20 px east and north; GPS back: follow starts (icon on) and centres the map on the fix again.
	 * The right soft key goes back to the hub.
	 */
	@Test
	public void c_gpsLostStopsFollowADragMovesTheMapGpsBackFollowsAgain() throws Throwable {
		MapScreen map = map();
		TileLayer layer = layer(map);
		System.setProperty("gps.off", "true");
		try {
			awaitFollowIcon(map, "/folow_me_off.png", 30);
			Thread.sleep(1000); // the follow thread's last round
			ProjectedPoint before = new ProjectedPoint(layer.getCenter());
			int zoom = layer.getZoom();
			// The centre may lie on a grid line, so black is also accepted.
			int under = awaitPixel(map, 120, 160, tileColour(before, zoom), true);
			// The pointer goes 20 px left and 20 px down in two drag steps, ending where it is
			// released.
			pointer(0, 120, 160);
			pointer(1, 110, 170);
			pointer(1, 100, 180);
			pointer(2, 100, 180);
			double px = 1e-5 * Math.pow(2, -zoom);
			// The map moves with the pointer, so the centre moves 20 px, i.e. 20 * px degrees,
			// east and north.
			awaitCentre(layer, before.x + 20 * px, before.y + 20 * px, zoom, 5);
			Thread.sleep(1000);
			// A second look after 1 s with no wait: with follow off, nothing pulls the map back.
			awaitCentre(layer, before.x + 20 * px, before.y + 20 * px, zoom, 0);
			// The pixel now under the released pointer is the one first under the press.
			assertEquals("under the pointer", Integer.toHexString(under), Integer.toHexString(pixel(map, 100, 180)));
		} finally {
			System.clearProperty("gps.off");
		}
		awaitFollowIcon(map, "/folow_me_on.png", 15);
		// Zero as the x to differ from, so any GPS position counts.
		awaitFollowing(layer, 0, 10);
		AppDriver.press(AppDriver.RIGHT_SOFT); // Back
		AppDriver.await(SettingsScreen2.class, 5);
	}
}
