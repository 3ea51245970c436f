/*
 * Contract for widgets that carry a selected state and a lock flag.
 */
package unnamed;

public interface Toggleable {

	public void setSelected(boolean selected);

	public void setLocked(boolean locked);

	public boolean isSelected();

}
