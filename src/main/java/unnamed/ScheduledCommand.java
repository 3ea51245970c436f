package unnamed;

/**
 * Command which is executed at scheduled time.
 */
public final class ScheduledCommand {

    /**
     * Widget to enable or disable
     */
    public Widget2 widget;
    /**
     * Time to execute at, in ms.
     */
    public long dueTime;
    /**
     * 0 = enable, 1 = disable
     */
    public int kind;

    public ScheduledCommand(Widget2 widget, long dueTime, int kind) {
        this.widget = widget;
        this.dueTime = dueTime;
        this.kind = kind;
    }

    /**
     * Executes scheduled command
     */
    public void execute() {
        try {
            // Kinds other than 0 and 1 do nothing.
            switch (kind) {
                case 0:
                    widget.enable();
                    break;
                case 1:
                    widget.disable();
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
