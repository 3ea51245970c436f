/*
 * Checks the start chain through AppDriver.start, and the forced-update path, where a fresh
 * MainMenu meets a server asking for one build above the MIDlet's Build-Version; a finally block
 * restores that setting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start chain: splash, licence, loading with the config from the server, the account menu; the forced update. */
public class StartTest {
	@Test
	public void startReachesTheAccountMenu() throws Throwable {
		AppDriver.start();
		assertTrue("config read", ActionListener.appUrl.startsWith("http://"));
		assertEquals("New user, Existing user", 2, ((StartMenu) DisplayManager.getCurrent()).itemCount);
	}

	@Test
	public void aNewerMandatoryVersionOffersUpdateAndGoesNoFurther() throws Throwable {
		long build = Long.parseLong(DisplayManager.getMidlet().getAppProperty("Build-Version"));
		AppDriver.server("config?mandatory_from=" + (build + 1));
		try {
			MainMenu loading = new MainMenu();
			ActionListener.show(loading);
			AppDriver.await(MessagePanel.class, 20);
			Thread.sleep(1000);
			// One second after the update message, the session field is still null.
			assertNull("no controller built", AppDriver.field(loading, "session"));
		} finally {
			AppDriver.server("config?mandatory_from=0");
		}
	}
}
