package unnamed;

import javax.microedition.midlet.MIDlet;

import org.junit.runner.Description;
import org.junit.runner.Request;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;

/**
 * Test harness MIDlet: starts as TripMidlet does (DisplayManager.setMidlet), then runs the JUnit class named
 * by the Test-Class property inside the emulator and prints the outcome for EmulatorSuite. (JUnitCore is not
 * used: its Result serializes, which the emulator's class loader cannot do on this JDK.)
 */
public final class TestMidlet extends MIDlet implements Runnable {
	/**
	 * Updated by the listener. failed becomes -1 when the runner itself throws.
	 */
	private int run = 0, failed = 0;

	protected void startApp() {
		DisplayManager.setMidlet(this);
		// Runs the tests on their own thread, since they block and sleep for seconds and startApp
		// must return.
		new Thread(this).start();
	}

	public void run() {
		try {
			RunNotifier notifier = new RunNotifier();
			notifier.addListener(new RunListener() {
				public void testFinished(Description d) {
					run++;
				}

				public void testFailure(Failure f) {
					failed++;
					// the emulator's instrumentation breaks printStackTrace(PrintWriter), so the trace is built here
					StringBuffer trace = new StringBuffer("EMU-FAIL " + f.getTestHeader() + ": " + f.getException());
					for (StackTraceElement e : f.getException().getStackTrace()) {
						trace.append("\n\tat ").append(e);
					}
					System.out.println(trace);
				}
			});
			// The class comes from the JAD/manifest property Test-Class and is run directly by its
			// runner, without JUnitCore.
			Request.aClass(Class.forName(getAppProperty("Test-Class"))).getRunner().run(notifier);
			System.out.println("EMU-RUN " + run);
		} catch (Throwable e) {
			e.printStackTrace();
			failed = -1;
		}
		// EMU-DONE prints -1 when no test finished or the runner threw, and otherwise the failure
		// count.
		System.out.println("EMU-DONE " + (run == 0 ? -1 : failed));
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
