/*
 * A one-line text field that paints itself and, while locked, uses keys 6, 2 and 3. Key 6 opens a
 * full-screen TextBox with this field as its CommandListener. Keys 2 and 3 pass 7 or 6 with the
 * field id to the listener. When the editor returns, commandAction stores the text on OK, reports
 * 5, and then shows the owning screen again. Painting fills the box according to the locked flag,
 * draws the border according to selected, and clips the text inside the border and padding.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * Text input field: a box showing the text (or the hint while empty). While locked, FIRE opens the
 * phone's text editor, and UP/DOWN ask the listener for the previous/next field. The listener gets
 * handle(5, id) when the editor is confirmed, handle(6, id) for next and handle(7, id) for previous.
 * Mode 2 is a password field.
 */
public final class InputButton extends Widget implements Toggleable, CommandListener {
	public int id;
	public int mode;
	/**
	 * This is the maximum size given to the TextBox; a text longer than this makes the TextBox
	 * constructor throw.
	 */
	public int maxLength = 2048;
	private Theme theme;
	private String text = "";
	private String hint = "";
	private String label = "";
	private boolean selected;
	private boolean locked;
	private IntPairCallback listener;
	private TextLabel textLabel;
	private TextBox editor;

	public InputButton(BaseScreen screen, Theme theme, int id) {
		this(screen, theme, id, 0);
	}

	public InputButton(BaseScreen screen, Theme theme, int id, int mode) {
		super(screen);
		this.theme = theme;
		this.id = id;
		this.mode = mode;
		setPosition(theme.layoutPoint);
		bounds.set(theme.maxWidth, theme.itemHeight);
		textLabel = new TextLabel(screen, "", theme.normalStyle, new IntXY());
	}

	public void paint(Graphics g, int px, int py) {
		int x = px + position.x;
		int y = py + position.y;
		// The fill colour shows whether the field is locked, that is, whether it takes keys.
		g.setColor(locked ? theme.foregroundColor : theme.backgroundColor);
		g.fillRect(x, y, bounds.x, bounds.y);
		g.setColor(selected ? theme.borderColor : theme.highlightStyle.textColor);
		for (int i = 0; i < theme.borderWidth; i++)
			g.drawRect(x + i, y + i, bounds.x - 1 - 2 * i, bounds.y - 1 - 2 * i);
		// A null text counts as empty, so the hint is shown and the title style is used.
		boolean empty = text == null || text.length() == 0;
		String shown = empty ? hint : text;
		// The masking keeps the length, so "abc" is drawn as "***".
		if (mode == 2 && !empty) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < text.length(); i++)
				stars.append('*');
			shown = stars.toString();
		}
		textLabel.setStyle(empty ? theme.titleStyle : selected ? theme.italicStyle : theme.normalStyle);
		textLabel.setText(shown);
		// The current clip is saved here and restored after the text is drawn, so widgets painted
		// later are not cut to this box.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		int inset = theme.borderWidth + theme.padding;
		g.clipRect(x + inset, y, bounds.x - 2 * inset, bounds.y);
		// The text is centred vertically: with a box 30 high and a label 14 high, it starts 8
		// pixels down.
		textLabel.paint(g, x + inset, y + (bounds.y - textLabel.getBounds().y) / 2);
		g.setClip(cx, cy, cw, ch);
	}

	public boolean handleKeyPress(int key) {
		// While unlocked every key is passed on unhandled.
		if (!locked)
			return false;
		switch (key) {
		case 6:
			// The label is used as the editor title and the hint is the fallback; in mode 2 the
			// editor masks its input.
			editor = new TextBox(label.length() > 0 ? label : hint, text, maxLength,
					mode == 2 ? javax.microedition.lcdui.TextField.PASSWORD : javax.microedition.lcdui.TextField.ANY);
			editor.addCommand(new Command("OK", Command.OK, 1));
			editor.addCommand(new Command("Cancel", Command.CANCEL, 2));
			editor.setCommandListener(this);
			DisplayManager.setCurrent(editor);
			return true;
		case 2:
			if (listener != null)
				listener.handle(7, id);
			return true;
		case 3:
			if (listener != null)
				listener.handle(6, id);
			return true;
		}
		return false;
	}

	/** The editor's OK stores the text and reports it; the form comes back unless the report moved on. */
	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			setText(editor.getString());
			if (listener != null)
				listener.handle(5, id);
		}
		// The screen is only restored if the editor is still on display, so a listener that showed
		// something else on code 5 keeps it.
		if (DisplayManager.getCurrent() == d)
			DisplayManager.setCurrent(screen);
	}

	public void setListener(IntPairCallback listener) {
		this.listener = listener;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void refresh() {
		DisplayManager.repaint();
	}

	/**
	 * Only the lock is cleared; the text and the selection stay as they are.
	 */
	public void reset() {
		locked = false;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}
}
