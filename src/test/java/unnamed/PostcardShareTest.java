package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** From the trip hub: a postcard stored with the trip, a trip share in the outbox; each with a failed send. */
public class PostcardShareTest {
	/**
	 * Static so later tests reuse the sign-up and the trip made by the first open().
	 */
	private static ActionListener app;

	/** Signs up and creates a trip the first time; then, on the hub, opens its item (1 Write, 2 Share). */
	private static FormScreen open(int item) throws Throwable {
		if (app == null) {
			app = AppDriver.signedUp("postie");
			AppDriver.newTrip("Rome");
		}
		SettingsScreen2 hub = (SettingsScreen2) AppDriver.await(SettingsScreen2.class, 5);
		hub.selectIndex(item);
		AppDriver.fire();
		// Item 1 leads to the postcard form and any other item to the share screen.
		return (FormScreen) AppDriver.await(item == 1 ? PostcardForm.class : ShareTripScreen.class, 5);
	}

	/** Presses the form's left button and waits for the reply screen; returns its title. */
	private static String send(Class reply) throws Exception {
		AppDriver.press(AppDriver.LEFT_SOFT);
		// titleLabel is not public on MessageBox, so it is read by reflection.
		Field f = MessageBox.class.getDeclaredField("titleLabel");
		f.setAccessible(true);
		// Waits up to 30 s, as the reply depends on a server round trip.
		return ((TextLabel) f.get(AppDriver.await(reply, 30))).text;
	}

	@Test
	public void postcardIsStoredWithTheTripAndAFailedSendOffersRetryOrTheHub() throws Throwable {
		FormScreen form = open(1);
		form.findItem(9).setText("Hello from Rome");
		// Failing sends are switched on for both attempts. finally resets them with action=0 so
		// the next send and later tests go through.
		AppDriver.server("fail?action=13");
		try {
			assertEquals("Postcard was not sent", send(MessagePanel.class));
			AppDriver.press(AppDriver.LEFT_SOFT); // Yes: retry
			AppDriver.await(PostcardForm.class, 5);
			assertEquals("Postcard was not sent", send(MessagePanel.class));
			AppDriver.press(AppDriver.RIGHT_SOFT); // No: the hub
		} finally {
			AppDriver.server("fail?action=0");
		}
		String trip = app.currentTrip.id;
		// Neither failed send may have stored a postcard on the trip.
		assertFalse(AppDriver.server("trip?id=" + trip).contains("postcard"));
		form = open(1);
		form.findItem(9).setText("Hello from Rome");
		assertEquals("Postcard sent!", send(InfoScreen.class));
		assertTrue(AppDriver.server("trip?id=" + trip).contains("text=Hello from Rome"));
		AppDriver.fire(); // OK
		// Opening the form once more and pressing Cancel must lead back to the hub.
		open(1);
		AppDriver.press(AppDriver.RIGHT_SOFT); // Cancel
		AppDriver.await(SettingsScreen2.class, 5);
	}

	@Test
	public void shareReachesTheOutboxAndAFailedSendOffersRetryOrCancel() throws Throwable {
		FormScreen form = open(2);
		form.findItem(7).setText("Bob");
		// An address ending in a dot must raise a dialog before anything is sent.
		form.findItem(8).setText("bob@mail.");
		AppDriver.press(AppDriver.LEFT_SOFT);
		assertTrue("bad address: dialog", form.isDialogShown());
		AppDriver.fire();
		form.findItem(8).setText("bob@mail.test");
		AppDriver.server("fail?action=26");
		try {
			assertEquals("Trip is not shared", send(MessagePanel.class));
			AppDriver.press(AppDriver.LEFT_SOFT); // Yes: retry
			AppDriver.await(ShareTripScreen.class, 5);
			assertEquals("Trip is not shared", send(MessagePanel.class));
			AppDriver.press(AppDriver.RIGHT_SOFT); // No: cancel
			AppDriver.await(SettingsScreen2.class, 5);
		} finally {
			AppDriver.server("fail?action=0");
		}
		// Neither failed share may have reached the outbox.
		assertFalse(AppDriver.server("outbox").contains("bob@"));
		form = open(2);
		form.findItem(7).setText("Bob");
		form.findItem(8).setText("bob@mail.test");
		assertEquals("Your trip is shared!", send(InfoScreen.class));
		assertTrue(AppDriver.server("outbox").contains("to=bob@mail.test name=Bob from=Ann Lee trip="
				+ app.currentTrip.id + " Rome"));
		AppDriver.fire(); // OK
		AppDriver.await(SettingsScreen2.class, 5);
	}
}
