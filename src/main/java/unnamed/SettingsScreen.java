/*
 * Builds and runs a settings menu. The constructor lays out a background, a centred title, three
 * yes/no confirmation dialogs and a menu panel of ten buttons. setCurrent records the screen to
 * return to and chooses which buttons the panel shows. Button presses arrive in accept and mapped
 * keys in handleKey, and both run the same actions; while any dialog is attached to rootItem,
 * accept ignores presses and handleKey passes keys only to the base class. handleCommand carries
 * out or dismisses a dialog's choice, and run shows the license screen on its own thread.
 */
package unnamed;

public final class SettingsScreen extends BaseScreen implements WidgetListener, KeyHandler, Runnable {

    /**
     * Used only for the "Settings" title; its font also gives the label width used for centring.
     */
    private TextStyle settingsStyle = new TextStyle(64, 16, 1, -1, 1, 1);
    private MenuButton backButton, aboutButton, soundButton, profileButton, gpsButton, licenseButton, signOutButton, 
            cancelServiceButton, productsButton, exitButton;
    private ImageOverlay background;
    private TextLabel titleLabel;
    /**
     * Screen shown again by the Back button or key; setCurrent fills it, and while it is null
     * going back does nothing.
     */
    public BaseScreen current = null;
    private ActionListener midlet;
    private MessageDialog exitDialog, signOutDialog, cancelServiceDialog;
    private MenuPanel buttonMenu;
    /**
     * Shared by the background and the menu marker as their position.
     */
    private final IntXY origin = new IntXY();
    /**
     * One scratch point reset before each use, for positions and sizes alike; every button is
     * built right after it is set to 220 by 180.
     */
    private IntXY menuLayout = new IntXY();
    /**
     * Starts false to match the initial "Activated" GPS label; the button and key paths both flip
     * it together with the label and the tracking call.
     */
    private boolean gpsPaused = false;

    /**
     * Creates settings screen.
     *
     * @param midlet     midlet object
     */
    public SettingsScreen(ActionListener midlet) throws Throwable {
        setFullscreen(true);
        this.midlet = midlet;
        background = new ImageOverlay(
                this,
                ImageCache.loadImage("/main.png", true),
                this.origin);
        rootItem.addChild(background);
        // One settings object is shared by all three dialogs, so they share fonts and area.
        MapSettings settings = new MapSettings();
        settings.primaryStyle.setFontSize(16);
        settings.secondaryStyle.setFontSize(0);
        settings.area.origin.set(40, 80);
        settings.area.corner.set(200, 190);
        exitDialog = new MessageDialog(this, settings, "Exit", "Are you sure you want to exit reLive?",
                "Yes", "No", this);
        signOutDialog = new MessageDialog(this, settings, "Sign Out", "Are you sure you want to sign out?",
                "Yes", "No", this);
        cancelServiceDialog = new MessageDialog(this, settings, "Cancel Service", "Are you sure you want to cancel your subscription ?",
                "Yes", "No", this);
        // add label
        int labelWidth = this.settingsStyle.font.stringWidth("Settings"); 
        // Centres the title: with a 240-pixel-wide screen and an 80-pixel label the x position is
        // 120 - 40 = 80.
        menuLayout.set(getWidth() / 2 - labelWidth / 2, 36);
        titleLabel = new TextLabel(this, "Settings", settingsStyle, menuLayout);
        rootItem.addChild(titleLabel);
        menuLayout.set(225, 240);
        buttonMenu = new MenuPanel(this, menuLayout);
        buttonMenu.onSelect = this;
        // setCurrent sets the panel position again, to one of two values depending on the previous
        // screen.
        menuLayout.set(40, 80);
        buttonMenu.setPosition(menuLayout);
        menuLayout.set(180, 20);
        buttonMenu.setMarker(new FilledRoundRect(this, -16711936, origin, menuLayout,
                new IntXY(9, 9)));
        rootItem.addChild(buttonMenu);
 
        // Buttons are added in key-image order from key_1 to key_0, which stays the menu order
        // until setCurrent rebuilds it.
        menuLayout.set(220, 180);
        backButton = new MenuButton(
                this, "Back",
                null, midlet.textStyle,
                ImageCache.getImage("/key_1.png"), menuLayout);
        buttonMenu.addItem(backButton);
        aboutButton = new MenuButton(
                this, "About",
                null, midlet.textStyle, ImageCache.getImage("/key_2.png"), menuLayout);
        buttonMenu.addItem(aboutButton);
        soundButton = new MenuButton(
                    this, midlet.soundEnabled ? "Sound : On" : "Sound : Off",
                    null, midlet.textStyle, ImageCache.getImage("/key_3.png"), menuLayout);
        buttonMenu.addItem(soundButton);
        licenseButton = new MenuButton(
                this, "User license agreement", 
                null, midlet.textStyle, ImageCache.getImage("/key_4.png"), menuLayout);
        buttonMenu.addItem(licenseButton);
        gpsButton = new MenuButton(
                this, "GPS : Activated.\nTrack your position \"On\"", 
                null, midlet.textStyle, ImageCache.getImage("/key_5.png"), menuLayout);
        buttonMenu.addItem(gpsButton);
        profileButton = new MenuButton(
            this, "Edit my profile", 
            null, midlet.textStyle, 
            ImageCache.getImage("/key_6.png"), menuLayout);
        buttonMenu.addItem(profileButton);
        signOutButton = new MenuButton(
            this, "Sign out", 
            null, midlet.textStyle, 
            ImageCache.getImage("/key_7.png"), menuLayout);
        buttonMenu.addItem(signOutButton);
        cancelServiceButton = new MenuButton(
            this, "Cancel Service", 
            null, midlet.textStyle, 
            ImageCache.getImage("/key_8.png"), menuLayout);
        buttonMenu.addItem(cancelServiceButton);
        
        productsButton = new MenuButton(
                this, "More products",
                null, midlet.textStyle, ImageCache.getImage("/key_9.png"), menuLayout);
        buttonMenu.addItem(productsButton);
        exitButton = new MenuButton(
                this, "Exit", 
                null, midlet.textStyle, 
                ImageCache.getImage("/key_0.png"), menuLayout);
        buttonMenu.addItem(exitButton);
    }

    /**
     * Sets current screen, and adjust buttons label.
     * 
     * @param screen current screen
     */
    public final void setCurrent(BaseScreen screen) {
        this.current = screen;
        // The panel is cleared and refilled on every call so items are not added twice; from the
        // sign-in screen only six buttons appear, without GPS, profile, sign-out and
        // cancel-service, and either way the selection starts on Back.
        if (screen instanceof SignInScreen) {
            menuLayout.set(40, 80);
            buttonMenu.setPosition(menuLayout);
            buttonMenu.clear();
            buttonMenu.addItem(backButton);
            buttonMenu.addItem(aboutButton);
            buttonMenu.addItem(soundButton);
            buttonMenu.addItem(licenseButton);
            buttonMenu.addItem(productsButton);
            buttonMenu.addItem(exitButton);
            buttonMenu.select(backButton);
        } else {
            menuLayout.set(20, 55);
            buttonMenu.setPosition(menuLayout);
            buttonMenu.clear();
            buttonMenu.addItem(backButton);
            buttonMenu.addItem(aboutButton);
            buttonMenu.addItem(soundButton);
            buttonMenu.addItem(licenseButton);
            buttonMenu.addItem(gpsButton);
            buttonMenu.addItem(profileButton);
            buttonMenu.addItem(signOutButton);
            buttonMenu.addItem(cancelServiceButton);
            buttonMenu.addItem(productsButton);
            buttonMenu.addItem(exitButton);
            buttonMenu.select(backButton);
        }
    }

    /**
     * Goes back to the previous screen.
     */
    private void goBack() {
        if (current != null && current instanceof BaseScreen) {
            ActionListener.show(current);
        }
    }

    /**
     * Handles pushed button.
     *
     * @param o the object that received an event
     */
    public final void accept(Widget o) {
        // While a confirmation dialog is attached, menu presses are dropped; only hideDialogs
        // detaches the dialogs.
        if (rootItem.containsChild(exitDialog) ||
                rootItem.containsChild(signOutDialog) ||
                rootItem.containsChild(cancelServiceDialog)) {
            return;
        }
        if (o == backButton) {
            try {
                this.goBack();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (o == aboutButton) {
            try {
                ActionListener.show(new AboutScreen(midlet));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (o == soundButton) {
            // The label is refreshed from midlet.soundEnabled after the toggle, so the text follows
            // the stored state rather than the local guess.
            midlet.setSoundEnabled(!midlet.soundEnabled);
            soundButton.setText(midlet.soundEnabled ?
                    "Sound : On" : "Sound : Off");
        } else if (o == licenseButton) {
            // The wait screen is shown first, then run builds the license screen on a new thread.
            midlet.showWait("Loading", "Loading user license agreement information...");
            new Thread(this).start();
        } else if (o == gpsButton) {
            // gpsPaused is the only record here of which way the next press goes, so label,
            // tracking call and flag must change together.
            if (!gpsPaused) {
                gpsButton.setText("GPS : Paused.\nTrack your position \"Off\".");
                midlet.pauseTracking();
                gpsPaused = true;
            } else {
                gpsButton.setText("GPS : Activated.\nTrack your position \"On\"");
                midlet.resumeTracking();
                gpsPaused= false;
            }
        } else if (o == profileButton) {
                midlet.showRegistration();
        } else if (o == signOutButton) {
            // Attaching the dialog to rootItem makes accept ignore presses and handleKey send keys
            // only to the base class until hideDialogs removes it.
            signOutDialog.setSelected(true);
            rootItem.addChild(signOutDialog);
        } else if (o == cancelServiceButton) {
            cancelServiceDialog.setSelected(true);
            rootItem.addChild(cancelServiceDialog);
        } else if (o == productsButton) {
            ActionListener.openBrowser();
        } else if (o == exitButton) {
            exitDialog.setSelected(true);
            rootItem.addChild(exitDialog);
        }
    }

    /**
     * Handles the dialogs' choices.
     *
     * @param source  the element that received the command
     * @param command the dialog command code
     * @return true if the command was handled, false otherwise
     */
    public final boolean handleCommand(Widget2 source, int command) {
        // Command 11 runs the confirmed action of whichever dialog contains the source widget and
        // 12 hides all dialogs; any other code is reported unhandled with false.
        if (command == 11) {
            if (exitDialog.containsChild(source)) {
                DisplayManager.exit();
            } else if (signOutDialog.containsChild(source)) {
                // Sign-out logs out, shows the account error screen, then detaches the dialogs.
                midlet.logout();
                midlet.showAccountError();
                this.hideDialogs();
            } else if (cancelServiceDialog.containsChild(source)) {
                midlet.cancelService();
            }
            return true;
        } else if (command == 12) {
            hideDialogs();
            return true;
        }
        return false;
    }

    public final void handleKey(int keyCode) {
        try {
            // With a dialog open the key reaches only the base class, so the mapped shortcuts
            // below cannot open a second dialog.
            if (rootItem.containsChild(exitDialog ) ||
                    rootItem.containsChild(signOutDialog) ||
                    rootItem.containsChild(cancelServiceDialog)) {
                super.handleKey(keyCode);
                return;
            }
            super.handleKey(keyCode);
            // mapped actions trigger the same operations as the menu buttons
            switch (KeyMapper.mapKeyToAction(keyCode)) {
                // Action 10 opens the exit dialog rather than exiting; 11 to 18 repeat the Back,
                // About, Sound, License, GPS, Profile, Sign out and Cancel Service button actions,
                // and More products has no key action.
                case 10:
                    exitDialog.setSelected(true);
                    rootItem.addChild(exitDialog);
                    break;
                case 11:
                    this.goBack();
                    break;
                case 12:
                    try {
                        ActionListener.show(new AboutScreen(midlet));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                case 13:
                    midlet.setSoundEnabled(!midlet.soundEnabled);
                    soundButton.setText(midlet.soundEnabled ?
                            "Sound : On" : "Sound : Off");
                    break;
                case 14:
                    midlet.showWait("Loading", "Loading user license agreement information...");
                    new Thread(this).start();
                    break;
                case 15:
                    if (gpsPaused == false) {
                        gpsButton.setText("GPS : Paused.\nTrack your position \"Off\".");
                        midlet.pauseTracking();
                        gpsPaused = true;
                    } else {
                        gpsButton.setText("GPS : Activated.\nTrack your position \"On\"");
                        midlet.resumeTracking();
                        gpsPaused = false;
                    }
                    break;
                case 16:
                    midlet.showRegistration();
                    break;
                case 17:
                    signOutDialog.setSelected(true);
                    rootItem.addChild(signOutDialog);
                    break;
                case 18:
                    cancelServiceDialog.setSelected(true);
                    rootItem.addChild(cancelServiceDialog);
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void hideDialogs() {
        // Removes all three dialogs whichever one is showing, which lifts the input block in
        // accept and handleKey.
        rootItem.removeChild(exitDialog);
        rootItem.removeChild(signOutDialog);
        rootItem.removeChild(cancelServiceDialog);
    }

    public final void run() {
        // Runs on the thread started for the license action; the license screen gets this screen
        // and the main background image.
        ActionListener.show(
                new LicenseScreen(this, ImageCache.getImage("/main.png")));
    }
}
