/*
 * Builds a fullscreen about page: a logo image, a centered "About" title, a scrollable body text
 * read from /about.txt with the app and build versions appended, a scroll bar tied to that text
 * panel, and an OK button at the bottom. The constructor adds each item to rootItem in drawing
 * order and sets ready only at the end, and handleCommand then reacts to key 5 alone.
 */
package unnamed;

public final class AboutScreen extends BaseScreen implements KeyHandler {
    private ScrollText textPanel;
    private ButtonItem okButton;
    private ActionListener host;
    private ImageOverlay logo;
    private TextStyle titleStyle = new TextStyle(64, 16, 1, -1, 1, 1);
    private TextStyle bodyStyle = new TextStyle(64, 0, 1, 268435440, 0, 1);
    private final IntXY origin = new IntXY();
    private IntXY layout = new IntXY();

    public AboutScreen(ActionListener host) {
        this.titleStyle.fontType = 1;
        this.bodyStyle.fontType = 1;
        this.setFullscreen(true);
        this.host = host;

        try {
            this.logo = new ImageOverlay(this, ImageCache.getImage("/main.png"), this.origin);
            this.rootItem.addChild(this.logo);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String text = new String(Threads.readResource("/about.txt"));
        // The build number drops the first four characters of Build-Version; for MIDlet-Version
        // "1.2" and Build-Version "abcd123" the text ends with "v.1.2 b.123".
        text = text + "\n\nv." + DisplayManager.getMidlet().getAppProperty("MIDlet-Version") + " b." + DisplayManager.getMidlet().getAppProperty("Build-Version").substring(4);
        int titleWidth = this.titleStyle.font.stringWidth("About");
        // Centers the title horizontally: on a 240-wide screen with a 50-pixel title, x = 120 - 25
        // = 95.
        this.layout.set(this.getWidth() / 2 - titleWidth / 2, 43);
        TextLabel titleLabel = new TextLabel(this, "About", this.titleStyle, this.layout);
        this.rootItem.addChild(titleLabel);
        this.layout.set(220, 200);
        TextField textField = new TextField(this, text, this.bodyStyle, this.origin, this.layout, 2);
        this.textPanel = new ScrollText(this, textField, this.layout);
        this.layout.set(10, 80);
        this.textPanel.setPosition(this.layout);
        this.rootItem.addChild(this.textPanel);
        FilledRoundRect track = new FilledRoundRect(this, -4144960, -13619152, this.origin, this.origin);
        FilledRoundRect thumb = new FilledRoundRect(this, -2039584, -10461088, this.origin, this.origin);
        SplitLayout scrollBar = new SplitLayout(this, track, thumb, this.textPanel, 0);
        this.rootItem.addChild(scrollBar);
        TextStyle softKeyStyle = new TextStyle(64, 0, 0, -16777216, 0, 1);
        this.okButton = new ButtonItem(this, -16715776, true, "OK", softKeyStyle, this.origin, 6, 5, this);
        // Bounds x and y serve as the button's width and height: on a 240x320 screen with bounds
        // (60, 30) the button lands at (90, 290), centered and flush with the bottom edge.
        this.layout.set(this.getWidth() / 2 - this.okButton.getBounds().x / 2, this.getHeight() - this.okButton.getBounds().y);
        this.okButton.setPosition(this.layout);
        this.rootItem.addChild(this.okButton);
        this.ready = true;
    }

    public final boolean handleCommand(Widget2 source, int key) {
        switch(key) {
        // Key 5 returns to Settings, the only screen that opens this one.
        case 5:
            ActionListener.show(this.host.getSettingsScreen());
            return true;
        default:
            return false;
        }
    }
}
