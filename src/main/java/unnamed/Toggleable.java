package unnamed;

/**
 * Implemented by widgets that Composite.findSelectedChild can pick out by their selected state.
 */
public interface Toggleable {

	public void setSelected(boolean paramBoolean);

	public void setLocked(boolean paramBoolean);

	public boolean isSelected();

}
