package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows a TextField through a viewport of fixed size; UP and DOWN scroll it by one line, clamped so
 * the text never moves past its first or last line. origin, size, scale and getScaleRatio feed
 * SplitLayout's scroll bar.
 */
public final class ScrollText extends Widget {

    public TextField content;
    /** The widget's position. */
    public IntXY origin;
    /** The viewport, which is also the widget's bounds. */
    public IntXY size;
    /** Viewport divided by content; 1 or more means everything is visible. */
    public Point2D scale = new Point2D();
    private Point2D ratio = new Point2D();
    private int offset = 0;

    /**
     * The given size is copied, so callers may reuse it.
     */
    public ScrollText(BaseScreen screen, TextField content, IntXY viewSize) {
        super(screen);
        this.content = content;
        // origin and size alias position and bounds, so size.set below also sets the bounds.
        origin = position;
        size = bounds;
        size.set(viewSize);
        // The viewport clip set in paint must survive the content's own painting.
        content.clipEnabled = false;
        // Computed once; later changes to the content's size are not reflected here.
        scale.set((double) size.x / content.getBounds().x, (double) size.y / content.getBounds().y);
    }

    /**
     * Scroll position as a fraction of the scrollable length, 0 at the top and 1 at the bottom.
     */
    public Point2D getScaleRatio() {
        int free = content.getBounds().y - size.y;
        // Content 300 high in a 100-high view at offset 50 gives 0.25; content that fits gives 0.
        ratio.set(0.0D, free > 0 ? (double) offset / free : 0.0D);
        return ratio;
    }

    public boolean handleKeyPress(int action) {
        if (action != 2 && action != 3) {
            return false;
        }
        // One line is the first child's height plus 2. With no children the step is 0, and the key
        // is still consumed.
        int line = content.children.isEmpty() ? 0 : ((Widget) content.children.elementAt(0)).getBounds().y + 2;
        offset += action == 2 ? -line : line;
        // max is applied after min, so content shorter than the view keeps offset at 0.
        offset = Math.max(0, Math.min(offset, content.getBounds().y - size.y));
        return true;
    }

    public void paint(Graphics g, int px, int py) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        int x = px + position.x;
        int y = py + position.y;
        g.clipRect(x, y, size.x, size.y);
        // The content is drawn shifted up by offset inside the viewport clip.
        content.paint(g, x, y - offset);
        g.setClip(cx, cy, cw, ch);
    }
}
