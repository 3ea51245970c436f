/*
 * Callback for a widget command; returns true when the action was handled.
 */
package unnamed;

public interface KeyHandler {

  public boolean handleCommand(Widget2 sender,int action);

}
