/*
 * Adds a position and a size to Widget2 and leaves painting at a parent offset to subclasses.
 * getBounds returns the live bounds object, and setPosition sets position from the given point,
 * with null meaning the origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget extends Widget2 {

    public IntXY position = new IntXY();
    public IntXY bounds = new IntXY();

    public Widget(BaseScreen screen) {
        super(screen);
    }

    public Widget(BaseScreen screen, String title) {
        super(screen, title);
    }

    public IntXY getBounds() {
        return bounds;
    }

    public abstract void paint(Graphics g, int px, int py);

    public void onLayout(IntXY parentSize) {
    }

    public void setPosition(IntXY pos) {
        if (pos != null) {
            position.set(pos);
        } else {
            position.set(0, 0);
        }
    }

    public void enable() {
        super.enable();
    }

    public final void showFor(long duration) {
        super.showFor(duration);
    }

    public void disable() {
        super.disable();
    }
}
