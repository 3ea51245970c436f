package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A focusable text link, underlined while selected. FIRE while selected sends 4 to its listeners;
 * UP and DOWN move the focus on a form (IntPairCallback 7 and 6).
 */
public final class LinkWidget extends TextLabel implements Toggleable {
	public boolean selected;

	public LinkWidget(BaseScreen screen, String text, TextStyle style, IntXY position) {
		super(screen, text, style, position);
	}

	public void paint(Graphics g, int x, int y) {
		super.paint(g, x, y);
		if (selected) {
			g.setColor(style.textColor);
			// The underline sits on the label's last pixel row and runs its full width.
			g.drawLine(position.x + x, position.y + y + bounds.y - 1, position.x + x + bounds.x, position.y + y + bounds.y - 1);
		}
	}

	public boolean handleKeyPress(int key) {
		// An unselected link consumes no key.
		if (!selected)
			return false;
		if (key == 6)
			notifyListeners(4);
		else if ((key == 2 || key == 3) && screen instanceof IntPairCallback)
			((IntPairCallback) screen).handle(key == 2 ? 7 : 6, 0);
		else
			return false;
		return true;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Locking has no effect on a link.
	 */
	public void setLocked(boolean locked) {
	}

	public boolean isSelected() {
		return selected;
	}
}
