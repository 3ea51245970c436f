/*
 * Form for sharing the current trip by email: shareTrip checks the recipient fields, builds a
 * request URL from the session, trip and user details, shows a wait screen and submits the request
 * with this screen as its result listener. accept then reads the reply and shows either a success
 * screen or a retry alert. handleCommand routes cancel, retry and share commands, giving an open
 * dialog priority.
 */
package unnamed;

import java.util.Vector;

public final class ShareTripScreen extends FormScreen implements KeyHandler, ResultListener {
	private ActionListener midlet;
	private MessagePanel retryAlert;
	private WaitScreen waitScreen;

	public ShareTripScreen(Vector elements, ActionListener midlet) throws Throwable {
		super(elements, "Share!", "Cancel", ActionListener.getMainImage());
		setFullscreen(true);
		// Errors after super are printed and not rethrown.
		try {
			this.dialog.setStyle(this);
			this.midlet = midlet;
			this.waitScreen = new WaitScreen("Sharing trip", "Please wait...",
					ActionListener.getMainImage());
			setHandler(this);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public final void accept(Object eventSource, Object result) {
		try {
			// validate the reply
			if (result != null && ((ByteData) result).data != null) {
				// The reply bytes are decoded with the platform default charset and lowercased, so
				// "<OK/>" also counts as success; any other text brings up the retry alert.
				if (new String(((ByteData) result).data).toLowerCase().indexOf("<ok/>") != -1) {
					ActionListener.show(new InfoScreen("Your trip is shared!", "Successfuly shared trip with "
							+ findItem(8).getText() + "!", "OK", midlet.getSettingsScreen2(), ActionListener.getMainImage()));
					// Fields are cleared only after a confirmed share, so a failed attempt can be
					// retried with the same input.
					clearFields();
				} else
					ActionListener.show(buildRetryAlert());
			// no reply data
			} else
				ActionListener.show(buildRetryAlert());
		} catch (Throwable t) {
			t.printStackTrace();
			
			ActionListener.show(buildRetryAlert());
		}
	}

	public final void shareTrip() {
		String recipientName;
		String recipientEmail;
		/** @description Assigning the Recipient's Name */
		if (findItem(7).getText() != null)
			recipientName = findItem(7).getText();
		else
			recipientName = "Friend";
		/** @description Assigning the Recipient's Email */

		if ((recipientEmail = findItem(8).getText()) != null && recipientEmail.length() > 0) {
			int atIndex = recipientEmail.indexOf("@");
			int dotIndex = recipientEmail.indexOf(".", atIndex + 1);
		
			if ((atIndex <= 0 || dotIndex == -1 || dotIndex - atIndex == 1
				|| recipientEmail.length() - dotIndex == 1))
				showDialog("Invalid Email address", "Please fill in a valid Email address");
			else
				try {
					// share request with the session, trip and recipient details
					String requestUrl = ActionListener.appUrl + "actionType=26" + "&sessionId="
							+ Threads.urlEncode(ActionListener.getSessionId());
					requestUrl += "&tripId=" + Threads.urlEncode(midlet.currentTrip.id);
					requestUrl += "&tripName=" + Threads.urlEncode(midlet.currentTrip.name);
					requestUrl += "&recipientEmail=" + Threads.urlEncode(recipientEmail);
					requestUrl += "&recipientName=" + Threads.urlEncode(recipientName);
					requestUrl += "&userFullName=" + Threads.urlEncode(midlet.userInfo.name);
	
					// The reply comes back through accept, which replaces the wait screen with a
					// result screen.
					ActionListener.show(waitScreen);
					midlet.getDataLoader().submit(new DataLoadRequest(requestUrl), this);
				} catch (Throwable t) {
					t.printStackTrace();
					ActionListener.show(buildRetryAlert());
				}
		} else
			showDialog("Missing Email address", "Please fill in an Email address");
	}

	/**
	 * Built once and afterwards only given fresh texts, so the recipient name shown is current; if
	 * building throws, null is returned.
	 */
	private BaseScreen buildRetryAlert() {
		// first time
		if (retryAlert == null) {
			try {
				retryAlert = new MessagePanel("Trip is not shared", "Could not share the trip with "
						+ (findItem(7).getText() != null ? findItem(7).getText() : "Friend") + ". Would you like to retry?", "Yes",
						"No", this.icon, this);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		// reuse the existing alert
		} else
			retryAlert.setTexts("Trip is not shared", "Could not share the trip with "
					+ (findItem(7).getText() != null ? findItem(7).getText() : "Friend") + ". Would you like to retry?");

		return retryAlert;
	}

	public final boolean handleCommand(Widget2 source, int cmd) {
		// handle if the message dialog is shown
		if (isDialogShown()) {
			// While a dialog is shown every command is consumed, and only 11 and 12 hide it.
			if (cmd == 11 || cmd == 12) 
				hideDialog();
			return true;
		}

		// reset the state and clear the fields
		if (cmd == 1) {
			midlet.showTripSelection();
			clearFields();
			return true;
		// handle the error alert
		} else if (this.retryAlert != null
				&& this.retryAlert.rootItem.containsChild(source)) {
			// From the retry alert, 0 returns to this form for another try; other commands fall
			// through to return false.
			if (cmd == 0) {
				ActionListener.show(this);
				return true;
			}
		// share the trip
		} else if (cmd == 0) {
			shareTrip();
			return true;
		}
		return false;
	}

	private void clearFields() {
		findItem(7).setText("");
		findItem(8).setText("");
	}
}
