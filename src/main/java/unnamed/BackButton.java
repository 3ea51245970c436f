package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The back arrow at the bottom centre of a screen; the Back key (40) goes back one screen. */
public final class BackButton extends Widget {
	private Image image = ImageCache.getImage("/back_small.png");
	private ActionListener app;

	public BackButton(BaseScreen screen, ActionListener app) {
		super(screen);
		this.app = app;
		bounds.set(image.getWidth(), image.getHeight());
		// Centred across the width and flush with the bottom: on a 240x320 screen with a 40x20
		// image, the position is (100, 300).
		position.set(screen.getWidth() / 2 - bounds.x / 2, screen.getHeight() - bounds.y);
	}

	public void paint(Graphics g, int x, int y) {
		g.drawImage(image, position.x + x, position.y + y, Graphics.TOP | Graphics.LEFT);
	}

	public boolean handleKeyPress(int key) {
		// Other keys return false so that other widgets can handle them.
		if (key != 40)
			return false;
		app.goBack();
		return true;
	}
}
