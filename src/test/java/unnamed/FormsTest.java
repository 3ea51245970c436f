package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static unnamed.AppDriver.await;
import static unnamed.AppDriver.dialogOn;
import static unnamed.AppDriver.fire;
import static unnamed.AppDriver.press;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The gates and forms as a user meets them, in order: the licence (stored only on Accept), then on the
 * running app the sign-up and sign-in checks and the share form's e-mail check, each answered by a dialog
 * whose OK closes it; last, the 11/12 codes of dialog buttons.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FormsTest implements KeyHandler {
	private static final int LEFT_SOFT = AppDriver.LEFT_SOFT, RIGHT_SOFT = AppDriver.RIGHT_SOFT;
	private static MainMenu mainMenu;
	private final StringBuffer got = new StringBuffer();

	public boolean handleCommand(Widget2 sender, int code) {
		// Each code is followed by a space, hence the expected "11 12 11 ".
		got.append(code).append(' ');
		return true;
	}

	/** Read as OpeningCanvas reads it: a missing entry counts as no. */
	private static boolean agreed() {
		PrefStore store = new PrefStore("UserAgreement");
		try {
			// Any failure of the read, such as a missing entry, counts as not agreed; the store is
			// closed either way.
			return store.getBoolean("agree");
		} catch (Throwable e) {
			return false;
		} finally {
			store.close();
		}
	}

	/** Presses the form's left button; returns the title of the dialog it raised (closed again by FIRE), or null. */
	private static String submit(FormScreen form) {
		press(LEFT_SOFT);
		if (!form.isDialogShown()) {
			// No dialog means the form raised nothing to answer.
			return null;
		}
		String title = form.dialog.titleLabel.text;
		fire();
		assertFalse("OK closes the dialog", form.isDialogShown());
		return title;
	}

	private static void fill(FormScreen form, int firstId, String[] values) {
		for (int i = 0; i < values.length; i++) {
			form.findItem(firstId + i).setText(values[i]);
		}
	}

	/** Opens an account form from the start menu the start chain ends on (0 sign up, 1 sign in). */
	private static FormScreen accountForm(int index) throws Exception {
		// Up to 90 s, as the whole start chain has to run first.
		StartMenu menu = (StartMenu) await(StartMenu.class, 90);
		menu.hideMessage();
		menu.selectIndex(index);
		menu.onSelect();
		// Index 0 opens SignUpScreen, any other index SignInScreen.
		return (FormScreen) await(index == 0 ? SignUpScreen.class : SignInScreen.class, 5);
	}

	@Test
	public void a_licenceIsStoredOnlyOnAccept() throws Throwable {
		ActionListener.show(new OpeningCanvas());
		LicenseScreen licence = (LicenseScreen) await(LicenseScreen.class, 10);
		assertNull(dialogOn(licence));
		press(RIGHT_SOFT); // Decline
		assertEquals("Warning", dialogOn(licence).titleLabel.text);
		fire(); // swallowed while the warning shows
		assertEquals("Warning", dialogOn(licence).titleLabel.text);
		press(LEFT_SOFT); // Return
		assertNull(dialogOn(licence));
		// Neither Decline nor Return may store an agreement.
		assertFalse(agreed());
		press(LEFT_SOFT); // Accept
		mainMenu = (MainMenu) await(MainMenu.class, 10);
		assertTrue(agreed()); // read once the start has read it: a store closed under its reader reads as no
	}

	@Test
	public void b_signUpAndSignInNameTheFirstBadField() throws Exception {
		FormScreen form = accountForm(0);
		// Sign-up items 0 to 4. Each later step fixes one field and expects the next bad one, so
		// the check order is name, user name, password, e-mail.
		fill(form, 0, new String[] {"", "Lee", "ann", "abc", "ann@mail"});
		assertEquals("Error", submit(form));
		form.findItem(0).setText("Ann");
		assertEquals("Bad user name", submit(form));
		// "ann" (3 letters) was refused as a user name; "annl" passes, as "abcd" does as a
		// password.
		form.findItem(2).setText("annl");
		assertEquals("Bad password", submit(form));
		form.findItem(3).setText("abcd");
		assertEquals("Bad E-mail address", submit(form));
		// No label before the dot, no local part, nothing after the dot.
		String[] bad = {"ann@.test", "@mail.test", "ann@mail."};
		for (int i = 0; i < bad.length; i++) {
			form.findItem(4).setText(bad[i]);
			assertEquals(bad[i], "Bad E-mail address", submit(form));
		}
		form.findItem(4).setText("ann@mail.test");
		assertTrue(((SignUpScreen) form).isEmailValid());
		press(RIGHT_SOFT); // Back

		form = accountForm(1);
		// Sign-in items start at id 5.
		fill(form, 5, new String[] {"ann", "abcd"});
		assertEquals("Bad username", submit(form));
		fill(form, 5, new String[] {"annl", "abc"});
		assertEquals("Bad password", submit(form));
		press(RIGHT_SOFT);
	}

	@Test
	public void c_shareFormChecksTheAddressAndItsDialogCloses() throws Exception {
		// mainMenu is set by test a; NAME_ASCENDING runs a first, so this test needs it.
		ActionListener app = (ActionListener) AppDriver.field(mainMenu, "session");
		app.getSettingsScreen2().selectIndex(2);
		app.onMenuAction();
		ShareTripScreen share = (ShareTripScreen) await(ShareTripScreen.class, 5);
		share.findItem(7).setText("Bob");
		assertEquals("Missing Email address", submit(share));
		String[] bad = {"bob@.test", "@mail.test", "bob@mail.", "bob.mail"};
		for (int i = 0; i < bad.length; i++) {
			share.findItem(8).setText(bad[i]);
			assertEquals(bad[i], "Invalid Email address", submit(share));
		}
	}

	@Test
	public void d_dialogButtonsSendElevenAndTwelveToTheirListener() {
		BaseScreen screen = new BaseScreen();
		DisplayManager.setCurrent(screen);
		// Left button sends 11 and right sends 12; the one-button dialog's FIRE sends 11.
		MessageDialog two = new MessageDialog(screen, new MapSettings(), "Sure?", "", "Yes", "No");
		two.setStyle(this);
		screen.rootItem.addChild(two);
		press(LEFT_SOFT);
		press(RIGHT_SOFT);
		// Removed so the next dialog alone gets the FIRE.
		screen.rootItem.removeChild(two);
		screen.rootItem.addChild(new MessageDialog(screen, new MapSettings(), "Note", "Text", "Ok", null, this));
		fire();
		assertEquals("11 12 11 ", got.toString());
	}
	@Test
	public void e_aDialogShownWhileTheFormPaintsDoesNotHang() throws Exception {
		final FormScreen form = new FormScreen(null, "Ok", "Back", ActionListener.getMainImage());
		final Thread dialog = new Thread() {
			public void run() {
				form.showDialog("Note", "Text");
			}
		};
		Thread paint = new Thread() {
			public void run() {
				synchronized (form) { // as paint's refreshSelection holds the form
					dialog.start();
					try {
						// Gives the dialog thread time to be inside showDialog while this thread
						// still holds the form.
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					form.refreshSelection();
				}
			}
		};
		// Daemons, so a deadlock fails the test through the joins instead of keeping the emulator
		// running.
		dialog.setDaemon(true);
		paint.setDaemon(true);
		paint.start();
		paint.join(5000);
		dialog.join(5000);
		assertFalse("hung", paint.isAlive() || dialog.isAlive());
		assertTrue(form.isDialogShown());
	}
}
