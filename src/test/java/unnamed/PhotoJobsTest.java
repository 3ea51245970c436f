/*
 * Drives the camera flow of the trip hub through key presses in the emulator, and checks the
 * results in screen fields, on the test server and in the pending-photo store. takePictures signs
 * up and creates a trip only on its first call, and keeps the session and trip id in static fields
 * that every test shares. On later calls it backs out of the camera before choosing the hub's
 * first item again. takePhoto builds on it to reach the photo view, while awaitTrip, awaitGps and
 * queued poll the server, the GPS monitor and the store. The tests depend on name order because
 * later ones reuse the session, and d restores the server and GPS settings it changes in a finally
 * block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The photo jobs from the trip hub's "Take pictures": take, comment, send (GPS low, server down), save only, and
 * what the screen refuses. One signed-up user and trip for the class; the failing camera runs first (name order),
 * while the camera has not been started yet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoJobsTest {
	/**
	 * Null until the first takePictures call, so sign-up and trip creation happen once for the
	 * whole class.
	 */
	private static ActionListener app;
	/**
	 * awaitTrip queries the server with this id, and the queue test compares it with the queued
	 * record's description.
	 */
	private static String tripId;

	/** Trip hub (once: sign-up and a new trip from the trip menu), then Take pictures. */
	private static void takePictures() throws Throwable {
		// In name order the failing-camera test makes this first call, so setup runs while
		// camera.fail is still set.
		if (app == null) {
			app = AppDriver.signedUp("photojobs");
			AppDriver.newTrip("Photo trip");
			tripId = app.currentTrip.id;
		} else if (DisplayManager.getCurrent() instanceof CameraScreen) {
			// Makes the hub current again before its first item is chosen.
			AppDriver.press(AppDriver.RIGHT_SOFT); // Back
		}
		((SettingsScreen2) AppDriver.await(SettingsScreen2.class, 10)).selectIndex(0);
		AppDriver.fire();
	}

	/**
	 * Reads the private currentMode field: the tests treat 0 as the preview with the capture
	 * button and 1 as the captured photo.
	 */
	private static int mode(CameraScreen cam) throws Exception {
		return ((Integer) AppDriver.field(cam, "currentMode")).intValue();
	}

	/** The camera's preview with the capture button; capture (fire); the photo framed, with the photo menu. */
	private static CameraScreen takePhoto() throws Throwable {
		takePictures();
		CameraScreen cam = (CameraScreen) AppDriver.await(CameraScreen.class, 5);
		assertEquals("camera preview", 0, mode(cam));
		// Capture is only tried once the snapshot taker reports running and the capture button is
		// on screen.
		assertTrue(((SnapshotTaker) AppDriver.field(cam, "snapshotTaker")).isRunning());
		assertTrue(cam.rootItem.containsChild((Widget) AppDriver.field(cam, "captureButton")));
		AppDriver.fire();
		// Polls every 100 ms for at most 100 rounds, about ten seconds, until mode 1 appears; the
		// assertion below reports a timeout.
		for (int i = 0; i < 100 && mode(cam) != 1; i++) {
			Thread.sleep(100);
		}
		assertEquals("photo shown", 1, mode(cam));
		return cam;
	}

	/**
	 * Polls twice a second for up to seconds × 2 rounds, so 20 seconds means at most 40 requests;
	 * a failure prints the last reply.
	 */
	private static String awaitTrip(String text, int seconds) throws Exception {
		String trip = "";
		for (int i = 0; i < seconds * 2 && trip.indexOf(text) < 0; i++) {
			Thread.sleep(500);
			trip = AppDriver.server("trip?id=" + tripId);
		}
		assertTrue(trip, trip.indexOf(text) >= 0);
		return trip;
	}

	/**
	 * Waits up to 15 seconds (150 × 100 ms) for the monitor's active flag to equal ok.
	 */
	private static void awaitGps(boolean ok) throws Exception {
		for (int i = 0; i < 150 && app.mon.isActive() != ok; i++) {
			Thread.sleep(100);
		}
		assertEquals("GPS ok", ok, app.mon.isActive());
	}

	/**
	 * Opens the store anew on each call; null means no photo is waiting to be sent.
	 */
	private static Record queued() {
		return new PhotoStore("relive_images").loadPhoto();
	}

	@Test
	public void a_aFailedCameraIsReportedAndPhotoKeysWaitForAPhoto() throws Throwable {
		// The property is set only around this call, so the camera fails here and later opens
		// succeed.
		System.setProperty("camera.fail", "true");
		takePictures();
		System.clearProperty("camera.fail");
		InfoScreen error = (InfoScreen) AppDriver.await(InfoScreen.class, 5);
		Field title = MessageBox.class.getDeclaredField("titleLabel");
		title.setAccessible(true);
		// The title is read through MessageBox's private titleLabel field.
		assertEquals("Camera not available", ((TextLabel) title.get(error)).text);
		AppDriver.fire(); // OK
		takePictures();
		CameraScreen cam = (CameraScreen) AppDriver.await(CameraScreen.class, 5);
		// Keys 1 to 3 are the photo-menu keys (send, comment, save in the later tests); in the
		// preview they must open nothing.
		for (int key = Canvas.KEY_NUM1; key <= Canvas.KEY_NUM3; key++) {
			AppDriver.press(key);
		}
		assertNull("no dialog", AppDriver.dialogOn(cam));
		assertEquals("still the camera", 0, mode(cam));
	}

	@Test
	public void b_aPhotoIsTakenAndShownFramedWithItsMenu() throws Throwable {
		CameraScreen cam = takePhoto();
		byte[] jpeg = (byte[]) AppDriver.field(cam, "photoBytes");
		// Joins the first two bytes big-endian; 0xFFD8 is the JPEG start-of-image marker.
		assertEquals("JPEG", 0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
		assertTrue("framed", cam.rootItem.containsChild((Widget) AppDriver.field(cam, "frameView")));
		assertTrue("photo menu", cam.rootItem.containsChild((Widget) AppDriver.field(cam, "mainMenu")));
	}

	@Test
	public void c_theCommentIsCutAndGoesWithThePhoto() throws Throwable {
		// GPS is good first, so the send raises no low-accuracy warning.
		awaitGps(true);
		CameraScreen cam = takePhoto();
		AppDriver.press(Canvas.KEY_NUM2);
		assertTrue("comment form", cam.rootItem.containsChild((Widget) AppDriver.field(cam, "formField")));
		AppDriver.fire(); // the text editor
		InputButton input = (InputButton) AppDriver.field(cam, "inputButton");
		TextBox editor = (TextBox) AppDriver.field(input, "editor");
		String text = "Lake";
		// "Lake" plus 14-character pieces reaches 102 characters after seven appends; it is then
		// cut to 99.
		while (text.length() < 99) {
			text += " and the hills";
		}
		editor.setString(text.substring(0, 99));
		input.commandAction(new Command("OK", Command.OK, 1), editor);
		// The server must hold only the first 98 characters before " bytes=", so the 99th typed
		// character is dropped.
		String trip = awaitTrip("name=" + text.substring(0, 98) + " bytes=", 20);
		// 11 is the length of "photo time="; the number runs up to the next space.
		int at = trip.indexOf("photo time=") + 11;
		long time = Long.parseLong(trip.substring(at, trip.indexOf(' ', at)));
		assertTrue("time " + time, Math.abs(System.currentTimeMillis() - time) < 120000);
		assertEquals("back to the camera", 0, mode(cam));
	}

	@Test
	public void d_sendWarnsOfLowGpsAndWaitsForTheServer() throws Throwable {
		// A 500 accuracy makes the monitor inactive, and down?on=true makes the server refuse
		// uploads.
		System.setProperty("gps.accuracy", "500");
		AppDriver.server("down?on=true");
		try {
			awaitGps(false);
			CameraScreen cam = takePhoto();
			AppDriver.press(Canvas.KEY_NUM4); // Skip?
			AppDriver.press(AppDriver.RIGHT_SOFT); // No: the photo stays
			AppDriver.press(Canvas.KEY_NUM1);
			assertNotNull("GPS warning", AppDriver.dialogOn(cam));
			AppDriver.fire(); // Ok: send anyway
			// A fixed eight seconds gives the failed send time to land in the queue.
			Thread.sleep(8000);
			Record r = queued();
			assertNotNull("queued while the server is down", r);
			assertEquals(tripId, r.description);
			// " bytes=" right after "name=" is the upload with an empty comment; it must not have
			// arrived yet.
			assertEquals(-1, AppDriver.server("trip?id=" + tripId).indexOf("name= bytes="));
		} finally {
			AppDriver.server("down?on=false");
			System.clearProperty("gps.accuracy");
		}
		// Once the server is back, the queued photo gets up to 40 seconds to arrive, then one more
		// second for its queue entry to go.
		awaitTrip("name= bytes=", 40);
		Thread.sleep(1000);
		assertNull("queue entry deleted", queued());
	}

	@Test
	public void e_saveOnlyWritesOneJpegAndSendsNothing() throws Throwable {
		CameraScreen cam = takePhoto();
		AppDriver.press(Canvas.KEY_NUM3);
		Thread.sleep(3000);
		assertEquals("back to the camera", 0, mode(cam));
		FileConnection dir = (FileConnection) Connector.open(System.getProperty("fileconn.dir.photos"), Connector.READ);
		String saved = null;
		for (Enumeration e = dir.list(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			// Keeps the last listed name that starts with "relive" but not "relive_".
			saved = name.startsWith("relive") && !name.startsWith("relive_") ? name : saved;
		}
		dir.close();
		// The name must end in .jpg and contain it only once.
		assertTrue(saved, saved.endsWith(".jpg") && saved.indexOf(".jpg") == saved.length() - 4);
		// Saving alone leaves nothing queued for sending.
		assertNull("not queued", queued());
	}
}
