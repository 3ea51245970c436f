package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen overlay sized to the screen when it is built; it does not resize later.
 */
public final class ShadowPanel extends Widget {
    // Stored width and height in pixels
    private int width;
    private int height;

    // Constructor
    public ShadowPanel(BaseScreen screen) {
        super(screen);
        // Initialize width and height from the screen
        this.width = screen.getWidth();
        this.height = screen.getHeight();
    }

    // Paint method to tile the shadow image across the panel
    public final void paint(Graphics g, int xOffset, int yOffset) {
        // Tile the image across the entire panel
        ImageTiler.tileImage(g, 0, 0, width, height, ImageCache.getImage("/shade.png"));
    }
}
