/*
 * End-to-end account tests that press keys on the running app and read its screens, private fields
 * and stored preferences by reflection. The tests run in name order and share one app, one test
 * server and the RMS, so each starts where the last ended: c edits the user made in b, e mails the
 * address c set, and f and g rely on the Walk trip that settings() created in c. The helpers wait
 * by polling in 100 ms steps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The seven account jobs through the screens and keys, in the order a user meets them; each test goes on from
 * where the one before ended (one emulator, RMS kept). A "next start" is the start chain run again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {
	/**
	 * The left soft key submits the forms and answers Yes in these tests.
	 */
	private static final int LEFT = AppDriver.LEFT_SOFT;
	/**
	 * Ann's values in form field order 0 to 4: first name, last name, user name, password, email.
	 */
	private static final String[] ANN = {"Ann", "Lee", "acctann", "secret", "acctann@mail.test"};
	/**
	 * Controller of the latest start; start() and restart() replace it.
	 */
	private static ActionListener app;

	private static BaseScreen now() {
		return (BaseScreen) DisplayManager.getCurrent();
	}

	/**
	 * Null when reading the saved user id throws; the store is closed either way.
	 */
	private static String storedUserId() {
		PrefStore store = new PrefStore("relive");
		try {
			return store.getString("userid");
		} catch (Throwable e) {
			return null;
		} finally {
			store.close();
		}
	}

	private static String accountMessage() throws Exception {
		return message(StartMenu.class);
	}

	/** The message shown on the account menu or trip menu; FIRE closes it. */
	private static String message(Class type) throws Exception {
		// Waits up to 60 s for the menu, then up to 5 s for its message, and reads the subtitle
		// before FIRE closes it.
		CarouselScreen menu = (CarouselScreen) AppDriver.await(type, 60);
		for (int i = 0; i < 50 && !menu.isMessageShown(); i++) {
			Thread.sleep(100);
		}
		String text = (String) AppDriver.field(menu.messageBox, "subtitle");
		AppDriver.fire();
		return text;
	}

	private static String dialogTitle(BaseScreen screen) throws Exception {
		// Polls up to 30 s; if no dialog appears, the next line throws instead of asserting.
		for (int i = 0; i < 300 && AppDriver.dialogOn(screen) == null; i++) {
			Thread.sleep(100);
		}
		return AppDriver.dialogOn(screen).titleLabel.text;
	}

	/**
	 * Item 0 of the account menu opens sign-up and item 1 sign-in; the form must appear within 5
	 * s.
	 */
	private static FormScreen accountForm(int item, Class type) throws Exception {
		StartMenu menu = (StartMenu) AppDriver.await(StartMenu.class, 30);
		menu.selectIndex(item);
		AppDriver.fire();
		return (FormScreen) AppDriver.await(type, 5);
	}

	/**
	 * Field ids run on from firstId, so sign-up fills ids 0 to 4 and sign-in ids 5 and 6.
	 */
	private static void fill(FormScreen form, int firstId, String[] values) {
		for (int i = 0; i < values.length; i++) {
			form.findItem(firstId + i).setText(values[i]);
		}
	}

	/** A next start with the RMS kept (and the statics of a fresh VM): loading, then wherever the app goes. */
	private static void restart() throws Exception {
		// These ids are static, so without this the new start would see the earlier session's ids.
		String[] fresh = {"userId", "sessionId"};
		for (int i = 0; i < fresh.length; i++) {
			java.lang.reflect.Field f = ActionListener.class.getDeclaredField(fresh[i]);
			f.setAccessible(true);
			f.set(null, "");
		}
		MainMenu loading = new MainMenu();
		ActionListener.show(loading);
		// Polls up to 60 s for the loading screen's session field, which holds the controller once
		// the start chain has built it.
		for (int i = 0; i < 600 && (app = (ActionListener) AppDriver.field(loading, "session")) == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull("controller built", app);
	}

	/** From the trip menu or hub to Settings, as a user does: a trip is needed for the hub. */
	private static SettingsScreen settings() throws Exception {
		// The hub is reached only through a trip, so from the trip menu a trip named Walk is made
		// first; on the hub the left soft key opens Settings.
		if (now() instanceof TrackingScreen) {
			AppDriver.newTrip("Walk");
		}
		AppDriver.await(SettingsScreen2.class, 5);
		AppDriver.press(LEFT);
		return (SettingsScreen) AppDriver.await(SettingsScreen.class, 5);
	}

	@Test
	public void a_signUpOfAnUnpaidUserStopsAtTheBillingGate() throws Throwable {
		// First start on empty storage, so the account menu asks the user to sign in or up.
		app = AppDriver.start();
		assertEquals("Please sign in with your details or sign up if you haven't yet", accountMessage());
		FormScreen form = accountForm(0, SignUpScreen.class);
		fill(form, 0, new String[] {"Bob", "Ray", "acctbob", "secret", "acctbob@mail.test"});
		// Bob is not marked subscribed on the server, so the sign-up is answered with the billing
		// prompt.
		AppDriver.press(LEFT);
		assertEquals("Unauthorized user", dialogTitle(now()));
		MessageDialog prompt = AppDriver.dialogOn(now());
		// The dialog's theme field holds its handler; its subscription URL carries the user id as
		// a query parameter.
		Object handler = AppDriver.field(prompt, "theme");
		assertTrue(handler instanceof BillingPrompt);
		assertTrue((String) AppDriver.field(handler, "subscriptionUrl"), ((String) AppDriver.field(handler, "subscriptionUrl")).indexOf("/subscribe?userId=") > 0);
		ButtonItem subscribe = (ButtonItem) AppDriver.field(prompt, "primaryButton"), exit = (ButtonItem) AppDriver.field(prompt, "secondaryButton");
		// Checks both labels and the codes they send in one string: Subscribe sends 11, Exit 12.
		assertEquals("Subscribe 11 Exit 12", subscribe.labelItem.text + " " + subscribe.actionCode + " " + exit.labelItem.text + " " + exit.actionCode);
		// The server already has the account, yet the app keeps no id and sent no trips request.
		assertTrue(AppDriver.server("user?name=acctbob").startsWith("id="));
		assertNull("no user id saved", storedUserId());
		assertEquals("no trips loaded", "", ((DataLoadRequest) AppDriver.field(app, "lastTripRequest")).url);
	}

	@Test
	public void b_signUpChecksTheFieldsAndSavesTheUserId() throws Throwable {
		restart(); // the next start still opens the account menu
		assertEquals("Please sign in with your details or sign up if you haven't yet", accountMessage());
		FormScreen form = accountForm(0, SignUpScreen.class);
		// The name is taken and "abc" is refused locally, so the password error comes first and no
		// request goes out.
		fill(form, 0, new String[] {"Ann", "Lee", "acctbob", "abc", "acctann@mail.test"});
		AppDriver.press(LEFT);
		assertEquals("Bad password", form.dialog.titleLabel.text); // and nothing sent: the name is taken
		// FIRE closes the error dialog before the password is corrected.
		AppDriver.fire();
		form.findItem(3).setText("secret");
		AppDriver.press(LEFT);
		// With a valid password the taken name reaches the server, whose refusal shows on the
		// account menu.
		assertEquals("User name or email already exists.", accountMessage());
		// Marks acctann subscribed before the account exists, so this sign-up passes the billing
		// check.
		AppDriver.server("subscribe?user=acctann");
		form = accountForm(0, SignUpScreen.class);
		form.findItem(2).setText("acctann");
		AppDriver.press(LEFT);
		assertEquals("You have not created trips yet. Please create a new trip to use", message(TrackingScreen.class));
		String user = AppDriver.server("user?name=acctann");
		// The server reply starts with "id=" and the id runs to the first space; the app must have
		// stored that same id.
		assertEquals(user.substring(3, user.indexOf(' ')), storedUserId());
	}

	@Test
	public void c_profileShowsTheDetailsAndSendsTheChange() throws Throwable {
		// Coming from the trip menu, this also creates the Walk trip the later tests use.
		settings();
		// Key 6 on Settings opens the profile form, which must hold the values signed up in b.
		AppDriver.press(Canvas.KEY_NUM6);
		RegistrationForm form = (RegistrationForm) AppDriver.await(RegistrationForm.class, 5);
		for (int i = 0; i < ANN.length; i++) {
			assertEquals(ANN[i], form.findItem(i).getText());
		}
		form.findItem(0).setText("Anna");
		form.findItem(4).setText("anna@mail.test");
		AppDriver.press(LEFT);
		InfoScreen info = (InfoScreen) AppDriver.await(InfoScreen.class, 30);
		assertEquals("Details successfuly changed!", AppDriver.field(info.messageLabel, "text"));
		// The server record must show the new first name and email beside the unchanged last name.
		assertTrue(AppDriver.server("user?name=acctann").indexOf("first=Anna last=Lee email=anna@mail.test") > 0);
		AppDriver.fire();
		AppDriver.await(SettingsScreen.class, 5);
	}

	@Test
	public void d_signOutForgetsTheUser() throws Throwable {
		SettingsScreen settings = (SettingsScreen) now();
		// Key 7 on Settings asks to sign out.
		AppDriver.press(Canvas.KEY_NUM7);
		assertEquals("Sign Out", dialogTitle(settings));
		AppDriver.press(LEFT); // Yes
		AppDriver.await(StartMenu.class, 5);
		assertNull(storedUserId());
		// With no stored id, the next start opens the account menu again.
		restart();
		assertEquals("Please sign in with your details or sign up if you haven't yet", accountMessage());
	}

	@Test
	public void e_forgottenPasswordGoesToTheOutbox() throws Throwable {
		accountForm(1, SignInScreen.class);
		// Two DOWN presses move focus from the first field to the link.
		AppDriver.press(AppDriver.key(Canvas.DOWN));
		AppDriver.press(AppDriver.key(Canvas.DOWN));
		AppDriver.fire(); // the "Forgot password?" link
		FormScreen form = (FormScreen) AppDriver.await(PasswordSendScreen.class, 5);
		// Submitting with both fields empty is refused before anything is sent.
		AppDriver.press(LEFT);
		assertEquals("Missing details", form.dialog.titleLabel.text);
		AppDriver.fire();
		// Field 23 is the email and field 5 the user name on this form.
		form.findItem(23).setText("ann@mail.co.test"); // a valid address the server doesn't know
		AppDriver.press(LEFT);
		// The server's refusal of the unknown address shows as this dialog, which FIRE then
		// closes.
		assertEquals("Sorry", dialogTitle(form));
		AppDriver.await(PasswordSendScreen.class, 5);
		AppDriver.fire();
		form.findItem(23).setText("");
		form.findItem(5).setText("acctann");
		AppDriver.press(LEFT);
		assertEquals("Your user name and password were sent to your email address", accountMessage());
		// The mail goes to the address changed in c, so the server looked the user up by name.
		assertTrue(AppDriver.server("outbox").indexOf("to=anna@mail.test subject=password user=acctann") >= 0);
	}

	@Test
	public void f_signInThenByItselfAtTheNextStartAndRenewed() throws Throwable {
		FormScreen form = accountForm(1, SignInScreen.class);
		// Sign-in uses ids 5 and 6: user name, then password.
		fill(form, 5, new String[] {"acctann", "wrongpw"});
		AppDriver.press(LEFT);
		assertEquals("Wrong user name or password", accountMessage());
		form = accountForm(1, SignInScreen.class);
		fill(form, 5, new String[] {"acctann", "secret"});
		AppDriver.press(LEFT);
		// Unlike the message in b, this one fits a user who already has a trip.
		String myTrip = "To start using reLive! please create a new trip or use one of your existing trips";
		assertEquals(myTrip, message(TrackingScreen.class));
		// Sessions the server gives out now last 24 s, so renewal must come before that.
		AppDriver.server("timeout?ms=24000");
		try {
			restart(); // signs in by itself with the stored user id; the reply gives a 24 s session
			assertEquals(myTrip, message(TrackingScreen.class));
			String session = ActionListener.getSessionId();
			long signedIn = System.currentTimeMillis();
			// Polls up to 30 s for a new session id; the assert also demands it came within 24 s
			// of sign-in.
			for (int i = 0; i < 300 && session.equals(ActionListener.getSessionId()); i++) {
				Thread.sleep(100);
			}
			assertTrue("renewed in time", !session.equals(ActionListener.getSessionId()) && System.currentTimeMillis() - signedIn < 24000);
			assertTrue("silently", now() instanceof TrackingScreen);
			AppDriver.server("delay?ms=7000"); // a renewal reply slower than the loop's 5 s pass still renews
			session = ActionListener.getSessionId();
			// A 4 s session while replies take 7 s makes a renewal reply arrive late.
			ActionListener.setSessionTimeout(4000);
			for (int i = 0; i < 300 && session.equals(ActionListener.getSessionId()); i++) {
				Thread.sleep(100);
			}
			AppDriver.server("delay?ms=0");
			assertFalse("slow reply renewed", session.equals(ActionListener.getSessionId()));
			AppDriver.server("down?on=true"); // a renewal that fails shows nothing, and the next sign-in is not silent
			// Setting a 1 s timeout every 100 ms for 7 s keeps renewals due while the server is
			// down.
			for (int i = 0; i < 70; i++) {
				ActionListener.setSessionTimeout(1000);
				Thread.sleep(100);
			}
			// Restores the long timeout before the server returns, so no renewal runs during the
			// checks.
			ActionListener.setSessionTimeout(600000);
			AppDriver.server("down?on=false");
			Thread.sleep(1000);
			assertTrue("nothing shown", now() instanceof TrackingScreen);
			// After the failed renewal silentSignIn is false, so the next sign-in is not silent.
			assertEquals(Boolean.FALSE, AppDriver.field(app, "silentSignIn"));
		} finally {
			// Resets the server and the timeout even when an assert fails, since later tests share
			// them.
			AppDriver.server("delay?ms=0");
			AppDriver.server("down?on=false");
			AppDriver.server("timeout?ms=600000");
			ActionListener.setSessionTimeout(600000); // as the next reply would set it
		}
	}

	@Test
	public void g_cancelServiceMakesTheUserUnpaid() throws Throwable {
		((TrackingScreen) now()).selectIndex(2); // Start trip: the last trip
		// FIRE on Start trip opens the Walk trip made in c.
		AppDriver.fire();
		SettingsScreen settings = settings();
		// Key 8 on Settings asks to cancel the service.
		AppDriver.press(Canvas.KEY_NUM8);
		assertEquals("Cancel Service", dialogTitle(settings));
		AppDriver.press(LEFT); // Yes
		assertEquals("Your Service has been canceled", accountMessage());
		// The server now marks the user unpaid, so signing in meets the billing gate as in a.
		assertTrue(AppDriver.server("user?name=acctann").indexOf("paid=false") > 0);
		FormScreen form = accountForm(1, SignInScreen.class);
		fill(form, 5, new String[] {"acctann", "secret"});
		AppDriver.press(LEFT);
		assertEquals("Unauthorized user", dialogTitle(now()));
	}
}
