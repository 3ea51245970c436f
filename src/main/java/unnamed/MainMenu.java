/*
 * Start-up loading screen. The constructor builds the widget tree and starts a thread running
 * run(), which downloads a configuration file and waits until accept() stores its URLs in
 * ActionListener statics. run() then creates the session and polls every 250 ms until GPS is
 * active or the user skips, offering a GPS dialog every 30 s. Both paths end in stop(), which
 * hands over to the session. loadProgress rises in steps, and paint() eases the bar toward it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends BaseScreen implements KeyHandler, ResultListener, Runnable {
	/**
	 * labelStyle is used for the two status headings, headingStyle for the warning title, and
	 * textStyle for body text and the wait label.
	 */
	private final TextStyle labelStyle = new TextStyle(64, 16, 0, -1, 0, 0);
	private final TextStyle headingStyle = new TextStyle(64, 0, 0, -1, 0, 0);
	private final TextStyle textStyle = new TextStyle(64, 8, 0, -1, 0, 0);
	private FilledRoundRect statusBar;
	private TextField warningBox;
	private TextField dataWarningBox;
	private TextLabel internetLabel;
	private TextLabel connectingLabel;
	private TextLabel gpsLabel;
	private TextLabel locationLabel;
	private TextLabel pleaseWaitLabel;
	private ImageOverlay gpsStatusIcon;
	private ImageOverlay internetStatusIcon;
	private ImageOverlay progressBarImage;
	private ImageOverlay backgroundImage;
	private ButtonItem skipGpsButton;
	private FilledRoundRect progressFill;
	private int displayedProgress = 0;
	public int loadProgress = 0;
	/**
	 * Time in ms after which run() offers the GPS dialog. It is moved 30 s ahead each time the
	 * dialog is shown or the user chooses to wait.
	 */
	public long gpsDeadline = 0L;
	/**
	 * Volatile because run() polls it in a loop while accept() sets it; without volatile, the loop
	 * might never see the change.
	 */
	private volatile boolean configDone = false;
	private boolean stopped = false;
	private ActionListener session;
	private AnimatedImageWidget waitAnimation;
	private MessagePanel updateDialog;
	private MessageDialog gpsDialog = null;
	/**
	 * A single scratch IntXY reused for each widget position and size below; each value is set
	 * just before the constructor that takes it.
	 */
	private IntXY layoutPosition = new IntXY();
	private IntXY elementSize = new IntXY();
	/**
	 * These start values place progressFill in the constructor, and are then replaced by the
	 * progress bar image's position and width.
	 */
	public int panelX = 0;
	public int panelY = 282;
	public int barWidth = 230;

	public MainMenu() {
		super();
		setFullscreen(true);
		try {
			// The build version must parse as a number, because accept() later compares it with
			// the configuration's mandatory_from value.
			ActionListener.buildVersion = Long.parseLong(DisplayManager.getMidlet().getAppProperty("Build-Version"));
		} catch (NumberFormatException e) {
			try {
				ActionListener.show(new InfoScreen("Version check.", "Version check faild.\n Please restart application.", "OK (Exit)", null, ImageCache.loadImage("/main.png", true)));
				e.printStackTrace();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			// thrown so that no half-built loading screen is shown over the message
			throw e;
		}
		this.layoutPosition.set(0, 0);
		this.backgroundImage = new ImageOverlay(this, ImageCache.loadImage("/main.png", true), this.layoutPosition);
		this.layoutPosition.set(10, 125);
		this.elementSize.set(220, 95);
		this.statusBar = new FilledRoundRect(this, 0xFF000000, 0xFF00FF00, this.layoutPosition, this.elementSize, new IntXY(10, 10));
		this.layoutPosition.set(10, 132);
		this.elementSize.set(220, 30);
		this.warningBox = new TextField(this, "Warning", this.headingStyle, this.layoutPosition, this.elementSize, 2);
		this.layoutPosition.set(5, 155);
		this.elementSize.set(230, 100);
		this.dataWarningBox = new TextField(this, "Please notice that reLive! is a data-intensive application and it is highly recommended to aquire an unlimited data plan from your mobile carrier.", this.textStyle, this.layoutPosition, this.elementSize, 2);
		this.layoutPosition.set(15, 40);
		this.internetStatusIcon = new ImageOverlay(this, ImageCache.getImage("/box_empty.png"), this.layoutPosition);
		this.layoutPosition.set(50, 40);
		this.internetLabel = new TextLabel(this, "Internet Connection", this.labelStyle, this.layoutPosition);
		this.layoutPosition.set(50, 60);
		this.connectingLabel = new TextLabel(this, "Connecting...", this.textStyle, this.layoutPosition);
		this.layoutPosition.set(15, 80);
		this.gpsStatusIcon = new ImageOverlay(this, ImageCache.getImage("/box_empty.png"), this.layoutPosition);
		this.layoutPosition.set(50, 80);
		this.gpsLabel = new TextLabel(this, "GPS Reception", this.labelStyle, this.layoutPosition);
		this.layoutPosition.set(50, 100);
		this.locationLabel = new TextLabel(this, "Waiting for location...", this.textStyle, this.layoutPosition);
		Image[] waitFrames = new Image[8];
		for (int i = 0; i < 8; i++) {
			waitFrames[i] = ImageCache.getImage("/wait4_" + i + ".png");
		}
		this.layoutPosition.set(this.getWidth() / 2 - waitFrames[0].getWidth() / 2, 226);
		this.waitAnimation = new AnimatedImageWidget(this, waitFrames, this.layoutPosition);
		this.layoutPosition.set(0, 282);
		this.progressBarImage = new ImageOverlay(this, ImageCache.getImage("/progress_bar.png"), this.layoutPosition);
		String waitText = "Please Wait ...";
		// Centres the wait text horizontally and places it 2 px above the progress bar image.
		this.layoutPosition.set((this.getWidth() - this.textStyle.getStringWidth(waitText)) / 2, this.progressBarImage.position.y - this.textStyle.getHeight() - 2);
		this.pleaseWaitLabel = new TextLabel(this, waitText, this.textStyle, this.layoutPosition);
		TextStyle buttonStyle = new TextStyle(64, 0, 0, 0xFF000000, 0, 0);
		this.layoutPosition.set(0, 0);
		this.skipGpsButton = new ButtonItem(this, 0xFF00F000, true, "Skip GPS check", buttonStyle, this.layoutPosition, 6, 3, this);
		// centre the button at the bottom of the screen
		this.layoutPosition.set(this.getWidth() / 2 - this.skipGpsButton.getBounds().x / 2, this.getHeight() - this.skipGpsButton.getBounds().y);
		this.skipGpsButton.setPosition(this.layoutPosition);
		// The skip button is not added here; run() adds it only after the configuration is loaded
		// and the session exists.
		this.rootItem.addChild(this.backgroundImage);
		this.rootItem.addChild(this.statusBar);
		this.rootItem.addChild(this.warningBox);
		this.rootItem.addChild(this.dataWarningBox);
		this.rootItem.addChild(this.internetLabel);
		this.rootItem.addChild(this.connectingLabel);
		this.rootItem.addChild(this.gpsLabel);
		this.rootItem.addChild(this.locationLabel);
		this.rootItem.addChild(this.pleaseWaitLabel);
		this.rootItem.addChild(this.internetStatusIcon);
		this.rootItem.addChild(this.gpsStatusIcon);
		this.rootItem.addChild(this.waitAnimation);
		this.rootItem.addChild(this.progressBarImage);
		// Starts 1 px wide, 5 px right of and 4 px below the bar's initial corner (0, 282);
		// paint() resizes its width.
		this.progressFill = new FilledRoundRect(this, 0xFF000000, new IntXY(this.panelX + 5, this.panelY + 4), new IntXY(1, 3), new IntXY(3, 3));
		this.rootItem.addChild(this.progressFill);
		this.panelX = this.progressBarImage.position.x;
		this.panelY = this.progressBarImage.position.y;
		this.barWidth = this.progressBarImage.getBounds().x - 10;
		this.loadProgress = 10;
		// run() executes on this new thread, so the constructor returns while the configuration is
		// still loading.
		Threads.newThread(this).start();
	}

	public final void run() {
		this.loadProgress = 30;
		// The timestamp query parameter makes each request URL distinct; the loader reports back
		// through accept() with this screen as the listener.
		new ThrottledDataLoader().submit(new DataLoadRequest("http://download.photomap.example:6080/mobile/relive/xmlConfigFile.xml?t=" + System.currentTimeMillis()), this, 30000L);
		// accept() sets configDone once the configuration file has been applied
		while (!this.configDone) {
			// accept() returns on its error paths without setting configDone, so this thread keeps
			// polling behind the error screen that accept() showed.
			try {
				Thread.sleep(250L);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		try {
			this.loadProgress = 40;
			// Created only after accept() has stored the server URLs in ActionListener.
			this.session = new ActionListener(this);
			this.rootItem.addChild(this.skipGpsButton);
			this.gpsDeadline = System.currentTimeMillis() + 30000L;
			// Ends when the user has skipped (stopped) or the session's mon reports active.
			// Otherwise, once gpsDeadline has passed with no dialog showing, it shows the GPS
			// dialog and restarts the 30 s wait.
			while (true) {
				if (this.stopped || (this.session.mon != null && this.session.mon.isActive())) {
					break;
				} else if (System.currentTimeMillis() > this.gpsDeadline && !this.isGpsDialogShown() && !this.rootItem.containsChild(this.getGpsDialog())) {
					this.showGpsDialog("GPS not found", "New photos and comments taken while GPS is not available will be placed at last known position.", "Continue", "Wait GPS");
					this.gpsDeadline = System.currentTimeMillis() + 30000L;
				}
				Thread.sleep(250L);
			}
			// Reached on either exit. onGpsFixed() acts only when mon is active, and stop()
			// ignores a second call after a skip.
			this.hideGpsDialog();
			this.onGpsFixed();
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				ActionListener.show(new InfoScreen("Exception", "Failed to start aplication", "OK (Exit)", null, ImageCache.loadImage("/main.png", true)));
			} catch (Throwable e1) {
				e1.printStackTrace();
				DisplayManager.exit();
			}
		}
	}

	/**
	 * Eases the bar toward loadProgress on each frame. Example: with displayed 0 and target 40,
	 * the formula gives 0 + 2 + 0.99 = 2.99, so 2, then 4 on the next frame; at 39 it gives 40.04,
	 * so 40, where it stays.
	 */
	public final void paint(Graphics graphics) {
		super.paint(graphics);
		if (this.loadProgress < 100) {
			// rounded up, so the bar still reaches the target when a step is under 1
			this.displayedProgress = (int) (this.displayedProgress * 0.95 + this.loadProgress * 0.05 + 0.99);
		} else {
			this.displayedProgress = 100;
		}
		// Width scales with barWidth: 50 percent of a 220 px barWidth gives 110 px. The height
		// stays 3.
		this.progressFill.getBounds().set((int) (this.displayedProgress / 100.0 * this.barWidth), 3);
	}

	/**
	 * Jumps the bar to full, removes any GPS dialog and leaves through stop().
	 */
	private void onSkipGps() {
		this.loadProgress = 100;
		try {
			this.hideGpsDialog();
			this.stop();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Leaves the loading screen once, whether GPS was skipped or found. */
	private void stop() {
		// The flag is tested and set under the lock, so calls arriving through handleCommand() and
		// through run() pass only once; the session call itself stays outside the lock.
		synchronized (this) {
			if (this.stopped) {
				return;
			}
			this.stopped = true;
		}
		this.session.openTripsOrAccount();
	}

	/**
	 * Progress goes to 100 even when mon is not active; only an active mon marks GPS as OK and
	 * hands over.
	 */
	private void onGpsFixed() {
		this.loadProgress = 100;
		if (this.session.mon != null && this.session.mon.isActive()) {
			try {
				this.gpsStatusIcon.setImage(ImageCache.getImage("/box_v.png"));
				this.locationLabel.setText("OK");
				this.stop();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callback for the configuration download. It parses the XML for download, server, media and
	 * site URLs, then sets configDone. On a missing body, a non-numeric version, a bad server URL,
	 * an outdated build or a parse failure, it shows an InfoScreen and returns before configDone
	 * is set.
	 */
	public final void accept(Object source, Object result) {
		if (result == null || ((ByteData) result).data == null) {
			try {
				ActionListener.show(new InfoScreen("Connection problem", "Connection Failed. Please try again later", "OK (Exit)", null, ImageCache.loadImage("/main.png", true)));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return;
		}
		try {
			this.connectingLabel.setText("OK");
			this.internetStatusIcon.setImage(ImageCache.getImage("/box_v.png"));
			String xml = new String(((ByteData) result).data);
			XmlPullReader reader = new XmlPullReader(xml);
			long mandatoryFromVersion = 0;
			while (!reader.isAtEnd()) {
				reader.advance();
				if (reader.state == 2 && reader.currentText().startsWith("version")) {
					try {
						// The build attribute is only checked to be numeric; its value is not
						// kept.
						Long.parseLong(reader.getAttribute("build"));
					} catch (NumberFormatException e) {
						ActionListener.show(new InfoScreen("Version check.", "Version check faild.\n Please restart application.", "OK (Exit)", null, ImageCache.loadImage("/main.png", true)));
						e.printStackTrace();
						return;
					}
					ActionListener.downloadUrl = reader.getAttribute("url");
					// Appends t=<now> with the right separator: /get becomes /get?t=..., and
					// /get?id=5 becomes /get?id=5&t=...
					if (ActionListener.downloadUrl.indexOf("?") > 0) {
						ActionListener.downloadUrl += "&";
					} else {
						ActionListener.downloadUrl += "?";
					}
					ActionListener.downloadUrl += "t=" + System.currentTimeMillis();
					reader.advance();
				}
				if (reader.state == 2 && reader.currentText().startsWith("update")) {
					try {
						// Stays 0 when no update element appears, so any non-negative build passes
						// the check below.
						mandatoryFromVersion = Long.parseLong(reader.getAttribute("mandatory_from"));
					} catch (NumberFormatException e) {
						ActionListener.show(new InfoScreen("Version check.", "Version check faild.\n Please restart application.", "OK (Exit)", null, ImageCache.loadImage("/main.png", true)));
						e.printStackTrace();
						return;
					}
				}
				// Reads on until the reader reports state 3 with a servers text; each entry inside
				// sets one ActionListener URL.
				if (reader.state == 1 && reader.currentText().startsWith("servers")) {
					while (reader.state != 3 || !reader.currentText().startsWith("servers")) {
						reader.advance();
						// The trailing space means this test does not also match the -secured
						// entry below.
						if (reader.state == 2 && reader.currentText().startsWith("relive ")) {
							String url;
							// A URL counts as valid if it is non-null, at least 6 characters long
							// and contains http anywhere; otherwise loading stops on an error
							// screen.
							if ((url = reader.getAttribute("url")) == null || url.length() < 6 || url.indexOf("http") == -1) {
								ActionListener.show(new InfoScreen("Server error.", "Illigal server url returned.\n Please restart application.", "OK (Exit)", null, ImageCache.loadImage("/main.png", true)));
								return;
							}
							ActionListener.sessionUrl = url;
						}
						if (reader.state == 2 && reader.currentText().startsWith("relive-secured")) {
							String url;
							if ((url = reader.getAttribute("url")) == null || url.length() < 6 || url.indexOf("http") == -1) {
								ActionListener.show(new InfoScreen("Server error.", "Illigal server url returned.\n Please restart application.", "OK (Exit)", null, ImageCache.loadImage("/main.png", true)));
								return;
							}
							ActionListener.appUrl = url;
						}
						if (reader.state == 2 && reader.currentText().startsWith("media ")) {
							String url;
							if ((url = reader.getAttribute("url")) == null || url.length() < 6 || url.indexOf("http") == -1) {
								ActionListener.show(new InfoScreen("Server error.", "Illigal server url returned.\n Please restart application.", "OK (Exit)", null, ImageCache.loadImage("/main.png", true)));
								return;
							}
							ActionListener.mediaUrl = url;
						}
						if (reader.state == 2 && reader.currentText().startsWith("web")) {
							String url;
							// Unlike the other entries, a bad web URL falls back to a built-in
							// site address instead of stopping.
							if ((url = reader.getAttribute("url")) == null || url.length() < 6 || url.indexOf("http") == -1) {
								ActionListener.siteName = "http://relive.photomap.example";
							} else {
								ActionListener.siteName = url;
							}
						}
					}
				}
			}
			// Example: build 120 with mandatory_from 125 shows the update dialog, and run() keeps
			// waiting because configDone stays false.
			if (ActionListener.buildVersion < mandatoryFromVersion) {
				try {
					ActionListener.show(this.getUpdateDialog());
				} catch (Throwable e) {
					e.printStackTrace();
					ActionListener.show(new InfoScreen("Server error.", "Illigal server url returned.\n Please restart application.", "OK (Exit)", null, ImageCache.loadImage("/main.png", true)));
				}
				return;
			}
		} catch (Throwable e) {
			try {
				e.printStackTrace();
				ActionListener.show(new InfoScreen("Sorry", "Connection Failed.\n Please restart application", "OK (Exit)", null, ImageCache.loadImage("/main.png", true)));
				return;
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
		this.configDone = true;
	}

	/**
	 * While the GPS dialog is showing, every command is consumed: 11 skips GPS, and 12 hides the
	 * dialog and grants another 30 s. Otherwise 0 opens downloadUrl and exits, 1 exits, 3 skips
	 * GPS, and any other command returns false.
	 */
	public final boolean handleCommand(Widget2 source, int commandType) {
		if (this.isGpsDialogShown()) {
			if (commandType == 11) {
				this.onSkipGps();
			} else if (commandType == 12) {
				this.gpsDeadline = System.currentTimeMillis() + 30000L;
				this.hideGpsDialog();
			}
			return true;
		} else if (commandType == 0) {
			DisplayManager.platformRequest(ActionListener.downloadUrl);
			DisplayManager.exit();
			return true;
		} else if (commandType == 1) {
			DisplayManager.exit();
			return true;
		} else if (commandType == 3) {
			this.onSkipGps();
			return true;
		}
		return false;
	}

	/**
	 * Created on demand and synchronized, because run() and the command path through
	 * isGpsDialogShown() both call it; concurrent first calls still get the same dialog.
	 */
	private synchronized MessageDialog getGpsDialog() {
		if (this.gpsDialog == null) {
			this.gpsDialog = new MessageDialog(this, new MapSettings(), "", "", "Ok", null, this);
		}
		return this.gpsDialog;
	}

	/**
	 * Built once on demand; returns null if construction throws.
	 */
	private synchronized MessagePanel getUpdateDialog() {
		try {
			if (this.updateDialog == null) {
				this.updateDialog = new MessagePanel("New version available!", "A new version of reLive! is available for download, redirecting to download page ...", "Update", "Exit", ImageCache.getImage("/main.png"), this);
			}
			return this.updateDialog;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	private void showGpsDialog(String title, String message, String positiveButton, String negativeButton) {
		// Does nothing when both title and message are null; otherwise the same dialog is rebuilt
		// with the new text on each call.
		if (message != null || title != null) {
			this.getGpsDialog().setSelected(true);
			this.getGpsDialog().rebuild(title, message, positiveButton, negativeButton);
			this.rootItem.addChild(this.getGpsDialog());
		}
	}

	private void hideGpsDialog() {
		this.rootItem.removeChild(this.getGpsDialog());
	}

	private boolean isGpsDialogShown() {
		return this.rootItem.containsChild(this.getGpsDialog());
	}
}
