/*
 * Builds a message box from a headline, an optional body text and up to two button labels, laying
 * out every piece inside the MapSettings area. updateText, setConfig, rebuild and setStyle all
 * lead into build, which clears all children and recreates them in paint order: backdrop, frame,
 * title, buttons, then the scrolling body and its scroll bar. Key presses go to the children
 * first, unconsumed ones are turned into listener notifications, and every key is reported as
 * consumed. Selection is kept under a private lock for the Toggleable contract.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MessageDialog extends Composite implements Toggleable {

    /**
     * Edge inset in pixels for title, buttons and body: 0 for the Exit and Sign Out headlines,
     * otherwise config.mode.
     */
    private int padding = 1;
    private ShadowPanel backdrop;
    public TextLabel titleLabel;
    private ScrollText bodyText;
    private ButtonItem primaryButton;
    private ButtonItem secondaryButton;
    private TiledFrame frame;
    /**
     * Handed to every button and registered as a listener; null when built without a style.
     */
    private KeyHandler theme = null;

    private Object lock = new Object();
    /**
     * Scratch IntXY reused in build for each position and size in turn, so its value matters only
     * at the call it feeds.
     */
    private IntXY screenBounds = new IntXY();
    private final IntXY innerBounds = new IntXY();
    /**
     * Number of non-empty button labels from the latest build, from 0 to 2; with 0, handleKeyPress
     * sends no notifications.
     */
    private int buttonCount = 0;
    /**
     * The last texts and labels, kept so that a config or style change can rebuild the same
     * content.
     */
    private String headline;
    private String subtitle;
    private String primaryLabel;
    private String secondaryLabel;
    private MapSettings config;
    private boolean selected;

    public MessageDialog(BaseScreen screen, MapSettings config, String headline, String subtitle, String primaryLabel, String secondaryLabel) {
        super(screen);
        this.headline = headline;
        this.subtitle = subtitle;
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = secondaryLabel;
        this.build(screen, config, headline, subtitle, primaryLabel, secondaryLabel);
    }

    /**
     * The style is registered as a listener and stored before build, because build hands it to the
     * buttons.
     */
    public MessageDialog(BaseScreen screen, MapSettings config, String headline, String subtitle, String primaryLabel, String secondaryLabel, KeyHandler style) {
        super(screen);
        if (style != null) {
            this.addListener(style);
        }
        this.theme = style;
        this.headline = headline;
        this.subtitle = subtitle;
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = secondaryLabel;
        this.build(screen, config, headline, subtitle, primaryLabel, secondaryLabel);
    }

    /**
     * Rebuilds with the new texts and the stored labels and config.
     */
    public final void updateText(String headline, String subtitle) {
        this.headline = headline;
        this.subtitle = subtitle;
        this.build(this.screen, this.config, headline, subtitle, this.primaryLabel, this.secondaryLabel);
    }

    /**
     * build stores the new config, so later rebuilds use it.
     */
    public final void setConfig(MapSettings config) {
        this.build(this.screen, config, this.headline, this.subtitle, this.primaryLabel, this.secondaryLabel);
    }

    @Override
    public final void paint(Graphics g, int px, int py) {
        super.paint(g, px, py);
    }

    /**
     * The new labels are used for this build only and are not stored, so a later updateText,
     * setConfig or setStyle brings back the labels given at construction.
     */
    public final void rebuild(String headline, String subtitle, String primaryLabel, String secondaryLabel) {
        this.build(this.screen, this.config, headline, subtitle, primaryLabel, secondaryLabel);
    }

    private void build(final BaseScreen screen, MapSettings config, String headline, String subtitle, String primaryLabel, String secondaryLabel) {
        if ((headline.equals("Exit")) || (headline.equals("Sign Out"))) {
            this.padding = 0;
        } else {
            this.padding = config.mode;
        }

        this.config = config;
        this.updateBounds();
        this.clearChildren();
        // The dialog's origin is the config area's origin; every child position below is relative
        // to it.
        this.screenBounds.set(config.area.origin.x, config.area.origin.y);
        this.setPosition(this.screenBounds);
        // The backdrop is added first, so it has the lowest priority and paints beneath everything
        // else.
        this.backdrop = new ShadowPanel(screen);
        this.addChild(this.backdrop);
        // The frame is sized to the whole config area.
        this.screenBounds.set(config.area.getWidth(), config.area.getHeight());

        this.frame = new TiledFrame(screen, ImageCache.getImage("/message_frame.png"), 15197092, this.screenBounds);

        this.frame.setPosition(this.innerBounds);
        this.addChild(this.frame);
        int posX = 0;
        int posY = 0;
        IntXY textArea = new IntXY();
        int nextY;
        if (!((headline == null) || (headline.length() <= 0))) {
            // Centres the headline at half the area width minus half the text width. Example:
            // width 200 and text width 80 give x 60. y sits two paddings plus 2 from the top.
            posX = config.area.getWidth() / 2 - TextRenderer.stringWidth(headline, config.primaryStyle) / 2;
            posY = this.padding * 2 + 2;
            this.titleLabel = new TextLabel(screen, headline, config.primaryStyle, this.screenBounds);
            this.screenBounds.set(posX, posY);
            this.titleLabel.setPosition(this.screenBounds);
            this.addChild(this.titleLabel);
            // The body starts 5 pixels below the title. The body area loses the title height plus
            // 30 pixels in height, and two paddings plus 5 in width.
            nextY = this.padding * 2 + 2 + this.titleLabel.getBounds().y + 5;
            textArea.set(config.area.getWidth() - this.padding * 2 - 5, config.area.getHeight() - this.titleLabel.getBounds().y - 30);
        } else {
            nextY = this.padding * 2 + 2;
            textArea.set(config.area.getWidth() - this.padding * 2 - 5, config.area.getHeight() - 30);
        }

        this.buttonCount = 0;
        if ((primaryLabel != null) && (primaryLabel.length() > 0)) {
            ++this.buttonCount;
        }

        if ((secondaryLabel != null) && (secondaryLabel.length() > 0)) {
            ++this.buttonCount;
        }

        if (this.buttonCount > 0) {
            if (this.buttonCount == 1) {
                // A single button is centred at the bottom
                this.primaryButton = new ButtonItem(screen, -16715776, true, primaryLabel != null && primaryLabel.length() > 0 ? primaryLabel : secondaryLabel, config.tertiaryStyle, this.innerBounds, 6, 11, this.theme);
                // x is half the width minus half the button width; y is the area height minus the
                // button height minus padding.
                this.screenBounds.set(config.area.getWidth() / 2 - this.primaryButton.getBounds().x / 2, config.area.getHeight() - this.primaryButton.getBounds().y - this.padding);
                this.primaryButton.setPosition(this.screenBounds);
                this.addChild(this.primaryButton);
            } else {
                // With two buttons, the primary sits bottom-left and the secondary bottom-right,
                // each inset by padding. The first number given to each button (6, 30, 31) matches
                // a key code that handleKeyPress maps to a notification.
                this.primaryButton = new ButtonItem(screen, -16715776, true, primaryLabel, config.tertiaryStyle, this.innerBounds, 30, 11, this.theme);
                this.screenBounds.set(this.padding, config.area.getHeight() - this.primaryButton.getBounds().y - this.padding);
                this.primaryButton.setPosition(this.screenBounds);
                this.addChild(this.primaryButton);
                this.secondaryButton = new ButtonItem(screen, -16715776, true, secondaryLabel, config.tertiaryStyle, this.innerBounds, 31, 12, this.theme);
                this.screenBounds.set(config.area.getWidth() - this.secondaryButton.getBounds().x - this.padding, config.area.getHeight() - this.secondaryButton.getBounds().y - this.padding);
                this.secondaryButton.setPosition(this.screenBounds);
                this.addChild(this.secondaryButton);
            }
        }


        if ((subtitle != null) && (subtitle.length() > 0)) {
            // The text field is laid out textArea.x wide with a height of 300, then wrapped in a
            // scrolling view sized to textArea.
            this.screenBounds.set(textArea.x, 300);
            TextField text = new TextField(screen, subtitle, config.secondaryStyle, this.innerBounds, this.screenBounds, 2);
            this.bodyText = new ScrollText(screen, text, textArea);
            // Short text is centred vertically
            if (text.getBounds().y < textArea.y)
                nextY = config.area.getHeight() / 2 - text.getBounds().y / 2;
            // Example of the centring above: an area height of 160 and a text height of 40 give y
            // 60. The body's x is padding plus 2.
            int px = this.padding + 2;
            this.screenBounds.set(px, nextY);
            this.bodyText.setPosition(this.screenBounds);
            this.addChild(this.bodyText);
            FilledRoundRect track = new FilledRoundRect(screen, -4144960, -13619152, this.innerBounds, this.innerBounds);
            FilledRoundRect thumb = new FilledRoundRect(screen, -2039584, -10461088, this.innerBounds, this.innerBounds);
            // A scroll bar made of a track and a thumb rectangle, tied to the body view; it is
            // added after the body so it paints on top.
            SplitLayout scrollBar = new SplitLayout(screen, track, thumb, this.bodyText, 0);
            this.addChild(scrollBar);
        }
    }

    /**
     * Children get the key first. If none consumes it and buttons exist, keys 6 and 30 notify 0
     * and key 31 notifies 1. Always returns true, so a parent composite offers the key to no lower
     * child.
     */
    public final boolean handleKeyPress(int keyCode) {
        if (!super.handleKeyPress(keyCode) && this.buttonCount > 0) {
            switch (keyCode) {
                case 6:
                case 30:
                    this.notifyListeners(0);
                    break;
                case 31:
                    this.notifyListeners(1);
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
    }

    /**
     * Registers and stores the style, then rebuilds so the new buttons receive it.
     */
    public final void setStyle(KeyHandler style) {
        this.addListener(style);
        this.theme = style;
        this.build(this.screen, this.config, this.headline, this.subtitle, this.primaryLabel, this.secondaryLabel);
    }

    /**
     * Selection state is guarded by lock so it can be read and written from different threads.
     */
    public final void setSelected(boolean selected) {
        synchronized (this.lock) {
            this.selected = selected;
        }
    }

    public final boolean isSelected() {
        synchronized (this.lock) {
            return this.selected;
        }
    }

    public final void setLocked(boolean flag) {
        synchronized (this.lock) {

        }
    }

}
