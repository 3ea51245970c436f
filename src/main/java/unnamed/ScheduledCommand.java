package unnamed;

/**
 * Command which is executed at scheduled time.
 */
public final class ScheduledCommand {

    /**
     * Command to execute
     */
    public Widget2 command;
    /**
     * Delay.
     */
    public long delay;
    /**
     * 0 = enable, 1 = disable
     */
    public int kind;

    public ScheduledCommand(Widget2 command, long delay, int kind) {
        this.command = command;
        this.delay = delay;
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
                    command.enable();
                    break;
                case 1:
                    command.disable();
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
