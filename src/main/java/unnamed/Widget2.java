package unnamed;

import java.util.Vector;

/**
 * Base of every widget: the owning screen, an enabled flag that Composite checks before painting
 * or offering input, and the KeyHandlers told of the widget's action codes.
 */
public abstract class Widget2 {

    public BaseScreen screen;
    public boolean enabled = true;
    public String name;
    /**
     * Starts with room for two listeners and grows by two.
     */
    private Vector listeners = new Vector(2, 2);

    public Widget2(BaseScreen screen) {
        this.screen = screen;
    }

    public Widget2(BaseScreen screen, String name) {
        this.screen = screen;
        this.name = name;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * Enables the widget and schedules it to be disabled ms milliseconds from now.
     */
    public void showFor(long ms) {
        enable();
        // The time is absolute wall-clock milliseconds, now plus ms.
        TaskScheduler.schedule(new ScheduledCommand(this, System.currentTimeMillis() + ms, 1));
    }

    /**
     * Input handlers return true when they consume the event; the defaults consume nothing.
     */
    public boolean handleKeyPress(int keyCode) {
        return false;
    }

    public boolean handleKeyRelease(int keyCode) {
        return false;
    }

    public boolean handlePointerPressed(int x, int y) {
        return false;
    }

    public boolean handlePointerDragged(int x, int y) {
        return false;
    }

    public boolean handlePointerReleased(int x, int y) {
        return false;
    }

    public void addListener(KeyHandler listener) {
        // Null and duplicate listeners are ignored, so each is told a code once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    /**
     * Calls in registration order; the handleCommand result is ignored, so every listener sees the
     * code even after one has consumed it.
     */
    public void notifyListeners(int code) {
        for (int i = 0; i < listeners.size(); i++) {
            ((KeyHandler) listeners.elementAt(i)).handleCommand(this, code);
        }
    }
}
