package unnamed;

import javax.microedition.lcdui.Image;

/** A information dialog with limited functionality */
public final class InfoScreen extends MessageBox implements KeyHandler {
	private BaseScreen owner;
	private Image infoIcon = null;
	
	public InfoScreen(String caption, String text, String buttonText,
			BaseScreen owner, Image icon) throws Throwable {
		super(caption, text, icon);
		this.owner = owner;
		// Black text style; the colour arguments are packed ARGB ints.
		TextStyle textStyle = new TextStyle(64, 0, 0, -16777216, 0, 1);
		ButtonItem button = new ButtonItem(this, -16715776, true, buttonText,
				textStyle, new IntXY(0, 0), 6, 0, this);
		// Centres the button horizontally at the bottom of the box.
		button.setPosition(new IntXY(getWidth() / 2 - button.getBounds().x / 2,
				getHeight() - button.getBounds().y));
		rootItem.addChild(button);
		// infoIcon is a per-instance field, so the image is loaded from /info.png for every new
		// screen.
		if (infoIcon == null) {
			infoIcon = Image.createImage("/info.png");
		}
		setIcon(infoIcon);
	}

	/** Process widget notification here */
	public final boolean handleCommand(Widget2 sender, int action) {
		boolean result = false;
		// Action 0 closes the screen: back to owner when given, else exit (owner-less screens are "OK (Exit)").
		if (action == 0) {
			if (owner != null) {
				ActionListener.show(owner);
			} else {
				DisplayManager.goBack();
			}
			result = true;
		}
		return result;
	}
}
