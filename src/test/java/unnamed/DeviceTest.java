package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.protocol.SourceStream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/**
 * The device jobs through the app's own classes: GPS fixes from the stand-in reaching the controller's
 * fix and loss handlers, the WAV that WavEncoder joins from clips, and the photo store on JSR-75 and RMS.
 */
public class DeviceTest {

	private static boolean waitFor(ActionListener app, int state, boolean active, long ms) throws Exception {
		// Polls every 100 ms until ms have passed; the monitor must exist and match both state and
		// activity.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(100)) {
			if (app.mon != null && app.state == state && app.mon.isActive() == active) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void gpsFixReachesTheAppAndLossIsReportedWhenFixesStop() throws Exception {
		MainMenu menu = new MainMenu();
		ActionListener.show(menu);
		Field session = MainMenu.class.getDeclaredField("session");
		session.setAccessible(true);
		ActionListener app = null;
		for (int i = 0; i < 300 && app == null; i++) {
			Thread.sleep(100);
			app = (ActionListener) session.get(menu);
		}
		assertNotNull("controller built", app);
		// the stand-in starts at lat 47, lon 8 and moves 0.0004 degrees a fix
		assertTrue("fix handler ran", waitFor(app, 0, true, 15000));
		ProjectedPoint p = app.mon.getFix().position;
		// x is longitude, y latitude; 0.05 degrees allows about 125 steps of 0.0004.
		assertEquals(8.0, p.x, 0.05);
		assertEquals(47.0, p.y, 0.05);
		// Stops the fixes until the property is set back.
		System.setProperty("gps.off", "true");
		try {
			assertTrue("loss handler ran", waitFor(app, 3, false, 20000));
		} finally {
			// Restored even on failure, so later steps get fixes again.
			System.setProperty("gps.off", "false");
		}
		assertTrue("fix handler ran again", waitFor(app, 0, true, 15000));

		System.setProperty("gps.accuracy", "NaN"); // unknown accuracy
		try {
			assertTrue("unknown accuracy is no good fix", waitFor(app, 3, false, 20000));
		} finally {
			// Cleared even on failure, so the accuracy returns to its default.
			System.clearProperty("gps.accuracy");
		}
		assertTrue(waitFor(app, 0, true, 15000));

		// a new accuracy while tracking: stop still stops the fixes, start starts them again
		app.mon.setAccuracyLimit(200.0);
		app.mon.stop();
		// Up to 15 s for the stop to take effect.
		for (int i = 0; i < 150 && app.mon.isActive(); i++) {
			Thread.sleep(100);
		}
		assertFalse("fixes stopped", app.mon.isActive());
		app.mon.start();
		assertTrue("fixes again", waitFor(app, 0, true, 15000));

		// a second tracker: when the first stops, the monitor turns to the second, no loss
		LocationTracker first = (LocationTracker) ((Vector) AppDriver.field(app.mon, "listeners")).elementAt(0);
		LocationTracker second = new LocationTracker();
		app.mon.register(second);
		// Gives the second tracker time to get fixes before the first stops.
		Thread.sleep(6000);
		first.stop();
		Thread.sleep(16000);
		assertEquals("no loss", 0, app.state);
		// The monitor now hands out the second tracker's own fix object.
		assertSame(second.getFix(), app.mon.getFix());
		// Restores the trackers for later tests.
		first.start();
		second.stop();
	}

	@Test
	public void wavJoinedFromTwoClipsParsesBack() throws Exception {
		Vector clips = new Vector();
		clips.addElement("/gps_low.wav");
		clips.addElement("/gps_low.wav");
		MediaDataSource source = new MediaDataSource(clips);
		SourceStream stream = source.getStreams()[0];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[stream.getTransferSize()];
		// Reads until read returns 0 or less.
		for (int n; (n = stream.read(buffer, 0, buffer.length)) > 0;) {
			out.write(buffer, 0, n);
		}
		assertEquals("audio/x-wav", source.getContentType());

		byte[] clip = new byte[9644];
		new DataInputStream(getClass().getResourceAsStream("/gps_low.wav")).readFully(clip);
		// The canonical WAV header is 44 bytes, so 9644 - 44 = 9600 data bytes per clip.
		int samples = clip.length - 44;
		AudioInputStream wav = AudioSystem.getAudioInputStream(new ByteArrayInputStream(out.toByteArray()));
		AudioFormat format = wav.getFormat();
		assertEquals(16000f, format.getSampleRate(), 0);
		assertEquals(16, format.getSampleSizeInBits());
		assertEquals(1, format.getChannels());
		// two clips of 2-byte frames
		assertEquals(samples, wav.getFrameLength());
		byte[] data = new byte[2 * samples];
		new DataInputStream(wav).readFully(data);
		for (int i = 0; i < samples; i++) {
			assertEquals(clip[44 + i], data[i]);
			assertEquals(clip[44 + i], data[samples + i]);
		}

		// a second source whose streams are taken before a third source's, read as a player may: the first
		// 12 header bytes, then the rest at the following offsets
		SourceStream[] streams = new MediaDataSource(clips).getStreams();
		Vector one = new Vector();
		one.addElement("/gps_low.wav");
		new MediaDataSource(one).getStreams();
		byte[] joined = out.toByteArray(), again = new byte[joined.length];
		int off = streams[0].read(again, 0, 12);
		// Stops at the array end or the end of the stream, whichever comes first.
		for (int n; off < again.length && (n = streams[0].read(again, off, again.length - off)) > 0; off += n) {
		}
		assertArrayEquals(joined, again);
	}

	@Test
	public void photoAndItsRecordAreWrittenAndReadBack() throws Exception {
		PhotoStore store = new PhotoStore("device_test_photos");
		Record photo = new Record("relive_test");
		photo.name = "At the lake";
		photo.description = "trip-7";
		photo.timestamp = 123456789L;
		photo.data = new byte[2000];
		for (int i = 0; i < photo.data.length; i++) {
			photo.data[i] = (byte) (i * 13);
		}
		photo.size = photo.data.length;
		assertTrue(store.savePhoto(photo));

		FileConnection file = (FileConnection) Connector.open(System.getProperty("fileconn.dir.photos") + "relive_test.jpg", Connector.READ);
		// The name is path plus ".jpg", added once.
		assertTrue("JPEG written with one .jpg ending", file.exists());
		assertEquals(2000, file.fileSize());
		file.close();

		Record back = store.loadPhoto();
		assertNotNull(back);
		assertEquals("relive_test", back.path);
		assertEquals("At the lake", back.name);
		assertEquals("trip-7", back.description);
		// lastError reads back as "" and modified as false after a load.
		assertEquals("", back.lastError);
		assertEquals(2000, back.size);
		assertEquals(123456789L, back.timestamp);
		assertFalse(back.modified);
		assertArrayEquals(photo.data, back.data);

		store.deleteRecord(back.recordId);
		// After the delete the store holds no photo.
		assertNull(store.loadPhoto());

		// a photo whose file cannot be written (a folder in its place) is not stored
		FileConnection folder = (FileConnection) Connector.open(System.getProperty("fileconn.dir.photos") + "relive_blocked.jpg/");
		folder.mkdir();
		folder.close();
		photo.path = "relive_blocked";
		assertFalse(store.savePhoto(photo));
		// A failed save leaves no record behind.
		assertNull(store.loadPhoto());
	}
}
