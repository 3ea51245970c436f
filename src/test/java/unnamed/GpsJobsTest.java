/*
 * Three tests, run in name order, share one signed-up user and trip made on the first call to
 * hub(). They steer the GPS through system properties (clock offset, accuracy, track file) and
 * always clear the ones they change. They then poll until they see the result: the icon images
 * held in screen fields, which are read reflectively, and the position lines the server holds for
 * the trip.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The GPS jobs of one subscribed user with a current trip, the GPS stand-in walking (its clock an hour ahead of
 * the phone's): the GPS status icons, sound and map refusal; pausing the GPS in Settings; the track sent to the
 * server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GpsJobsTest {
	/**
	 * One hour in ms, given as gps.clock; the last test expects the newest sent time to be about
	 * now plus this.
	 */
	private static final long GPS_AHEAD = 3600000;
	private static ActionListener app;

	/** The trip hub (once: sign-up and a new trip). */
	private static SettingsScreen2 hub() throws Throwable {
		// Null only on the first call, so only the first test in name order pays for sign-up and
		// trip creation; gps.clock is set before the app starts.
		if (app == null) {
			System.setProperty("gps.clock", String.valueOf(GPS_AHEAD));
			app = AppDriver.signedUp("gpsjobs");
			AppDriver.newTrip("Gps trip");
		}
		return (SettingsScreen2) AppDriver.await(SettingsScreen2.class, 10);
	}

	private static Image icon(Object screen, String name) throws Exception {
		return (Image) AppDriver.field(AppDriver.field(screen, name), "image");
	}

	private static void awaitIcon(Object screen, String png, int seconds) throws Exception {
		// Checks every 100 ms for seconds*10 rounds; with 0 seconds the loop never sleeps and the
		// assert checks the icon as it is now. The images are compared by identity.
		for (int i = 0; i < seconds * 10 && icon(screen, "gpsIcon") != ImageCache.getImage(png); i++) {
			Thread.sleep(100);
		}
		assertSame(png, ImageCache.getImage(png), icon(screen, "gpsIcon"));
	}

	/** The trip's positions on the server, in the stored order: {time, x, y}. */
	private static List<double[]> positions() {
		List<double[]> out = new ArrayList<double[]>();
		// "position a=1 b=2 c=3" splits on spaces and '=' into position,a,1,b,2,c,3, so the values
		// sit at indexes 2, 4 and 6.
		for (String line : AppDriver.server("trip?id=" + app.currentTrip.id).split("\n")) {
			if (line.startsWith("position ")) {
				String[] f = line.split("[ =]");
				out.add(new double[] {Double.parseDouble(f[2]), Double.parseDouble(f[4]), Double.parseDouble(f[6])});
			}
		}
		return out;
	}

	private static List<double[]> awaitPositions(int count, int seconds) throws Exception {
		// Polls every 500 ms for seconds*2 rounds, then asserts and returns a fresh read.
		for (int i = 0; i < seconds * 2 && positions().size() < count; i++) {
			Thread.sleep(500);
		}
		assertTrue(count + " positions sent", positions().size() >= count);
		return positions();
	}

	@Test
	public void a_fixesTurnTheIconsOkAndLowAccuracyLowWithSoundAndNoMap() throws Throwable {
		SettingsScreen2 hub = hub();
		assertSame("loading screen", ImageCache.getImage("/box_v.png"), icon(AppDriver.loading, "gpsStatusIcon"));
		// 0 seconds: the hub must already show the OK icon.
		awaitIcon(hub, "/gps_ok.png", 0);
		hub.selectIndex(0); // Take pictures
		AppDriver.fire();
		CameraScreen camera = (CameraScreen) AppDriver.await(CameraScreen.class, 5);
		awaitIcon(camera, "/gps_ok.png", 0);
		AppDriver.press(AppDriver.RIGHT_SOFT); // Back
		AppDriver.await(SettingsScreen2.class, 5);
		AppDriver.press(AppDriver.LEFT_SOFT); // Settings
		AppDriver.await(SettingsScreen.class, 5);
		AppDriver.press(Canvas.KEY_NUM3); // Sound : On
		assertTrue(app.soundEnabled);
		AppDriver.press(Canvas.KEY_NUM1); // Back
		AppDriver.await(SettingsScreen2.class, 5);

		File played = new File(System.getProperty("user.home"), "out.wav");
		played.delete();
		// An accuracy of 500 must turn the icons to low; it is cleared in finally so the later
		// tests get normal fixes.
		System.setProperty("gps.accuracy", "500");
		try {
			awaitIcon(hub, "/gps_low.png", 15);
			awaitIcon(camera, "/gps_low.png", 0);
			// 44 bytes is a bare WAV header, so a longer file means samples were written, not just
			// a file opened.
			for (int i = 0; i < 30 && played.length() <= 44; i++) {
				Thread.sleep(100);
			}
			assertTrue("/gps_low.wav played, not only opened", played.length() > 44);
			hub.selectIndex(3); // Map
			AppDriver.fire();
			// With only low-accuracy fixes the map is refused by a message on the hub, which stays
			// current.
			assertEquals("No location available", hub.messageBox.titleLabel.text);
			assertSame(hub, DisplayManager.getCurrent());
			AppDriver.fire(); // Ok
			assertFalse(hub.isMessageShown());
		} finally {
			System.clearProperty("gps.accuracy");
		}
		awaitIcon(hub, "/gps_ok.png", 15);
		awaitIcon(camera, "/gps_ok.png", 0);
	}

	@Test
	public void b_pausedGpsStopsFixesAndSendingUntilActivated() throws Throwable {
		hub();
		// At least one sent position must exist first, so the count compared later is taken while
		// sending works.
		awaitPositions(1, 15);
		AppDriver.press(AppDriver.LEFT_SOFT); // Settings
		MenuButton gps = (MenuButton) AppDriver.field(AppDriver.await(SettingsScreen.class, 5), "gpsButton");
		assertTrue(gps.text, gps.text.startsWith("GPS : Activated."));
		AppDriver.press(Canvas.KEY_NUM5);
		assertTrue(gps.text, gps.text.startsWith("GPS : Paused."));
		Thread.sleep(11000); // the last fix taken before may still be sent
		assertFalse("no fix for 10 s", app.mon.isActive());
		int sent = positions().size();
		// The fix must not move at all (delta 0) over the next 6 s while paused.
		double y = app.mon.getFix().position.y;
		Thread.sleep(6000);
		assertEquals("no fixes", y, app.mon.getFix().position.y, 0);
		assertEquals("nothing sent", sent, positions().size());

		AppDriver.press(Canvas.KEY_NUM5);
		assertTrue(gps.text, gps.text.startsWith("GPS : Activated."));
		awaitPositions(sent + 1, 20);
		AppDriver.press(Canvas.KEY_NUM1); // Back
	}

	@Test
	public void c_trackIsSentInOrderOncePerMoveWithTheGpsTime() throws Throwable {
		hub();
		// stretches of 12 s, each at one place with a 0.0003 degree wobble; 0.0022 degrees between stretches
		File track = new File(System.getProperty("user.home"), "track.txt");
		FileWriter w = new FileWriter(track);
		for (int i = 0; i < 120; i++) {
			// i/12 is the stretch 0..9; odd lines add 0.0003 to the latitude. For example, i=13
			// gives latitude 46.5013 and longitude 7.502.
			w.write((46.5 + 0.001 * (i / 12) + 0.0003 * (i % 2)) + "," + (7.5 + 0.002 * (i / 12)) + "\n");
		}
		w.close();
		int before = positions().size();
		System.setProperty("gps.track", track.getPath());
		try {
			List<double[]> sent = awaitPositions(before + 4, 60);
			int last = -1;
			for (double[] p : sent.subList(before + 1, sent.size())) { // the first may be from before the track
				// The stretch comes back from the longitude: x=7.504 gives (7.504-7.5)/0.002 = 2.
				int stretch = (int) Math.round((p[1] - 7.5) / 0.002);
				assertEquals("x is the longitude", 7.5 + 0.002 * stretch, p[1], 1e-9);
				double lat = 46.5 + 0.001 * stretch;
				assertTrue("y is the latitude: " + p[2], Math.abs(p[2] - lat) < 1e-9 || Math.abs(p[2] - lat - 0.0003) < 1e-9);
				// The stretches must rise strictly, so two points from one stretch or any out of
				// order fail.
				assertTrue("one point a stretch, in order: " + stretch + " after " + last, stretch > last);
				last = stretch;
			}
			double[] newest = sent.get(sent.size() - 1);
			// The newest stored time must be within 15 s of the phone's now plus one hour, showing
			// the GPS clock is what gets sent.
			assertEquals("GPS time", System.currentTimeMillis() + GPS_AHEAD, newest[0], 15000);
		} finally {
			System.clearProperty("gps.track");
		}
	}
}
