/*
 * Shows a billing dialog on the current screen, chosen by a server return code, and handles its
 * buttons. show builds the dialog in a static field and attaches a new BillingPrompt as its
 * handler, which carries the subscription URL. handleCommand then reacts only to widgets inside
 * that dialog. Action 11 removes the dialog, opens the URL through the MIDlet's platform request
 * and goes back; action 12 just goes back.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

public final class BillingPrompt implements KeyHandler {
	private static MessageDialog dialog;
	private String subscriptionUrl;

	private BillingPrompt(String subscriptionUrl, String returnCode) {
		this.subscriptionUrl = subscriptionUrl;
	}

	public static boolean show(String returnCode, String subscriptionUrl) {
		BaseScreen current = (BaseScreen) DisplayManager.getCurrent();
		dialog = null;
		// Code "2" is tested by its own if, outside the chain below, and keeps its dialog because
		// no later branch matches it.
		if ("2".equals(returnCode)) {
			dialog = new MessageDialog(current, new MapSettings(),
					"Unauthorized user",
					"Please press 'Subscribe'  to subscribe to the service or press 'Exit' to quit the application.",
					"Subscribe", "Exit");
		}
		if ("3".equals(returnCode)) {
			dialog = new MessageDialog(current, new MapSettings(),
					"Payment needed",
					"Please press 'Subscribe'  to renew your subscription or press 'Exit' to quit the application.",
					"Subscribe", "Exit");
		} else if ("4".equals(returnCode)) {
			dialog = new MessageDialog(current, new MapSettings(),
					"Awaiting Payment",
					"Your payment is still in pending status. please try again later ",
					null, "Exit");
		} else if ("5".equals(returnCode)) {
			dialog = new MessageDialog(current, new MapSettings(), "Error",
					"Service is temporarily unavailable. Please try again later ",
					null, "Exit");
		} else if ("-1".equals(returnCode)) {
			dialog = new MessageDialog(
					current,
					new MapSettings(),
					"Billing Error",
					"Please press 'Subscription'  to check your subscription status or  'Exit' to quit the application.",
					"Subscription", "Exit");
		}
		// The new BillingPrompt becomes the dialog's handler, carrying the subscription URL that
		// handleCommand opens.
		dialog.setStyle(new BillingPrompt(subscriptionUrl, returnCode));
		current.rootItem.addChild(dialog);
		return false;
	}

	public final boolean handleCommand(Widget2 sender, int action) {
		boolean result = true;
		// Clicks from widgets outside the current dialog change nothing, but result stays true, so
		// they are still reported as handled.
		if (dialog != null && dialog.containsChild(sender)) {
			switch (action) {
			case 12:
				DisplayManager.goBack();
				break;

			case 11:
				BaseScreen current = (BaseScreen) DisplayManager.getCurrent();
				current.rootItem.removeChild(dialog);
				try {
					DisplayManager.getMidlet().platformRequest(
							subscriptionUrl);
				} catch (ConnectionNotFoundException e1) {
					Log.error("Billing.WidgetActionPerformed",
							"Platform request failed for subscription", e1);
				}
				DisplayManager.goBack();
				break;
			}
			// The static dialog is cleared after any action from its children, even codes other
			// than 11 and 12, so later clicks are ignored until show runs again.
			dialog = null;
		}
		return result;
	}
}
