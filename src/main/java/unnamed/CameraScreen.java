package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// photo share feature UI

public final class CameraScreen extends BaseScreen implements InputListener, SelectionListener, Runnable, WidgetListener {

	/**
	 * Static, so the mode survives across instances and onShow re-applies it; starts in the menu
	 * state (3).
	 */
	private static int currentMode = 3;
	private AppController listener;

	/**
	 * Static flag that lets the camera state paint exactly once, then stays false until
	 * setMode(SHOW_CAMERA) sets it again.
	 */
	private static boolean paintEnabled = true;
	
	private int previewX;
	private int previewY;
	private int previewWidth;
	private int previewHeight;

	private TextStyle whiteStyle;
	
	private Image previewImage;
	private Label commentLabel;
	private TextInput commentField;
	private MessageDialog messageDialog;
	private FormDialog formField;
	private InputButton inputButton;
	private InputTheme theme;
	
	private Column commentColumn;
	private MenuList mainMenu, commentMenu;

	private MenuPanel sendPanel;
	private MenuPanel commentPanel;
	private MenuPanel savePanel;
	private MenuPanel skipPanel;
	
	private Button captureButton;
	private ImageView key1Icon, key2Icon, key3Icon, key4Icon;
	private Label sendLabel, saveLabel, commentLabelItem, skipLabel;
	private ImageView gpsIcon;
	
	private TextBlock sendDescription, saveDescription, commentDescription, skipDescription;
	private SnapshotTaker snapshotTaker;
	
	private ImageView photoView;
	private ImageView frameView;
	
	private Label preparingLabel;
	
	private byte[] photoBytes = null;
	
	private String comment;
	
	private PhotoFrame frameStyle = null;
	
	private AlertScreen cameraError;
	

	private ImageView mainIcon;
	private Button backButton;
	/**
	 * Shared scratch points; pos is reused for every layout call below, so each widget must take
	 * its position before pos is overwritten.
	 */
	private final Point screenBounds0, pos;
	private TextStyle highlightStyle;
	private BoxStyle dialogStyle,dialogStyle2;
	private TextStyle borderStyle;
	private TextStyle outlineStyle;
	
	/**
	 * Guards paint against onShow re-running setMode while a frame is being drawn.
	 */
	private Object paintLock;
	
	/**
	 * Set before the skip question is shown so the shared messageDialog's confirm action means
	 * "skip" rather than "send".
	 */
	private boolean skipPending = false;
	
	private Point dialogSize;
	private TextStyle normalStyle;
	
	private static final int SHOW_CAMERA = 0;
	private static final int SHOW_IMAGE = 1;
	private static final int SHOW_PREPARING = 2;
	private static final int SHOW_MENU = 3;
	

	public CameraScreen(AppController listener0) throws Throwable {
		pos = new Point();
		screenBounds0 = new Point();
		dialogSize = new Point();
		
		paintLock = new Object();
		whiteStyle = new TextStyle(32, 0, 1, 0xFFFFFFFF, 0, 0);
		highlightStyle = new TextStyle(32, 0, 1, 0xFF000000, 0, 0);
		normalStyle = new TextStyle(32, 0, 1, 0xFF000000, 0, 0);
		
		outlineStyle = new TextStyle(64, 0, 0, 0xFFFFFFFF, 0, 0);
		borderStyle = new TextStyle(64, 8, 0, 0xFF000000, 0, 0);
		
		
		cropIcons(true);
		root.clipEnabled = false;
		this.listener = listener0;

		dialogStyle = new BoxStyle();
		dialogStyle2 = new BoxStyle();
		
		dialogStyle2.horizontal.set(0);
		dialogStyle2.vertical.set(8);
		dialogStyle2.bounds.position.set(30, 70);
		dialogStyle2.bounds.size.set(210, 210);
		
		messageDialog = new MessageDialog(this, dialogStyle2, "", "", "Ok", null,this);
		
			
		mainIcon = new ImageView(this, Resources.loadImage("/main.png", true), screenBounds0);
		root.addChild(mainIcon);
		pos.set(200, 5);
		gpsIcon = new ImageView(this, Resources.loadImage("/gps_low.png", true), pos);
		root.addChild(gpsIcon);		
		TextStyle back1 = new TextStyle(64, 0, 0, 0xFF000000, 0, 1);	
		backButton = new Button(this, 0xFF00F000, true, "Back", back1, screenBounds0, 31, 6, this);
		
		// Anchors the back button to the bottom-right corner; getBounds() is read as width and
		// height here.
		pos.set(getWidth() - backButton.getBounds().x, getHeight() - backButton.getBounds().y);
		backButton.setPosition(pos);
		root.addChild(backButton);

		
		pos.set(getWidth(), 200);
		mainMenu = new MenuList(this, pos);
		mainMenu.onSelect = this;
		mainMenu.circular = true;
		pos.set(getWidth(), 20);
		mainMenu.setBackground(new BackgroundBox(this, 0xff00ff00, screenBounds0, pos, new Point(9, 9)));
		pos.set(0, 200);
		
		mainMenu.setPosition(pos);
		
		preparingLabel = new Label(this, "Preparing photo...", whiteStyle, screenBounds0);
		
		// Centres the label, e.g. a 120x20 label on a 240x320 screen lands at (60, 150).
		pos.set (getWidth() / 2 - preparingLabel.getBounds().x / 2, getHeight() / 2 - preparingLabel.getBounds().y / 2);
		preparingLabel.setPosition(pos);
		
		captureButton = new Button(this, 0xFF00F000, true, " Click to take a picture ", highlightStyle, screenBounds0, 6, 13, this);

		
		key1Icon = new ImageView(this, Resources.getImage("/key_1.png"), screenBounds0);
		sendLabel = new Label(this, "Send", whiteStyle, screenBounds0);
		pos.set(220, 60);
		sendDescription =new TextBlock(this, outlineStyle, screenBounds0, 215, 0);
		sendDescription.setText("Save and send photo to trip album.");
		sendPanel = new MenuPanel(this, key1Icon, sendLabel, sendDescription);
		sendPanel.setStyles(whiteStyle, normalStyle, highlightStyle, borderStyle);
		
		key2Icon = new ImageView(this, Resources.getImage("/key_2.png"), screenBounds0);
		commentLabelItem = new Label(this, "Comment", whiteStyle, screenBounds0);
		pos.set(220, 60);
		commentDescription =new TextBlock(this, outlineStyle, screenBounds0, 215, 0);
		commentDescription.setText("Add a comment to this photo, save it and send to trip album.");
		commentPanel = new MenuPanel(this, key2Icon, commentLabelItem, commentDescription);
		commentPanel.setStyles(whiteStyle, normalStyle, highlightStyle, borderStyle);
		
		
		key3Icon = new ImageView(this, Resources.getImage("/key_3.png"), screenBounds0);
		saveLabel = new Label(this, "Save", whiteStyle, screenBounds0);
		pos.set(220, 60);
		saveDescription =new TextBlock(this, outlineStyle, screenBounds0, 215, 0);
		saveDescription.setText("Save photo to phone memory only.");
		savePanel = new MenuPanel(this, key3Icon, saveLabel, saveDescription);
		savePanel.setStyles(whiteStyle, normalStyle, highlightStyle, borderStyle);
		
		
		key4Icon = new ImageView(this, Resources.getImage("/key_4.png"), screenBounds0);
		skipLabel = new Label(this, "Skip", whiteStyle, screenBounds0);
		pos.set(220, 60);
		skipDescription =new TextBlock(this, outlineStyle, screenBounds0, 215, 0);
		skipDescription.setText("Skip this photo.");
		skipPanel = new MenuPanel(this, key4Icon, skipLabel, skipDescription);
		skipPanel.setStyles(whiteStyle, normalStyle, highlightStyle, borderStyle);
		
		mainMenu.addItem(sendPanel);
		mainMenu.addItem(commentPanel);
		mainMenu.addItem(savePanel);
		mainMenu.addItem(skipPanel);
		
		cameraError = new AlertScreen(
				"Camera not available",
				"Could not use the camera. Please check the camera lens cover, close other running applications and try again.",
				"OK", this, AppController.getFontProvider());

		theme = new InputTheme();
		theme.normalFont.set(32, 0, 1);
		theme.focusFont.set(32, 0, 1);
		theme.editFont.set(32, 0, 1);
		theme.maxWidth = 165;
		theme.setStyleMode(1);
		
		pos.set(170, 80);
		commentMenu = new MenuList(this, pos);
		commentMenu.onSelect = this;
		pos.set(3, 40);
		commentMenu.setPosition(pos);
		
		commentLabel = new Label(this, "Photo comment", normalStyle, screenBounds0);
		pos.set(155, 60);
		// Position set just above, (155, 60), is the input size passed to the field.
		commentField = new TextInput(this, "Example: 'Me and Claudia'", borderStyle, screenBounds0, pos, 0);
		inputButton = new InputButton(this, theme, 10);
		// One above the 98-character cut in savePhoto, so a full-length entry is still trimmed
		// there.
		inputButton.maxLength = 99;
		inputButton.setListener(this);
		pos.set(0, 0);
		commentColumn = new Column(this, commentLabel, inputButton, pos);
		commentColumn.addItem(commentField);
		commentMenu.addItem(commentColumn);
		commentMenu.select(commentColumn);
		
		pos.set(30, 80);
		dialogSize.set(210, 230);
		dialogStyle.bounds = new Bounds(pos, dialogSize);
		
		formField = new FormDialog(this,"Add comment to media", commentMenu, dialogStyle, "Ok", "Cancel", this);
		
		// Starts in the menu state without touching the camera; snapshotTaker is still null here
		// and the SHOW_MENU branch tolerates that.
		this.setMode(SHOW_MENU);
		
	}
	
	public void startCamera() throws Throwable {
		
		// The taker is created once and reused; if creation fails the method returns with the
		// camera off and snapshotTaker still null.
		if (this.snapshotTaker == null) 
			try {
				this.snapshotTaker = new SnapshotTaker((Canvas) Platform.getCanvas());
			} catch (Throwable e) {
				e.printStackTrace();					
				Log.log("CameraScreen create snapshot taker error:: ", e);
				return;
			}
			

		this.snapshotTaker.setVisible(true);
		this.snapshotTaker.start();
		this.layoutPreview();
	}
	

	/**
	 * Assumes startCamera has succeeded; with a null snapshotTaker this throws, which goBack
	 * catches.
	 */
	private void stopCamera() throws Throwable { 
		snapshotTaker.setVisible(false);
		snapshotTaker.stop();
	}

	private static void setPaintEnabled(boolean b) {
		paintEnabled = b;
	}

	public void paint(Graphics g) {
		synchronized(paintLock) {
			try {
			switch(currentMode) {
			
			case SHOW_CAMERA:


				// The camera draws its own preview, so the screen paints once and pauses the
				// repaint thread; repainting over the live preview would hide it.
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
				Log.log("CameraScreen.paint()", e.getMessage());
			}
	}
	}
		
	private void showCommentForm() {
		
		inputButton.setSelected(true);
		inputButton.setLocked(true);
		root.addChild(formField);
	}

	private void onSendClicked() {
		
		// Without an active tracker the photo is not sent yet; the warning dialog's confirm
		// (onWidgetAction, action 11) sends it later.
		if (listener.locationTracker == null || !listener.locationTracker.isActive()) {
			showMessage("Warning", "Your GPS signal is low or not available at all, your posted picture will not have an authentic location and will be attached to a default position.");
		} else {
			this.sendPhoto();
			this.setMode(SHOW_CAMERA);
			hideMessage();
		}
		
	}	

	
	private void layoutPreview() throws Throwable {
		this.previewWidth = this.snapshotTaker.getPreviewWidth();
		this.previewHeight = this.snapshotTaker.getPreviewHeight();
		// Centres the preview horizontally 40 px from the top; the capture button sits 5 px below
		// it.
		this.previewX = this.getWidth() / 2 - previewWidth / 2;
		this.previewY = 40;
		snapshotTaker.setPosition(previewX, previewY);
		
		pos.set(this.getWidth() / 2 - captureButton.getBounds().x / 2, previewY + previewHeight + 5);
		captureButton.setPosition(pos);
	}

	private void takeSnapshot() {
		try {		
			// Shows the "Preparing" label before the blocking capture; this runs on its own thread
			// started from onWidgetAction.
			this.setMode(SHOW_PREPARING);
			
			this.photoBytes =  snapshotTaker.capture();
				
			if (this.photoBytes != null) {
				try {	
					// The old preview is dropped and collected before decoding, since a full-size
					// photo and its scaled copy must fit in memory together.
					previewImage = null;
					System.gc();
					try {
						Image scaled = Image.createImage(photoBytes, 0, photoBytes.length);
						if (frameStyle == null) {
							// The frame orientation is picked from the first photo only and kept
							// for later shots.
							frameStyle = new PhotoFrame(scaled.getWidth() > scaled.getHeight());
						}
						System.gc();
						previewImage = ImageUtil.scale(scaled, frameStyle.width, frameStyle.height, 10);
					} catch (Throwable e) {
						e.printStackTrace();						
						Log.log("CameraScreen.takeSnapshot()", e.getMessage());
						previewImage = Resources.getImage("/image_placeholder.png");
					}
					
					// Reference comparison relies on getImage returning the same cached instance
					// as in the catch block; a placeholder is shown centred with no frame.
					if (previewImage == Resources.getImage("/image_placeholder.png")) {
						
						pos.set(this.getWidth() / 2 - previewImage.getWidth() / 2, 40);
						photoView = new ImageView(this, previewImage, pos);
						root.addChild(photoView);
					} else {
						
					
					// Places the photo inside the frame: offset horizontally by titleY and
					// vertically below the title strip.
					pos.set(frameStyle.originX + frameStyle.titleY, frameStyle.marginTop + frameStyle.titleHeight);
					photoView = new ImageView(this, previewImage, pos);
					
					pos.set(frameStyle.originX, frameStyle.marginTop);
					frameView = new ImageView(this, frameStyle.frameImage, pos);
					
					root.addChild(photoView);
					root.addChild(frameView);
					}
				
					this.setMode(SHOW_IMAGE);

				} catch (Throwable e) {
					e.printStackTrace();					
					Log.log("CameraScreen.takeSnapshot()-2", e.getMessage());
				}
			} else {
				// A null capture means the camera gave nothing; the error screen is shown over a
				// re-armed camera.
				this.setMode(SHOW_CAMERA);
				listener.showScreen(this.cameraError);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();	
			
			this.setMode(SHOW_CAMERA);
			Log.log("CameraScreen.takeSnapshot()-3    ," , e.getMessage());
		}
		
	}
	
	private void sendPhoto() {

		// Fields are cleared before the hand-off so a second send on the same screen has no photo
		// bytes to resend.
		byte[] bytes = this.photoBytes;
		this.photoBytes = null;
		this.previewImage = null;
		this.savePhoto(bytes, this.comment);
		this.comment = null;
	}	

	private void savePhoto(final byte[] bytes, final String comment) {
		
		// Comments are cut to 98 characters, e.g. a 120-character text keeps only its first 98.
		final String trimmed = comment != null && comment.length() > 98 ? comment.substring(0, 98) : comment;
		listener.savePhoto(bytes, trimmed);
		
	}
	


	private void savePhotoOnly() {
		
		byte[] bytes = this.photoBytes;
		this.photoBytes = null;
		this.previewImage = null;
		listener.savePhotoOnly(bytes);			
		this.comment = null;
	}

	private void goBack() {
		
		try {	
			// Resumes repainting paused by the camera paint before leaving the screen.
			RepaintThread.getInstance().resume();
			listener.onPhotoStateChanged();
			stopCamera();
			photoBytes = null;
			previewImage = null;
		} catch (Throwable e) {
			e.printStackTrace();					
			Log.log("CameraScreen.back()", e.getMessage());
		}
		
	}

	public void setMode(int mode) {
		
		currentMode = mode;

		try {
		switch (mode) {
		case SHOW_CAMERA:
			// Entering camera mode clears dialogs, the menu and the previous photo views so only
			// the preview and capture button remain.
			hideAll();
			root.removeChild(preparingLabel);
			root.removeChild(mainMenu);
			root.removeChild(photoView);
			root.removeChild(frameView);
			previewImage = null;
			
			photoBytes = null;
			photoView = null;
			frameView = null;
			Log.log("Camera init", "t: " + Runtime.getRuntime().totalMemory() + " f: " + Runtime.getRuntime().freeMemory());

			this.snapshotTaker.setEnabled(true);
			this.snapshotTaker.setActive(true);
			this.snapshotTaker.setVisible(true);
			// Camera enable calls are repeated once if the taker did not report running.
			if (!snapshotTaker.isRunning()) {
				// second attempt before giving up on the camera
				snapshotTaker.setEnabled(true);
				snapshotTaker.setActive(true);
				snapshotTaker.setVisible(true);
			}
			
			if (!snapshotTaker.isRunning()) {
				cameraError = new AlertScreen(
						"Camera not available",
						"Could not use the camera. Please check the camera lens cover, close other running applications and try again.",
						"OK", listener.getCurrentScreen(), AppController.getFontProvider());
				// On failure the mode falls back to the menu before the error screen is shown;
				// layout and the capture button still follow.
				this.setMode(SHOW_MENU);
				listener.showScreen(this.cameraError);
			} 
				this.layoutPreview();
						
			root.addChild(captureButton);
			
			

			// Re-arms the single paint of the camera state.
			setPaintEnabled(true);
			break;

		case SHOW_IMAGE:
			RepaintThread.getInstance().resume();
			root.removeChild(preparingLabel);
			// Removing then re-adding puts the menu on top; open dialogs are re-added afterwards
			// so they stay above it.
			if (root.containsChild(mainMenu))
				root.removeChild(mainMenu);
			
			root.addChild(mainMenu);
			if (root.containsChild(messageDialog)) {
				root.removeChild(messageDialog);
				root.addChild(messageDialog);
			}
			
			if (root.containsChild(formField)) {
				root.removeChild(formField);
				root.addChild(formField);
			}
			
			snapshotTaker.setVisible(false);
			break;
		case SHOW_PREPARING:
			RepaintThread.getInstance().resume();
			root.removeChild(captureButton);
			root.addChild(preparingLabel);

			snapshotTaker.setVisible(false);
			break;

			
		case SHOW_MENU:
			RepaintThread.getInstance().resume();
			root.removeChild(captureButton);
			if (snapshotTaker != null)
				snapshotTaker.setVisible(false);
			break;
		}
		
		} catch (Throwable e) {
			e.printStackTrace();					
			Log.log("CameraScreen.setMode()", e.getMessage());
		}
	}

	private void onTextInputComplete(String text) {

		try {
			// An empty or null comment cancels back to the photo menu without sending.
			if (text != null && text.length() > 0) {
				this.comment = text;
				if (listener.locationTracker == null || !listener.locationTracker.isActive()) {
					
					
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
		
			listener.showScreen(this);
			
		} catch (Throwable e) {
			e.printStackTrace();			
			Log.log("CameraScreen.textInputComplete()", e.getMessage());
		}
	}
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
			// Action 5 from the input button means the comment text was submitted.
			case 5:
				// comment input submitted
				this.onTextInputComplete(this.inputButton.getInput());
				break;
			

			}
		} catch (Throwable e) {
			e.printStackTrace();					
		}
	}
	
	public void accept(Widget widget0) {	
		
		if (widget0 == this.sendPanel) {
			onSendClicked();
		} else if (widget0 == this.commentPanel) {
			this.showCommentForm();
		} else if (widget0 == this.savePanel) {
			this.savePhotoOnly();
			this.setMode(SHOW_CAMERA);
			hideMessage();
		} else if (widget0 == this.skipPanel) {
			skipPending = true;
			showQuestion("Skip this photo", "Are you sure?", "Yes", "No");
			
		} else if (widget0 == this.commentColumn) {
			this.onTextInputComplete(this.inputButton.getInput());
		}
	}

	public boolean onWidgetAction(Widget2 widget, int action) {
		
		// dialog confirmed
		if (action == 11) {
			
			// skipPending is checked first because the same messageDialog also carries the GPS
			// warning, whose confirm sends the photo.
			if (skipPending) {
				
				skipPending = false;
				hideMessage();
				setMode(SHOW_CAMERA);
				listener.showScreen(this);
				
			}
			else if (messageDialog.containsChild(widget)) {
				sendPhoto();
			hideMessage();
			this.setMode(SHOW_CAMERA);
			} else 
			if (formField.containsChild(widget)) {
				this.onTextInputComplete(this.inputButton.getInput());
			}
			
			
			return true;
		}
		// dialog cancelled
		if (action == 12) {
			
				hideAll();
				this.setMode(SHOW_IMAGE);
		}
		
		try {
			switch (action) {
			
			case 1:
				
					setMode(SHOW_IMAGE);
					listener.showScreen(this);
				return true;
				
			case 6:
				
				this.goBack();
				return true;
			
				
			case 13:
				
				// The capture button is removed at once so a second press cannot start another
				// capture thread.
				root.removeChild(captureButton);
				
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
			Log.log("CameraScreen.widjetActionPerformed()", e.getMessage());
		}

		return false;
	}
	
	public void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);
		
		
		Log.log("CameraScreen.", "sizeCanged()");
		
		// When displayState is 1 and the camera is running, a size change is reported to the
		// controller.
		if (this.displayState == 1) {
			if (this.snapshotTaker.isRunning()) {
				listener.onPhotoStateChanged();
			}
			
		}
		
	}
	
	/**
	 * Maps key presses to photo actions while no dialog is open.
	 */
	@Override
	public void onKeyPressed(int keyCode) {
		
		try {
		
		// While a dialog is open keys go only to the widgets, so number keys cannot send, save or
		// skip behind it.
		if (isDialogShowing()) {
			super.onKeyPressed(keyCode);
			return;
		}
		
		super.onKeyPressed(keyCode);
		
		int cameraAction = KeyMapper.mapKeyToAction(keyCode);
		switch (cameraAction) {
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
	
	private void showMessage(String title, String text) {
		
		// A dialog is added only when there is some title or text to show.
		if (text != null || title != null) {	
			messageDialog.updateText(title, text);
			root.addChild(messageDialog);
		}
		
	}
	
	private void showQuestion(String title, String text, String but1, String but2) {
		
		if (text != null || title != null) {	
			messageDialog.setSelected(true);
			messageDialog.rebuild(title, text, but1, but2);
			
			root.addChild(messageDialog);
		}
		
	}
	
	private void hideMessage() {
		
		root.removeChild(this.messageDialog);
		
	}
	
	private void hideAll() {
			hideMessage();
			root.removeChild(this.formField);
		
	}
	
	private boolean isDialogShowing() {
		if (root.containsChild(this.messageDialog) || root.containsChild(this.formField))
			return true;
		return false;
	}

	public void onShow() {
		
		synchronized(paintLock) {
			super.onShow();
			// Re-applies the stored mode so the screen comes back in the state it was left in.
			setMode(currentMode);
		}
		
		
	}

	public void onGpsOk() {
		gpsIcon.setImage(Resources.loadImage("/gps_ok.png", true));
	}

	public void onGpsLow() {
		gpsIcon.setImage(Resources.loadImage("/gps_low.png", true));
	}
}
