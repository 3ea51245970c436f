/*
 * Walks the settings screen, opened with the left soft key, first from the account menu and then
 * from the trip hub, and checks where Back, About, Licence, More products, Sound and Exit lead.
 * The first test starts the emulator and sets the static session. The sound test replaces that
 * session with the one a second start builds. Each test begins on the screen the previous one left
 * current, so the name ordering must stay. The helpers poll: gps waits until the session state and
 * the monitor match, and played waits for the sound file to grow past its header.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The settings jobs from the account menu's and the trip hub's Settings, by keys as a user does; each test goes on
 * from where the one before ended (one emulator, RMS kept). Exit is last: its Yes really ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsJobsTest {
	/**
	 * Short names for the driver's soft keys.
	 */
	private static final int LEFT = AppDriver.LEFT_SOFT, RIGHT = AppDriver.RIGHT_SOFT;
	private static ActionListener app;

	private static Object now() {
		return DisplayManager.getCurrent();
	}

	/**
	 * The left soft key opens settings from both the account menu and the hub; the screen gets
	 * five seconds to appear.
	 */
	private static SettingsScreen openSettings() throws Exception {
		AppDriver.press(LEFT);
		return (SettingsScreen) AppDriver.await(SettingsScreen.class, 5);
	}

	/** From the trip menu to the trip hub through a new trip, then its Settings. */
	private static SettingsScreen hubSettings() throws Exception {
		AppDriver.newTrip("Walk");
		return openSettings();
	}

	@Test
	public void a_backReturnsToTheScreenSettingsWasOpenedFrom() throws Throwable {
		// The emulator starts only here, so this test must stay first.
		app = AppDriver.start();
		CarouselScreen menu = AppDriver.closeMessage(StartMenu.class);
		openSettings();
		// Key 1 is Back; it must return to the very menu instance settings was opened from.
		AppDriver.press(Canvas.KEY_NUM1);
		assertSame("account menu", menu, now());

		// Sends subscribe for the same user name that the form below signs up with.
		AppDriver.server("subscribe?user=setann");
		menu.selectIndex(0); // New user
		AppDriver.fire();
		FormScreen form = (FormScreen) AppDriver.await(SignUpScreen.class, 5);
		// Filled into form items 0 to 4 in this order.
		String[] values = {"Ann", "Lee", "setann", "secret", "setann@mail.test"};
		for (int i = 0; i < values.length; i++) {
			form.findItem(i).setText(values[i]);
		}
		// The left key submits the sign-up; hubSettings then makes a trip and opens settings from
		// the hub.
		AppDriver.press(LEFT);
		hubSettings();
		AppDriver.press(Canvas.KEY_NUM1);
		assertSame("trip hub", app.getSettingsScreen2(), now());
	}

	@Test
	public void b_aboutShowsTheTextWithTheVersionsAndOkGoesBack() throws Throwable {
		SettingsScreen settings = openSettings();
		AppDriver.press(Canvas.KEY_NUM2);
		AboutScreen about = (AboutScreen) AppDriver.await(AboutScreen.class, 5);
		// Reads the About text through the private textPanel, then its content's text field.
		String text = (String) AppDriver.field(((ScrollText) AppDriver.field(about, "textPanel")).content, "text");
		MIDlet midlet = DisplayManager.getMidlet();
		assertTrue(text, text.startsWith("Trip Diary keeps a diary of your journeys."));
		// The text must end with a blank line and the two versions; the build part drops the first
		// four characters, so "12345678" shows as "b.5678".
		assertTrue(text, text.endsWith("\n\nv." + midlet.getAppProperty("MIDlet-Version") + " b." + midlet.getAppProperty("Build-Version").substring(4)));
		AppDriver.fire(); // OK
		assertSame(settings, now());
	}

	@Test
	public void c_licenceShowsTheAgreementWithBackOnlyAndChangesNothing() throws Throwable {
		SettingsScreen settings = (SettingsScreen) now();
		AppDriver.press(Canvas.KEY_NUM4);
		LicenseScreen licence = (LicenseScreen) AppDriver.await(LicenseScreen.class, 10);
		// Opened from settings, the licence has no Accept button and its decline button reads
		// Back.
		assertNull("no Accept", AppDriver.field(licence, "acceptButton"));
		assertEquals("Back", ((ButtonItem) AppDriver.field(licence, "declineButton")).getLabel());
		AppDriver.fire(); // Back
		assertSame(settings, now());
		// Reads the UserAgreement store after Back, to show the agreement is still set, and closes
		// it.
		PrefStore agreement = new PrefStore("UserAgreement");
		assertTrue("still agreed", agreement.getBoolean("agree"));
		agreement.close();
		AppDriver.press(Canvas.KEY_NUM1);
		assertSame("Back still goes to the trip hub", app.getSettingsScreen2(), now());
		// Leaves the hub's settings current for the next test.
		openSettings();
	}

	@Test
	public void d_moreProductsOpensTheAppPageThroughThePlatform() throws Throwable {
		// the emulator's own message log (its classes through the host's loader), where it puts platform requests
		ClassLoader host = ClassLoader.getSystemClassLoader();
		Class listener = host.loadClass("org.microemu.app.ui.MessageListener");
		// A one-element array lets the anonymous handler hand back the requested URL.
		final String[] request = new String[1];
		host.loadClass("org.microemu.app.ui.Message").getMethod("addListener", listener).invoke(null,
				Proxy.newProxyInstance(host, new Class[] {listener}, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						// args[2] is taken as the message text; every other message is ignored,
						// and each call returns null.
						String text = String.valueOf(args[2]);
						if (text.startsWith("MIDlet requests that the device handle the following URL:")) {
							// Keeps the text from the first "http" onward.
							request[0] = text.substring(text.indexOf("http"));
						}
						return null;
					}
				}));
		for (int i = 0; i < 8; i++) {
			AppDriver.press(AppDriver.key(Canvas.DOWN)); // from Back down to More products
		}
		AppDriver.fire();
		// Waits up to three seconds for the request to be logged.
		for (int i = 0; i < 30 && request[0] == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("http://app.example/?appId=YOUR_APP_ID", request[0]);
	}

	/**
	 * gps.off is the opposite of on; the loop waits up to 25 seconds until the state (0 on, 3 off)
	 * and the monitor's activity both match.
	 */
	private static void gps(boolean on) throws Exception {
		System.setProperty("gps.off", String.valueOf(!on));
		for (int i = 0; i < 250 && (app.state != (on ? 0 : 3) || app.mon.isActive() != on); i++) {
			Thread.sleep(100);
		}
		assertEquals(on ? 0 : 3, app.state);
	}

	/** The sound device is an ALSA file sink (EmulatorSuite): a clip opened writes a 44-byte header, one played more. */
	private static long played() throws Exception {
		File played = new File(System.getProperty("user.home"), "out.wav");
		// Waits up to three seconds while the file holds no more than its 44-byte header.
		for (int i = 0; i < 30 && played.length() <= 44; i++) {
			Thread.sleep(100);
		}
		return played.length();
	}

	/** (The carousel's item sounds are AMR, which MicroEmulator cannot play: its Manager gives no player.) */
	@Test
	public void e_soundOnOffIsKeptAcrossStartsAndGatesTheGpsLossSound() throws Throwable {
		MenuButton sound = (MenuButton) AppDriver.field(now(), "soundButton");
		assertEquals("off by default", "Sound : Off", sound.text);
		// Deleting the file before each loss makes its size reflect only that event.
		new File(System.getProperty("user.home"), "out.wav").delete();
		gps(false);
		// With sound off the clip is only opened, so just the header is written.
		assertEquals("the loss sound opened on the device, not played", 44, played());
		gps(true);
		AppDriver.press(Canvas.KEY_NUM3);
		assertEquals("Sound : On", sound.text);
		new File(System.getProperty("user.home"), "out.wav").delete();
		gps(false);
		assertTrue("/gps_low.wav played", played() > 44);
		gps(true);

		// A new MainMenu in the same emulator loads from the kept RMS; its session gets up to 30
		// seconds and then replaces app for the exit test.
		MainMenu loading = new MainMenu(); // a next start with the RMS kept
		ActionListener.show(loading);
		for (int i = 0; i < 300 && AppDriver.field(loading, "session") == null; i++) {
			Thread.sleep(100);
		}
		app = (ActionListener) AppDriver.field(loading, "session");
		assertTrue("kept", app.soundEnabled);
		assertEquals("Sound : On", ((MenuButton) AppDriver.field(app.getSettingsScreen(), "soundButton")).text);
	}

	@Test
	public void f_exitAsksAndYesEndsTheProgram() throws Throwable {
		// Makes another trip, so settings opens from the hub again.
		SettingsScreen settings = hubSettings();
		// Key 8 raises the Cancel Service question; key 2 while it is shown must not open About.
		AppDriver.press(Canvas.KEY_NUM8);
		assertEquals("Cancel Service", AppDriver.dialogOn(settings).titleLabel.text);
		AppDriver.press(Canvas.KEY_NUM2); // About stays behind the question
		assertSame(settings, now());
		AppDriver.press(RIGHT); // No
		assertNull(AppDriver.dialogOn(settings));
		// Key 0 asks about Exit; the first No must close the question.
		AppDriver.press(Canvas.KEY_NUM0);
		MessageDialog dialog = AppDriver.dialogOn(settings);
		assertEquals("Exit", dialog.titleLabel.text);
		AppDriver.press(RIGHT); // No
		assertNull(AppDriver.dialogOn(settings));
		AppDriver.press(Canvas.KEY_NUM0);
		// The private flag is read by reflection before and after Yes.
		Field destroyed = MIDlet.class.getDeclaredField("destroyed"); // set by the emulator's notifyDestroyed
		destroyed.setAccessible(true);
		assertFalse(destroyed.getBoolean(DisplayManager.getMidlet()));
		AppDriver.press(LEFT); // Yes
		assertTrue("MIDlet ended", destroyed.getBoolean(DisplayManager.getMidlet()));
	}
}
