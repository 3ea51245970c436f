/*
 * Stacks a title, a main InputButton and later items in one column, moving a shared cursor down by
 * offsets, and passes selection and lock state on to the main button.
 */
package unnamed;

public final class ColumnContainer extends Composite implements Toggleable {
	private boolean selected;
	private InputButton owner;
	private IntXY cursor;
	private int yOffset;

	public ColumnContainer(BaseScreen screen, TextLabel title, InputButton main,
			IntXY pos) {
		super(screen);
		cursor = new IntXY();
		yOffset = 0;
		owner = main;
		setPosition(pos);
		cursor.set(0, yOffset);
		title.setPosition(cursor);
		addChild(title);
		yOffset += title.getBounds().y + 2;
		cursor.set(0, yOffset);
		main.setPosition(cursor);
		addChild(main);
	}

	public final void addItem(Widget item) {
		// Each new row moves down by the main button's height (bounds.y) plus 4, not by the height
		// of the previous item.
		yOffset += owner.getBounds().y + 4;
		cursor.set(0, yOffset);
		item.setPosition(cursor);
		addChild(item);
	}

	public final void setSelected(boolean value) {
		selected = value;
		owner.setSelected(value);
		owner.setLocked(value);
	}

	public final void setLocked(boolean value) {
		owner.setLocked(value);
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void updateBounds() {
		super.updateBounds();
		// Adds 5 pixels to the height after the composite computes it.
		bounds.y += 5;
	}
}
