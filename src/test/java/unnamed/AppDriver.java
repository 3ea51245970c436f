package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

/**
 * Drives the app in the emulator as a user does: key presses on the main canvas, waits for screens; and asks the
 * replacement server (through the app's own HTTP loader and the proxy) its test-only requests.
 */
final class AppDriver {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/** The loading screen of the last start(). */
	static MainMenu loading;

	/**
	 * Delivers a key press on the event thread, as the phone does (keys and paints never overlap there), and
	 * waits for it to be handled.
	 */
	static void press(final int key) {
		// Taken on the caller's thread, so the key goes to the canvas current at call time.
		final MainCanvas canvas = (MainCanvas) DisplayManager.getCurrentDisplayable();
		// A final holder the Runnable can set, also used as the lock.
		final boolean[] done = {false};
		DisplayManager.getDisplay().callSerially(new Runnable() {
			public void run() {
				try {
					canvas.keyPressed(key);
				} finally {
					synchronized (done) {
						done[0] = true;
						done.notify();
					}
				}
			}
		});
		synchronized (done) {
			// At most 50 waits of 100 ms, 5 s; the flag is set under the lock, so a notify that
			// comes before the wait is not lost.
			for (int i = 0; i < 50 && !done[0]; i++) {
				try {
					done.wait(100);
				} catch (InterruptedException e) {
				}
			}
		}
		assertTrue("key " + key + " handled", done[0]);
	}

	/** The device key code of a game action (Canvas.FIRE, UP, ...). */
	static int key(int gameAction) {
		return ((MainCanvas) DisplayManager.getCurrentDisplayable()).getKeyCode(gameAction);
	}

	static void fire() {
		press(key(Canvas.FIRE));
	}

	static Object await(Class type, int seconds) throws InterruptedException {
		// seconds * 10 polls of 100 ms, e.g. 5 gives 50.
		for (int i = 0; i < seconds * 10 && !type.isInstance(DisplayManager.getCurrent()); i++) {
			Thread.sleep(100);
		}
		assertTrue(type.getName() + " shown, not " + DisplayManager.getCurrent(), type.isInstance(DisplayManager.getCurrent()));
		// Read again, so it may differ from the screen just checked.
		return DisplayManager.getCurrent();
	}

	/** The dialog on top of a screen, or null. */
	static MessageDialog dialogOn(BaseScreen screen) {
		// Only the last child counts, the one drawn on top.
		Object top = screen.rootItem.getChildren().lastElement();
		return top instanceof MessageDialog ? (MessageDialog) top : null;
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A test-only request to the replacement server, e.g. server("subscribe?user=ann"); the reply text. */
	static String server(String request) {
		// Uses the app's own loader, so the same network path as the app; the reply is decoded
		// with the default charset.
		byte[] b = new HttpDataLoader().fetch("http://stub.test/test/" + request);
		return b == null ? null : new String(b);
	}

	/** Starts as TripMidlet does, accepts the licence, waits for the loading to end on the account menu. */
	static ActionListener start() throws Throwable {
		ActionListener.show(new OpeningCanvas());
		await(LicenseScreen.class, 10);
		// Accepting the licence comes before the loading screen.
		press(LEFT_SOFT); // Accept
		loading = (MainMenu) await(MainMenu.class, 10);
		await(StartMenu.class, 60);
		return (ActionListener) field(loading, "session");
	}

	/** Starts, then signs up a new user that the server has marked subscribed; ends on the trip menu. */
	static ActionListener signedUp(String user) throws Throwable {
		ActionListener app = start();
		// Marked subscribed before sign-up, so the billing prompt is passed.
		server("subscribe?user=" + user);
		StartMenu menu = (StartMenu) DisplayManager.getCurrent();
		for (int i = 0; i < 50 && !menu.isMessageShown(); i++) {
			Thread.sleep(100);
		}
		fire(); // closes "My account"
		menu.selectIndex(0); // New user
		fire();
		FormScreen form = (FormScreen) await(SignUpScreen.class, 5);
		String[] values = {"Ann", "Lee", user, "secret", user + "@mail.test"};
		for (int i = 0; i < values.length; i++) {
			form.findItem(i).setText(values[i]);
		}
		press(LEFT_SOFT); // OK
		await(TrackingScreen.class, 30);
		return app;
	}

	/** The app puts its message on a menu a moment after showing it: waits for it and closes it (FIRE). */
	static CarouselScreen closeMessage(Class menuType) throws Exception {
		CarouselScreen menu = (CarouselScreen) await(menuType, 30);
		for (int i = 0; i < 50 && !menu.isMessageShown(); i++) {
			Thread.sleep(100);
		}
		// FIRE only when a message came, so no stray FIRE reaches the menu.
		if (menu.isMessageShown()) {
			fire();
		}
		return menu;
	}

	/** From the trip menu (its message closed): New trip with this name, Ok, OK; ends on the trip hub. */
	static SettingsScreen2 newTrip(String name) throws Exception {
		closeMessage(TrackingScreen.class).selectIndex(0); // New trip
		fire();
		((FormScreen) await(FormScreen.class, 5)).findItem(20).setText(name);
		press(LEFT_SOFT); // Ok
		await(InfoScreen.class, 30);
		fire(); // OK: the trip hub
		return (SettingsScreen2) await(SettingsScreen2.class, 10);
	}
}
