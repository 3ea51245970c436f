/*
 * Integration tests of the controller's data paths against the test server. A class-wide setup
 * runs the start chain once and keeps the controller; signUp hands a sign-up request straight to
 * the controller's loader with a chosen timeout, and the helpers poll the server or the account
 * menu's message to see how the reply was handled. The other tests cover uploading a queued photo,
 * a reply slower than its timeout, the XML reader's tokens and readFully on compressed input.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data jobs against the replacement server, through the app's own controller, loaders and parsers: the start
 * chain fetches the config and builds the controller; the auth requests are sent the way doSignUp sends them.
 */
public class DataServiceTest {
	private static final String TEST = "http://stub.test/test/";
	private static ActionListener app;

	/**
	 * Polls up to 30 s for the controller; an appUrl starting with http shows the config was
	 * fetched.
	 */
	@BeforeClass
	public static void startApp() throws Exception {
		MainMenu menu = new MainMenu();
		ActionListener.show(menu);
		for (int i = 0; i < 300 && app == null; i++) {
			Thread.sleep(100);
			app = (ActionListener) field(menu, "session");
		}
		assertTrue("config fetched and controller built", app != null && ActionListener.appUrl.startsWith("http"));
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * A GET through the app's HTTP loader; null when the fetch yields no bytes.
	 */
	static String get(String url) {
		byte[] b = new HttpDataLoader().fetch(url);
		return b == null ? null : new String(b);
	}

	/** Sends a sign-up as doSignUp does (authRequest through the app's loader), with the given timeout. */
	static void signUp(String name, long timeout) throws Exception {
		// The email's '@' is sent URL-encoded as %40.
		DataLoadRequest r = new DataLoadRequest(ActionListener.appUrl + "actionType=25&firstName=Ann&lastName=Lee&userName=" + name
				+ "&email=" + name + "%40mail.test&password=secret");
		// authRequest is private, so reflection sets it to this request before it is submitted.
		Field f = ActionListener.class.getDeclaredField("authRequest");
		f.setAccessible(true);
		f.set(app, r);
		// Hides a message left from earlier so that accountMessage waits for the one this reply
		// brings.
		Object menu = field(app, "startMenu");
		if (menu != null) {
			((StartMenu) menu).hideMessage();
		}
		// The controller receives the reply; the timeout in ms bounds the wait for it.
		app.getDataLoader().submit(r, app, timeout);
	}

	/** Waits until the start menu shows the given message. */
	static boolean accountMessage(String text) throws Exception {
		// Up to 10 s; matches only when the menu shows exactly this text.
		for (int i = 0; i < 100; i++) {
			Object menu = field(app, "startMenu");
			if (menu != null && ((StartMenu) menu).isMessageShown() && text.equals(field(((StartMenu) menu).messageBox, "subtitle"))) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * Polls up to 30 s and returns the last reply even when it never held part, so callers must
	 * still check it.
	 */
	static String waitFor(String url, String part) throws Exception {
		String s = null;
		for (int i = 0; i < 300 && (s == null || s.indexOf(part) < 0); i++) {
			Thread.sleep(100);
			s = get(url);
		}
		return s;
	}

	@Test
	public void signUpSavesSessionAndUserIdAndTakenNameReachesErrorBranch() throws Exception {
		get(TEST + "subscribe?user=annlee");
		String before = ActionListener.getSessionId();
		// The user was marked subscribed just before, so the sign-up passes the billing check.
		signUp("annlee", 30000);
		String user = waitFor(TEST + "user?name=annlee", "id=");
		String id = user.substring(3, user.indexOf(' '));
		// The user id is set when the reply is handled, so this waits up to 10 s for it.
		for (int i = 0; i < 100 && !id.equals(ActionListener.getUserId()); i++) {
			Thread.sleep(100);
		}
		assertEquals(id, ActionListener.getUserId());
		assertFalse(ActionListener.getSessionId().length() == 0 || ActionListener.getSessionId().equals(before));
		// Gives the app time to write the id to the store before it is read back.
		Thread.sleep(500);
		assertEquals("user id saved", id, new PrefStore("relive").getString("userid"));
		assertEquals("annlee", app.userInfo.userName);

		// The same name again: the server refuses it, the menu shows the error and the first user
		// id stays.
		signUp("annlee", 30000);
		assertTrue(accountMessage("User name or email already exists."));
		assertEquals(id, ActionListener.getUserId());
	}

	@Test
	public void photoIsUploadedToItsTripAndLeavesTheQueue() throws Exception {
		get(TEST + "subscribe?user=photoann");
		// Subscribed first, like the sign-up above, so the account is paid and gets a session.
		signUp("photoann", 30000);
		waitFor(TEST + "user?name=photoann", "id=");
		for (int i = 0; i < 100 && !"photoann".equals(app.userInfo.userName); i++) {
			Thread.sleep(100);
		}
		// actionType=12 with the session makes a trip named Photos; the XML reply holds its id.
		String reply = get(ActionListener.sessionUrl + "actionType=12&sessionId=" + ActionListener.getSessionId() + "&tripName=Photos");
		// 10 is the length of the opening trip tag up to its quote, so the substring is the id
		// alone.
		String tripId = reply.substring(reply.indexOf("<trip id=\"") + 10, reply.indexOf("\"><name>"));
		// savePhoto attaches the photo to this current trip.
		app.currentTrip = new Notice("Photos", tripId, "", 0, "");
		// 3000 bytes of a repeating pattern, matched on the server by name and size.
		byte[] jpeg = new byte[3000];
		for (int i = 0; i < jpeg.length; i++) {
			jpeg[i] = (byte) (i * 7);
		}
		app.savePhoto(jpeg, "At the lake");
		String trip = waitFor(TEST + "trip?id=" + tripId, "photo ");
		assertTrue(trip, trip.indexOf("name=At the lake bytes=3000") > 0);
		// Polls up to 5 s until the queue store has no photo left, meaning the upload removed its
		// entry.
		Record left = null;
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			if ((left = new PhotoStore("relive_images").loadPhoto()) == null) {
				break;
			}
		}
		assertNull("queue entry deleted", left);
	}

	@Test
	public void slowReplyReachesTimeoutBranch() throws Exception {
		get(TEST + "delay?ms=4000");
		try {
			// A 4 s reply delay against a 1 s timeout must end in the timeout message; finally
			// resets the delay.
			signUp("slowann", 1000);
			assertTrue(accountMessage("Signing request timeout. Plese try again."));
		} finally {
			get(TEST + "delay?ms=0");
		}
	}

	/** The tokens the app's reply loops read, "state:text" each. */
	static String tokens(String xml) throws Exception {
		// Reads at most 50 tokens, each as the reader's state number and current text.
		XmlPullReader r = new XmlPullReader(xml);
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < 50 && !r.isAtEnd(); i++) {
			r.advance();
			b.append(r.state).append(':').append(r.currentText()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void parserKeepsTextAfterAnEndTagAndReadsEmptyElementsAndATrailingComment() throws Exception {
		// State 1 is a start tag, 0 text and 3 an end tag; the text after the inner end tag must
		// still come out.
		assertEquals("1:a 1:b 0:x 3:b 0:tail 3:a", tokens("<a><b>x</b>tail</a>"));
		assertEquals("1:a 0: 3:a", tokens("<a></a>"));
		// A trailing comment ends the stream as state 3 with empty text.
		assertEquals("1:a 0:x 3:a 3:", tokens("<a>x</a><!-- generated -->"));
	}

	@Test
	public void readFullyReadsACompressedStreamToItsEnd() throws Exception {
		// A GZIPInputStream can return fewer bytes per read than asked, so 5000 compressed bytes
		// check that readFully loops to the end.
		byte[] text = new byte[5000];
		for (int i = 0; i < text.length; i++) {
			text[i] = (byte) ('a' + i % 26);
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream z = new GZIPOutputStream(zipped);
		z.write(text);
		z.close();
		assertArrayEquals(text, Threads.readFully(new GZIPInputStream(new ByteArrayInputStream(zipped.toByteArray()))));
	}
}
