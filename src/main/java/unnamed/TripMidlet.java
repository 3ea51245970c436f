package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Starts the application: hands the MIDlet to DisplayManager, then shows the splash screen.
 */
public final class TripMidlet extends MIDlet implements Runnable {
	/**
	 * startApp can run again after a pause; this keeps setMidlet and the splash thread to the
	 * first call.
	 */
	private boolean started = false;

	protected void startApp() {
		// startApp comes again after a pause
		if (started) {
			return;
		}
		started = true;
		DisplayManager.setMidlet(this);
		Threads.newThread(this).start();
	}

	public void run() {
		try {
			// the splash measures the screen and may wait, so it is built off the UI thread
			ActionListener.show(new OpeningCanvas());
		} catch (Throwable e) {
			// Reported, not rethrown; the thread then ends with no splash shown.
			RemoteLogger.report("TripMidlet", e);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
