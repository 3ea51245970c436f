package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The trip jobs of one subscribed user, in order: new trip, my trips, edit, start (after a restart that signs in
 * again), delete; each through the trip menu, the trip list and their keys against the replacement server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TripJobsTest {
	private static final String USER = "tripjobs";
	private static final int BACK = -11;
	/**
	 * Shared across tests: they run in name order, and each one starts from the screen and server
	 * state the test before it left.
	 */
	private static ActionListener app;

	private static String user() {
		return AppDriver.server("user?name=" + USER);
	}

	/** The id the server gave the user's trip of that name. */
	private static String tripId(String name) {
		// The server's user listing has one line "trip <id> <name>" per trip. With "trip 1001
		// Alps\n", the key " Alps\n" ends at the id and the last "trip " before it starts it,
		// giving "1001". A name that ends another trip's name can match the wrong line.
		String s = user(), key = " " + name + "\n";
		int end = s.indexOf(key);
		assertTrue(name + " on the server: " + s, end > 0);
		return s.substring(s.lastIndexOf("trip ", end) + 5, end);
	}

	private static String hubTrip() throws Exception {
		return (String) AppDriver.field(AppDriver.field(AppDriver.await(SettingsScreen2.class, 10), "tripLabel"), "text");
	}

	/** On the trip menu (its message closed), moves to the item with the RIGHT key and chooses it with FIRE. */
	private static void tripMenu(int index) throws Exception {
		CarouselScreen menu = AppDriver.closeMessage(TrackingScreen.class);
		// Starts from the first item, so the index does not depend on where the carousel was left.
		menu.selectIndex(0);
		for (int i = 0; i < index; i++) {
			AppDriver.press(AppDriver.key(Canvas.RIGHT));
		}
		AppDriver.fire();
	}

	/** FIRE on the focused field opens the phone's editor; the text is typed there and confirmed with OK. */
	private static void type(FormScreen form, String text) {
		form.refreshSelection(); // as painting does: the focused field is locked, ready for FIRE
		AppDriver.fire();
		TextBox editor = (TextBox) DisplayManager.getCurrentDisplayable();
		editor.setString(text);
		((InputButton) form.getFocused()).commandAction(new Command("OK", Command.OK, 1), editor);
	}

	/** Trip menu, My trips: the list the server sent. */
	private static TripsScreen myTrips() throws Exception {
		tripMenu(1);
		return (TripsScreen) AppDriver.await(TripsScreen.class, 15);
	}

	private static String listed(TripsScreen list, int i) {
		return ((MenuButton) list.tripList.getItems().elementAt(i)).text;
	}

	@Test
	public void a_newTripAsksNameAndDescriptionAndOpensTheHub() throws Throwable {
		app = AppDriver.signedUp(USER);
		tripMenu(0);
		FormScreen form = (FormScreen) AppDriver.await(FormScreen.class, 5);
		AppDriver.press(AppDriver.LEFT_SOFT); // Ok with no name
		// An empty name gets this dialog, and no trip reaches the server.
		assertEquals("Bad trip name", form.dialog.titleLabel.text);
		AppDriver.fire();
		assertFalse(form.isDialogShown());
		assertFalse("nothing created: " + user(), user().contains("trip "));

		type(form, "Alps"); // the name moves on to the description, which creates the trip
		type(form, "Snow and sun");
		InfoScreen done = (InfoScreen) AppDriver.await(InfoScreen.class, 15);
		assertTrue(((String) AppDriver.field(done.messageLabel, "text")).startsWith("New trip created"));
		AppDriver.fire(); // OK
		assertEquals("Current trip: Alps", hubTrip());
		assertTrue(AppDriver.server("trip?id=" + tripId("Alps")).contains("name=Alps description=Snow and sun"));
	}

	@Test
	public void b_myTripsListsNewestFirstAndChoosingOneOpensIt() throws Throwable {
		AppDriver.press(BACK); // hub: back to the trip menu
		tripMenu(0);
		FormScreen form = (FormScreen) AppDriver.await(FormScreen.class, 5);
		// The fields are filled directly here, not through the editor. An empty description still
		// creates the trip.
		form.findItem(20).setText("Bay");
		form.findItem(21).setText("");
		AppDriver.press(AppDriver.LEFT_SOFT); // Ok
		AppDriver.await(InfoScreen.class, 15);
		AppDriver.fire();
		AppDriver.await(SettingsScreen2.class, 5);
		AppDriver.press(BACK);
		TripsScreen list = myTrips();
		// The server answers oldest first, so Bay above Alps shows the list turned newest first.
		assertEquals(2, list.tripList.getItems().size());
		assertEquals("Bay", listed(list, 0));
		assertEquals("Alps", listed(list, 1));
		AppDriver.press(AppDriver.key(Canvas.DOWN));
		AppDriver.fire(); // Select
		assertEquals("Current trip: Alps", hubTrip());
		assertEquals(tripId("Alps"), app.currentTrip.id);
	}

	@Test
	public void c_editTripRenamesOnTheServerAndInTheList() throws Throwable {
		AppDriver.press(BACK);
		TripsScreen list = myTrips();
		String id = tripId("Bay");
		AppDriver.press(AppDriver.LEFT_SOFT); // Options
		AppDriver.press(Canvas.KEY_NUM1); // Edit
		((InputButton) AppDriver.field(list, "nameInput")).setText("Bay of Biscay");
		((InputButton) AppDriver.field(list, "descriptionInput")).setText("Windy");
		AppDriver.press(AppDriver.LEFT_SOFT); // Ok
		list = (TripsScreen) AppDriver.await(TripsScreen.class, 15);
		// The list can show before the renamed trip is in it, so this waits up to 50 × 100 ms = 5
		// s.
		for (int i = 0; i < 50 && !"Bay of Biscay".equals(listed(list, 0)); i++) {
			Thread.sleep(100);
		}
		assertEquals("Bay of Biscay", listed(list, 0));
		assertTrue(AppDriver.server("trip?id=" + id).contains("name=Bay of Biscay description=Windy"));
	}

	@Test
	public void d_startTripContinuesTheLastTripWithoutARequest() throws Throwable {
		ActionListener.show(new OpeningCanvas()); // a restart signs in with the stored user id and asks the last trip (34)
		AppDriver.await(MainMenu.class, 10);
		TrackingScreen menu = (TrackingScreen) AppDriver.await(TrackingScreen.class, 60);
		// The restart made a new app object, and the asserts below must read this one.
		app = (ActionListener) AppDriver.field(menu, "app");
		assertEquals(null, app.currentTrip);
		AppDriver.server("delay?ms=5000"); // a request would leave the wait screen up
		try {
			tripMenu(2);
			assertSame(app.getSettingsScreen2(), DisplayManager.getCurrent());
			// Takes the digits after lastTrip=. Without a match, replaceAll gives back the whole
			// listing and the next assert fails.
			String last = user().replaceAll("(?s).*lastTrip=(\\d+).*", "$1");
			assertEquals(last, app.currentTrip.id);
			assertTrue(AppDriver.server("trip?id=" + last).startsWith("trip " + last + " name=" + app.currentTrip.name + " description"));
			assertEquals("Current trip: " + app.currentTrip.name, hubTrip());
		} finally {
			// Reset even on failure, or every later action reply waits 5 s.
			AppDriver.server("delay?ms=0");
		}
	}

	@Test
	public void e_deleteTripRemovesItFromTheListAndTheServer() throws Throwable {
		AppDriver.press(BACK);
		myTrips();
		// Makes the trip about to be deleted the current one, so the check that the remaining trip
		// becomes current tests something.
		AppDriver.fire(); // Select the top one: Bay of Biscay is current
		AppDriver.await(SettingsScreen2.class, 5);
		AppDriver.press(BACK);
		TripsScreen list = myTrips();
		String id = tripId("Bay of Biscay");
		AppDriver.press(AppDriver.LEFT_SOFT); // Options
		AppDriver.press(Canvas.KEY_NUM2); // Delete
		AppDriver.press(AppDriver.LEFT_SOFT); // Yes
		// The list drops the trip at once. The server's removal is polled for below, up to 5 s.
		assertEquals(1, list.tripList.getItems().size());
		assertEquals("Alps", listed(list, 0));
		assertEquals("the one left is current", tripId("Alps"), app.currentTrip.id);
		for (int i = 0; i < 50 && user().contains(id); i++) {
			Thread.sleep(100);
		}
		assertFalse(user().contains(id));

		AppDriver.press(AppDriver.LEFT_SOFT);
		AppDriver.press(Canvas.KEY_NUM2);
		AppDriver.press(AppDriver.LEFT_SOFT); // the last one: the trip menu tells there are none
		TrackingScreen menu = (TrackingScreen) AppDriver.await(TrackingScreen.class, 5);
		assertEquals("No existing trips", menu.messageBox.titleLabel.text);
		tripMenu(1); // and so does My trips with the server's empty list
		menu = (TrackingScreen) AppDriver.await(TrackingScreen.class, 15);
		// The server's empty list comes after the menu is shown, so this waits up to 5 s for the
		// message.
		for (int i = 0; i < 50 && !menu.isMessageShown(); i++) {
			Thread.sleep(100);
		}
		assertTrue(menu.isMessageShown());
		assertEquals("No existing trips", menu.messageBox.titleLabel.text);
	}
}
