/*
 * Places two ButtonItems at the bottom corners of a MessageBox screen, both using one black text
 * style. Each button is positioned after it is built, because its own size decides where it goes,
 * and layoutContents runs once both are added.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** A message screen with two soft-key buttons: the left one sends 0, the right one 1. */
public final class MessagePanel extends MessageBox {

	public MessagePanel(String title, String text, String leftLabel, String rightLabel, Image icon,
			KeyHandler listener) throws Throwable {
		super(title, text, icon);
		TextStyle textStyle = new TextStyle(64, 0, 0, 0xFF000000, 0, 1);
		ButtonItem left = new ButtonItem(this, 0xFF00F000, true, leftLabel, textStyle, new IntXY(), 30, 0, listener);
		// The y position is the screen height minus the button height, so the button sits flush
		// with the bottom edge.
		left.setPosition(new IntXY(0, getHeight() - left.getBounds().y));
		rootItem.addChild(left);
		ButtonItem right = new ButtonItem(this, 0xFF00F000, true, rightLabel, textStyle, new IntXY(), 31, 1, listener);
		right.setPosition(new IntXY(getWidth() - right.getBounds().x, getHeight() - right.getBounds().y));
		rootItem.addChild(right);
		layoutContents();
	}

	public boolean hasWidget(Widget2 widget) {
		return rootItem.containsChild(widget);
	}
}
