/*
 * Drives the photo-taking screen: a camera preview with a capture button, then the taken photo
 * with a menu to send, comment, save or skip it. setMode is the single switch between four display
 * states, adding and removing widgets on rootItem and showing or hiding the SnapshotTaker, while
 * paint and onShow share paintLock. Capture runs on a separate thread through run and
 * takeSnapshot, and the result goes to the ActionListener through savePhoto. startCamera must run
 * before SHOW_CAMERA, SHOW_IMAGE or SHOW_PREPARING is set, since those use the taker without a
 * null check; one dialog object serves both the warnings and the skip question.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// photo share feature UI

public final class CameraScreen extends BaseScreen implements IntPairCallback, KeyHandler, Runnable, WidgetListener {

	/**
	 * Static, so the last mode outlives this instance and is shared by every CameraScreen; onShow
	 * re-applies it. Starts at SHOW_MENU (3).
	 */
	private static int currentMode = 3;
	private ActionListener listener;

	/**
	 * Set true on entering SHOW_CAMERA and cleared by paint after one frame, so camera mode is
	 * drawn once per entry.
	 */
	private static boolean paintEnabled = true;
	
	private int previewX;
	private int previewY;
	private int previewWidth;
	private int previewHeight;

	private TextStyle whiteStyle;
	
	private Image previewImage;
	private TextLabel commentLabel;
	private TextField commentField;
	private MessageDialog messageDialog;
	private FormField formField;
	private InputButton inputButton;
	private Theme theme;
	
	private ColumnContainer commentColumn;
	private MenuPanel mainMenu, commentMenu;

	private SplitPanel sendPanel;
	private SplitPanel commentPanel;
	private SplitPanel savePanel;
	private SplitPanel skipPanel;
	
	private ButtonItem captureButton;
	private ImageOverlay key1Icon, key2Icon, key3Icon, key4Icon;
	private TextLabel sendLabel, saveLabel, commentLabelItem, skipLabel;
	private ImageOverlay gpsIcon;
	
	private ScrollingWidget sendDescription, saveDescription, commentDescription, skipDescription;
	private SnapshotTaker snapshotTaker;
	
	private ImageOverlay photoView;
	private ImageOverlay frameView;
	
	private TextLabel preparingLabel;
	
	/**
	 * Encoded bytes of the last capture; cleared when the photo is sent or saved, when SHOW_CAMERA
	 * is entered and when leaving through goBack.
	 */
	private byte[] photoBytes = null;
	
	/**
	 * Text from the comment form, stored by onTextInputComplete and cleared after sending or
	 * saving.
	 */
	private String comment;
	
	/**
	 * Built from the orientation of the first decoded photo and then kept for later photos.
	 */
	private FrameStyle frameStyle = null;
	
	private InfoScreen cameraError;
	

	private ImageOverlay mainIcon;
	private ButtonItem backButton;
	private final IntXY origin, pos;
	private TextStyle highlightStyle;
	private MapSettings formStyle,dialogStyle;
	private TextStyle borderStyle;
	private TextStyle outlineStyle;
	
	private Object paintLock;
	
	/**
	 * True while the shared messageDialog shows the skip question, so handleCommand can tell its
	 * confirm apart from confirming the GPS warning.
	 */
	private boolean skipPending = false;
	
	private IntXY dialogSize;
	private TextStyle normalStyle;
	
	private static final int SHOW_CAMERA = 0;
	private static final int SHOW_IMAGE = 1;
	private static final int SHOW_PREPARING = 2;
	private static final int SHOW_MENU = 3;
	

	public CameraScreen(ActionListener listener) throws Throwable {
		pos = new IntXY();
		origin = new IntXY();
		dialogSize = new IntXY();
		
		paintLock = new Object();
		whiteStyle = new TextStyle(32, 0, 1, 0xFFFFFFFF, 0, 0);
		highlightStyle = new TextStyle(32, 0, 1, 0xFF000000, 0, 0);
		normalStyle = new TextStyle(32, 0, 1, 0xFF000000, 0, 0);
		
		outlineStyle = new TextStyle(64, 0, 0, 0xFFFFFFFF, 0, 0);
		borderStyle = new TextStyle(64, 8, 0, 0xFF000000, 0, 0);
		
		
		setFullscreen(true);
		rootItem.clipEnabled = false;
		this.listener = listener;

		formStyle = new MapSettings();
		dialogStyle = new MapSettings();
		
		dialogStyle.primaryStyle.setFontSize(0);
		dialogStyle.secondaryStyle.setFontSize(8);
		dialogStyle.area.origin.set(30, 70);
		dialogStyle.area.corner.set(210, 210);
		
		messageDialog = new MessageDialog(this, dialogStyle, "", "", "Ok", null,this);
		
			
		mainIcon = new ImageOverlay(this, ImageCache.loadImage("/main.png", true), origin);
		rootItem.addChild(mainIcon);
		pos.set(200, 5);
		gpsIcon = new ImageOverlay(this, ImageCache.loadImage("/gps_low.png", true), pos);
		rootItem.addChild(gpsIcon);		
		TextStyle backStyle = new TextStyle(64, 0, 0, 0xFF000000, 0, 1);	
		backButton = new ButtonItem(this, 0xFF00F000, true, "Back", backStyle, origin, 31, 6, this);
		
		// getBounds() is used as a size here: subtracting it from the screen size puts the button
		// flush against the bottom-right corner.
		pos.set(getWidth() - backButton.getBounds().x, getHeight() - backButton.getBounds().y);
		backButton.setPosition(pos);
		rootItem.addChild(backButton);

		
		pos.set(getWidth(), 200);
		mainMenu = new MenuPanel(this, pos);
		mainMenu.onSelect = this;
		mainMenu.circular = true;
		pos.set(getWidth(), 20);
		// The marker spans the full width, is 20 high and has rounded corners of 9 by 9.
		mainMenu.setMarker(new FilledRoundRect(this, 0xff00ff00, origin, pos, new IntXY(9, 9)));
		pos.set(0, 200);
		
		mainMenu.setPosition(pos);
		
		preparingLabel = new TextLabel(this, "Preparing photo...", whiteStyle, origin);
		
		// Centres the label by taking half its bounds from half the screen size, e.g. a 100x20
		// label on a 240x320 screen lands at 70,150.
		pos.set (getWidth() / 2 - preparingLabel.getBounds().x / 2, getHeight() / 2 - preparingLabel.getBounds().y / 2);
		preparingLabel.setPosition(pos);
		
		captureButton = new ButtonItem(this, 0xFF00F000, true, " Click to take a picture ", highlightStyle, origin, 6, 13, this);

		
		key1Icon = new ImageOverlay(this, ImageCache.getImage("/key_1.png"), origin);
		sendLabel = new TextLabel(this, "Send", whiteStyle, origin);
		pos.set(220, 60);
		sendDescription =new ScrollingWidget(this, outlineStyle, origin, 215, 0);
		sendDescription.setText("Save and send photo to trip album.");
		// Each panel pairs a key icon, a title and a scrolling description; the four go into
		// mainMenu in send, comment, save, skip order, matching key icons 1 to 4.
		sendPanel = new SplitPanel(this, key1Icon, sendLabel, sendDescription);
		sendPanel.setStyles(whiteStyle, normalStyle, highlightStyle, borderStyle);
		
		key2Icon = new ImageOverlay(this, ImageCache.getImage("/key_2.png"), origin);
		commentLabelItem = new TextLabel(this, "Comment", whiteStyle, origin);
		pos.set(220, 60);
		commentDescription =new ScrollingWidget(this, outlineStyle, origin, 215, 0);
		commentDescription.setText("Add a comment to this photo, save it and send to trip album.");
		commentPanel = new SplitPanel(this, key2Icon, commentLabelItem, commentDescription);
		commentPanel.setStyles(whiteStyle, normalStyle, highlightStyle, borderStyle);
		
		
		key3Icon = new ImageOverlay(this, ImageCache.getImage("/key_3.png"), origin);
		saveLabel = new TextLabel(this, "Save", whiteStyle, origin);
		pos.set(220, 60);
		saveDescription =new ScrollingWidget(this, outlineStyle, origin, 215, 0);
		saveDescription.setText("Save photo to phone memory only.");
		savePanel = new SplitPanel(this, key3Icon, saveLabel, saveDescription);
		savePanel.setStyles(whiteStyle, normalStyle, highlightStyle, borderStyle);
		
		
		key4Icon = new ImageOverlay(this, ImageCache.getImage("/key_4.png"), origin);
		skipLabel = new TextLabel(this, "Skip", whiteStyle, origin);
		pos.set(220, 60);
		skipDescription =new ScrollingWidget(this, outlineStyle, origin, 215, 0);
		skipDescription.setText("Skip this photo.");
		skipPanel = new SplitPanel(this, key4Icon, skipLabel, skipDescription);
		skipPanel.setStyles(whiteStyle, normalStyle, highlightStyle, borderStyle);
		
		mainMenu.addItem(sendPanel);
		mainMenu.addItem(commentPanel);
		mainMenu.addItem(savePanel);
		mainMenu.addItem(skipPanel);
		
		cameraError = new InfoScreen(
				"Camera not available",
				"Could not use the camera. Please check the camera lens cover, close other running applications and try again.",
				"OK", this, ActionListener.getMainImage());

		theme = new Theme();
		theme.normalStyle.setFont(32, 0, 1);
		theme.italicStyle.setFont(32, 0, 1);
		theme.plainStyle.setFont(32, 0, 1);
		theme.maxWidth = 165;
		theme.setStyleMode(1);
		
		pos.set(170, 80);
		commentMenu = new MenuPanel(this, pos);
		commentMenu.onSelect = this;
		pos.set(3, 40);
		commentMenu.setPosition(pos);
		
		commentLabel = new TextLabel(this, "Photo comment", normalStyle, origin);
		pos.set(155, 60);
		commentField = new TextField(this, "Example: 'Me and Claudia'", borderStyle, origin, pos, 0);
		inputButton = new InputButton(this, theme, 10);
		inputButton.maxLength = 99;
		inputButton.setListener(this);
		pos.set(0, 0);
		commentColumn = new ColumnContainer(this, commentLabel, inputButton, pos);
		commentColumn.addItem(commentField);
		commentMenu.addItem(commentColumn);
		commentMenu.select(commentColumn);
		
		pos.set(30, 80);
		dialogSize.set(210, 230);
		formStyle.area = new Bounds(pos, dialogSize);
		
		formField = new FormField(this,"Add comment to media", commentMenu, formStyle, "Ok", "Cancel", this);
		
		// Starts in the menu state, the only mode that tolerates snapshotTaker still being null.
		this.setMode(SHOW_MENU);
		
	}
	
	public void startCamera() throws Throwable {
		
		// The taker is created once and reused; if creation fails the alert is shown and the error
		// is passed on, so the caller does not open the camera.
		if (this.snapshotTaker == null) 
			try {
				this.snapshotTaker = new SnapshotTaker((Canvas) DisplayManager.getCurrentDisplayable());
			} catch (Throwable e) {
				e.printStackTrace();					
				Log.error("CameraScreen create snapshot taker error:: ", "", e);
				this.setMode(SHOW_MENU);
				ActionListener.show(this.cameraError);
				throw e;
			}
			

		this.snapshotTaker.setVisible(true);
		this.snapshotTaker.start();
		this.layoutPreview();
	}
	

	private void stopCamera() throws Throwable { 
		snapshotTaker.setVisible(false);
		snapshotTaker.stop();
	}

	private static void setPaintEnabled(boolean b) {
		paintEnabled = b;
	}

	/**
	 * Holds paintLock so paint and onShow do not run at the same time. In SHOW_CAMERA the repaint
	 * thread is paused and one frame drawn; later calls draw nothing until setMode(SHOW_CAMERA)
	 * sets paintEnabled again.
	 */
	public void paint(Graphics g) {
		synchronized(paintLock) {
			try {
			switch(currentMode) {
			
			case SHOW_CAMERA:


				if (paintEnabled) {
					RepaintThread.getInstance().pause();
					super.paint(g);
					setPaintEnabled(false);
				}
				break;
				
			case SHOW_IMAGE:
			case SHOW_MENU:
			case SHOW_PREPARING:
					super.paint(g);
				break;
				
		
			}
			
			} catch (Throwable e) {
				e.printStackTrace();					
				Log.info("CameraScreen.paint()", e.getMessage());
			}
	}
	}
		
	/**
	 * The input button is selected and locked before the form is added; its text is read back
	 * later by onTextInputComplete.
	 */
	private void showCommentForm() {
		
		inputButton.setSelected(true);
		inputButton.setLocked(true);
		rootItem.addChild(formField);
	}

	/**
	 * Without an active GPS monitor the send is held behind a warning, and confirming it in
	 * handleCommand sends anyway; otherwise the photo is sent at once and the screen returns to
	 * the camera.
	 */
	private void onSendClicked() {
		
		if (listener.mon == null || !listener.mon.isActive()) {
			showMessage("Warning", "Your GPS signal is low or not available at all, your posted picture will not have an authentic location and will be attached to a default position.");
		} else {
			this.sendPhoto();
			this.setMode(SHOW_CAMERA);
			hideMessage();
		}
		
	}	

	
	/**
	 * Centres the preview horizontally at y 40 and puts the capture button 5 pixels below it.
	 * Example: a 240-wide screen with a 176x132 preview gives previewX 32 and a button top of
	 * 40+132+5 = 177.
	 */
	private void layoutPreview() throws Throwable {
		this.previewWidth = this.snapshotTaker.getPreviewWidth();
		this.previewHeight = this.snapshotTaker.getPreviewHeight();
		this.previewX = this.getWidth() / 2 - previewWidth / 2;
		this.previewY = 40;
		snapshotTaker.setPosition(previewX, previewY);
		
		pos.set(this.getWidth() / 2 - captureButton.getBounds().x / 2, previewY + previewHeight + 5);
		captureButton.setPosition(pos);
	}

	/**
	 * Runs on the thread started by handleCommand action 13. Sets SHOW_PREPARING, captures,
	 * decodes and scales the photo to the frame, then switches to SHOW_IMAGE; a null capture
	 * returns to the camera and shows the error screen, and an exception from the capture itself
	 * also returns to the camera.
	 */
	private void takeSnapshot() {
		try {		
			this.setMode(SHOW_PREPARING);
			
			this.photoBytes =  snapshotTaker.capture();
				
			if (this.photoBytes != null) {
				try {	
					// The old preview is dropped and a collection requested to free memory before
					// the new photo is decoded.
					previewImage = null;
					System.gc();
					try {
						Image scaled = Image.createImage(photoBytes, 0, photoBytes.length);
						if (frameStyle == null) {
							// Landscape is chosen only when width exceeds height, so a square
							// photo counts as portrait.
							frameStyle = new FrameStyle(scaled.getWidth() > scaled.getHeight());
						}
						System.gc();
						previewImage = ImageScaler2.scale(scaled, frameStyle.width, frameStyle.height, 10);
					} catch (Throwable e) {
						e.printStackTrace();						
						Log.info("CameraScreen.takeSnapshot()", e.getMessage());
						// A failed decode or scale falls back to the placeholder image, so
						// SHOW_IMAGE is still reached.
						previewImage = ImageCache.getImage("/image_placeholder.png");
					}
					
					// The placeholder gets no frame: it is centred horizontally at y 40 and no
					// frameView is created.
					if (previewImage == ImageCache.getImage("/image_placeholder.png")) {
						
						pos.set(this.getWidth() / 2 - previewImage.getWidth() / 2, 40);
						photoView = new ImageOverlay(this, previewImage, pos);
						rootItem.addChild(photoView);
					} else {
						
					
					// The photo sits inside the frame, offset from the frame's origin by titleY
					// across and titleHeight down; the frame view is added after the photo view.
					pos.set(frameStyle.originX + frameStyle.titleY, frameStyle.marginTop + frameStyle.titleHeight);
					photoView = new ImageOverlay(this, previewImage, pos);
					
					pos.set(frameStyle.originX, frameStyle.marginTop);
					frameView = new ImageOverlay(this, frameStyle.frameImage, pos);
					
					rootItem.addChild(photoView);
					rootItem.addChild(frameView);
					}
				
					this.setMode(SHOW_IMAGE);

				} catch (Throwable e) {
					e.printStackTrace();					
					Log.info("CameraScreen.takeSnapshot()-2", e.getMessage());
				}
			} else {
				this.setMode(SHOW_CAMERA);
				ActionListener.show(this.cameraError);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();	
			
			this.setMode(SHOW_CAMERA);
			Log.info("CameraScreen.takeSnapshot()-3    ," , e.getMessage());
		}
		
	}
	
	/**
	 * After this the screen holds no reference to the photo bytes, the preview or the comment.
	 */
	private void sendPhoto() {

		byte[] bytes = this.photoBytes;
		this.photoBytes = null;
		this.previewImage = null;
		this.savePhoto(bytes, this.comment);
		this.comment = null;
	}	

	private void savePhoto(final byte[] bytes, final String comment) {
		
		// Comments longer than 98 characters are cut to their first 98, e.g. a 120-character
		// comment loses its last 22; null passes through unchanged.
		final String trimmed = comment != null && comment.length() > 98 ? comment.substring(0, 98) : comment;
		listener.savePhoto(bytes, trimmed);
		
	}
	


	/**
	 * Like sendPhoto but through the one-argument savePhoto, so any held comment is dropped rather
	 * than passed on.
	 */
	private void savePhotoOnly() {
		
		byte[] bytes = this.photoBytes;
		this.photoBytes = null;
		this.previewImage = null;
		listener.savePhoto(bytes);			
		this.comment = null;
	}

	/**
	 * Resumes the repaint thread that camera painting paused, asks the listener for trip
	 * selection, then stops the camera and drops the photo; any failure is only logged.
	 */
	private void goBack() {
		
		try {	
			RepaintThread.getInstance().resume();
			listener.showTripSelection();
			stopCamera();
			photoBytes = null;
			previewImage = null;
		} catch (Throwable e) {
			e.printStackTrace();					
			Log.info("CameraScreen.back()", e.getMessage());
		}
		
	}

	/**
	 * currentMode is written before the widgets change, so a paint during the switch already sees
	 * the new mode; an exception is logged and the mode stays set.
	 */
	public void setMode(int mode) {
		
		currentMode = mode;

		try {
		switch (mode) {
		case SHOW_CAMERA:
			hideAll();
			// Returning to capture discards any shown photo: its views are removed and the image
			// and bytes released.
			rootItem.removeChild(preparingLabel);
			rootItem.removeChild(mainMenu);
			rootItem.removeChild(photoView);
			rootItem.removeChild(frameView);
			previewImage = null;
			
			photoBytes = null;
			photoView = null;
			frameView = null;
			Log.info("Camera init", "t: " + Runtime.getRuntime().totalMemory() + " f: " + Runtime.getRuntime().freeMemory());

			this.snapshotTaker.setEnabled(true);
			this.snapshotTaker.setActive(true);
			this.snapshotTaker.setVisible(true);
			if (!snapshotTaker.isRunning()) {
				// second attempt before giving up on the camera
				snapshotTaker.setEnabled(true);
				snapshotTaker.setActive(true);
				snapshotTaker.setVisible(true);
			}
			
			// The error screen is rebuilt with the current displayable rather than this screen.
			if (!snapshotTaker.isRunning()) {
				cameraError = new InfoScreen(
						"Camera not available",
						"Could not use the camera. Please check the camera lens cover, close other running applications and try again.",
						"OK", (BaseScreen) DisplayManager.getCurrent(), ActionListener.getMainImage());
				// On failure the mode falls back to the menu and the error screen is shown, with no
				// capture button.
				this.setMode(SHOW_MENU);
				ActionListener.show(this.cameraError);
				break;
			} 
				this.layoutPreview();
						
			rootItem.addChild(captureButton);
			
			

			// Re-arms paint so the next call draws the camera frame once.
			setPaintEnabled(true);
			break;

		case SHOW_IMAGE:
			RepaintThread.getInstance().resume();
			rootItem.removeChild(preparingLabel);
			// The menu is removed first if present, so it is added only once.
			if (rootItem.containsChild(mainMenu))
				rootItem.removeChild(mainMenu);
			
			rootItem.addChild(mainMenu);
			// An open dialog or form is removed and added again so that it is added after the
			// menu.
			if (rootItem.containsChild(messageDialog)) {
				rootItem.removeChild(messageDialog);
				rootItem.addChild(messageDialog);
			}
			
			if (rootItem.containsChild(formField)) {
				rootItem.removeChild(formField);
				rootItem.addChild(formField);
			}
			
			snapshotTaker.setVisible(false);
			break;
		// The preparing label replaces the capture button and the preview is hidden while the
		// photo is processed.
		case SHOW_PREPARING:
			RepaintThread.getInstance().resume();
			rootItem.removeChild(captureButton);
			rootItem.addChild(preparingLabel);

			snapshotTaker.setVisible(false);
			break;

			
		case SHOW_MENU:
			RepaintThread.getInstance().resume();
			rootItem.removeChild(captureButton);
			// Null-checked because the constructor enters this mode before any taker exists.
			if (snapshotTaker != null)
				snapshotTaker.setVisible(false);
			break;
		}
		
		} catch (Throwable e) {
			e.printStackTrace();					
			Log.info("CameraScreen.setMode()", e.getMessage());
		}
	}

	/**
	 * Shared end point of the comment form: non-empty text is stored and sent the way
	 * onSendClicked sends, GPS warning included; empty or null text closes dialogs and returns to
	 * the photo. This screen is shown again afterwards unless an exception is thrown.
	 */
	private void onTextInputComplete(String text) {

		try {
			if (text != null && text.length() > 0) {
				this.comment = text;
				if (listener.mon == null || !listener.mon.isActive()) {
					
					
					hideAll();
					showMessage("Warning", "Your GPS signal is low or not available at all, your posted picture will not have an authentic location and will be attached to a default position.");
				} else {
					this.sendPhoto();
					this.setMode(SHOW_CAMERA);
					hideAll();
				}
			} else {
				hideAll();
				this.setMode(SHOW_IMAGE);
			}
		
			ActionListener.show(this);
			
		} catch (Throwable e) {
			e.printStackTrace();			
			Log.info("CameraScreen.textInputComplete()", e.getMessage());
		}
	}
	/**
	 * Body of the capture thread started by handleCommand action 13.
	 */
	public void run() {
		try {
			takeSnapshot();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	

	public void handle(int action, int data) {
		try {
			switch (action) {
			case 5:
				// comment input submitted
				this.onTextInputComplete(this.inputButton.getText());
				break;
			

			}
		} catch (Throwable e) {
			e.printStackTrace();					
		}
	}
	
	/**
	 * Selections from mainMenu and commentMenu; each panel leads to the same action as its key in
	 * handleKey and its code in handleCommand.
	 */
	public void accept(Widget widget) {	
		
		if (widget == this.sendPanel) {
			onSendClicked();
		} else if (widget == this.commentPanel) {
			this.showCommentForm();
		} else if (widget == this.savePanel) {
			this.savePhotoOnly();
			this.setMode(SHOW_CAMERA);
			hideMessage();
		} else if (widget == this.skipPanel) {
			skipPending = true;
			showQuestion("Skip this photo", "Are you sure?", "Yes", "No");
			
		} else if (widget == this.commentColumn) {
			this.onTextInputComplete(this.inputButton.getText());
		}
	}

	public boolean handleCommand(Widget2 widget, int action) {
		
		// dialog confirmed
		if (action == 11) {
			
			// The skip flag is checked first because the same messageDialog also carries the GPS
			// warning; confirming skip enters SHOW_CAMERA, which discards the photo.
			if (skipPending) {
				
				skipPending = false;
				hideMessage();
				setMode(SHOW_CAMERA);
				ActionListener.show(this);
				
			}
			else if (messageDialog.containsChild(widget)) {
				sendPhoto();
			hideMessage();
			this.setMode(SHOW_CAMERA);
			} else 
			if (formField.containsChild(widget)) {
				this.onTextInputComplete(this.inputButton.getText());
			}
			
			
			return true;
		}
		// dialog cancelled
		if (action == 12) {
			
				// Cancelling either dialog returns to the photo; the action then falls into the
				// switch below, which has no case 12, and false is returned.
				skipPending = false;
				hideAll();
				this.setMode(SHOW_IMAGE);
		}
		
		try {
			switch (action) {
			
			// Shows this screen again in SHOW_IMAGE.
			case 1:
				
					setMode(SHOW_IMAGE);
					ActionListener.show(this);
				return true;
				
			case 6:
				
				this.goBack();
				return true;
			
				
			// The capture button is removed at once, before the thread reaches SHOW_PREPARING; the
			// capture runs on its own thread so this call returns immediately.
			case 13:
				
				rootItem.removeChild(captureButton);
				
				new Thread(this).start();
				return true;
			case 14:
				onSendClicked();
				
				return true;
			case 15: 
				this.showCommentForm();
				return true;
			
			case 16: 
				this.savePhotoOnly();
				this.setMode(SHOW_CAMERA);
				hideMessage();
				return true;
			case 17: 
				skipPending = true;
				showQuestion("Skip this photo", "Are you sure?", "Yes", "No");
				return false;

			}
		} catch (Throwable e) {
			e.printStackTrace();					
			Log.info("CameraScreen.widjetActionPerformed()", e.getMessage());
		}

		return false;
	}
	
	public void layoutAt(int w, int h) {
		super.layoutAt(w, h);
		
		
		Log.info("CameraScreen.", "sizeCanged()");
		
		// When this screen is shown and the camera is running, a size change is reported to the
		// controller.
		if (DisplayManager.getCurrent() == this) {
			if (this.snapshotTaker.isRunning()) {
				listener.showTripSelection();
			}
			
		}
		
	}
	
	/**
	 * Maps key presses to photo actions while no dialog is open.
	 */
	@Override
	public void handleKey(int keyCode) {
		
		try {
		
		if (isDialogShowing()) {
			super.handleKey(keyCode);
			return;
		}
		
		super.handleKey(keyCode);
		// The photo keys act only while a taken photo is shown.
		if (currentMode != SHOW_IMAGE) {
			return;
		}
		
		// Mapped actions 11 to 14 run send, comment, save and skip, the same order as the key
		// icons on the four menu panels; 6 is ignored.
		switch (KeyMapper.mapKeyToAction(keyCode)) {
		case 6:
			return;
		case 11:
			
			
			onSendClicked();
			return;
			
			
		case 12: 
			this.showCommentForm();
			return;
		
		case 13: 
			this.savePhotoOnly();
			this.setMode(SHOW_CAMERA);
			hideMessage();
			return;
		case 14: 
			skipPending = true;
			showQuestion("Skip this photo", "Are you sure?", "Yes", "No");
						
			return;
		}
		
		} catch (Throwable e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * Reuses messageDialog by replacing its text; nothing is shown when both title and text are
	 * null.
	 */
	private void showMessage(String title, String text) {
		
		if (text != null || title != null) {	
			messageDialog.updateText(title, text);
			rootItem.addChild(messageDialog);
		}
		
	}
	
	/**
	 * Rebuilds the same messageDialog with two buttons; the answer comes back through
	 * handleCommand as action 11 or 12.
	 */
	private void showQuestion(String title, String text, String button1, String button2) {
		
		if (text != null || title != null) {	
			messageDialog.setSelected(true);
			messageDialog.rebuild(title, text, button1, button2);
			
			rootItem.addChild(messageDialog);
		}
		
	}
	
	private void hideMessage() {
		
		rootItem.removeChild(this.messageDialog);
		
	}
	
	private void hideAll() {
			hideMessage();
			rootItem.removeChild(this.formField);
		
	}
	
	/**
	 * Either the messageDialog or the comment form counts; handleKey then leaves keys to the base
	 * class only.
	 */
	private boolean isDialogShowing() {
		if (rootItem.containsChild(this.messageDialog) || rootItem.containsChild(this.formField))
			return true;
		return false;
	}

	/**
	 * Re-applies the static mode under paintLock so returning to this screen rebuilds its widgets;
	 * in SHOW_CAMERA this also re-arms the one-off paint.
	 */
	public void onShow() {
		
		synchronized(paintLock) {
			super.onShow();
			setMode(currentMode);
		}
		
		
	}

	/**
	 * Swaps the GPS indicator to the ok image; onGpsLow swaps it back, and the icon starts on the
	 * low one.
	 */
	public void onGpsOk() {
		gpsIcon.setImage(ImageCache.loadImage("/gps_ok.png", true));
	}

	public void onGpsLow() {
		gpsIcon.setImage(ImageCache.loadImage("/gps_low.png", true));
	}
}
