/*
 * Base for screens that route painting, key and pointer input to a single root composite; key
 * codes are turned into actions by KeyMapper before reaching it. Size comes from the display
 * manager: canvas size in full-screen mode and screen size otherwise. Subclasses set ready once
 * they are built, and until then repeated keys are handled differently.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseScreen {
	public Composite rootItem = new Composite(this);
	/**
	 * Until a subclass sets this, repeated keys are delivered to the root as releases rather than
	 * presses.
	 */
	public boolean ready = false;
	private IntXY size = new IntXY(0, 0);
	private IntXY location = new IntXY(0, 0);
	public boolean fullScreen = false;

	public BaseScreen() {
		this.setFullscreen(false);
	}
	
	/**
	 * Only the true branch writes the fullScreen flag; the false branch changes the size alone.
	 */
	public void setFullscreen(boolean fullScreen) {
		if (fullScreen) {
			this.setSize(DisplayManager.getCanvasSize());
			this.fullScreen = fullScreen;
		}
		else
			this.setSize(DisplayManager.getScreenSize());
	}

	public void paint(Graphics g) {
		rootItem.paintAll(g);
	}

	public void handleKey(int key) {
		rootItem
				.handleKeyPress(KeyMapper.mapKeyToAction(key));
	}
	
	public void handleKeyRepeat(int keyCode) {
		if (ready)
			handleKey(keyCode);
		else
			rootItem.handleKeyRelease(KeyMapper.mapKeyToAction(keyCode));
	}
	
	public final void pointerReleased(int x, int y) {
		rootItem.handlePointerReleased(x, y);
	}

	public final void pointerPressed(int x, int y) {
		rootItem.handlePointerPressed(x, y);
	}
	
	public final void pointerDragged(int x, int y) {
		rootItem.handlePointerDragged(x, y);
	}

	public final void setSize(IntXY size) {
		this.size.set(size);
	}
	
	public final int getWidth() {
		return this.size.x;
	}

	public final int getHeight() {
		return this.size.y;
	}

	/**
	 * Clears the static counter shared by every screen, then uses the given width and height both
	 * as the location and as the size.
	 */
	public void layoutAt(int layerWidth, int layerHeight) {
		// reset the shared counter
		pendingCount = 0;
		
		location.set(layerWidth, layerHeight);
		setSize(location);
	}

	public void onShow() {}

	public static int pendingCount = 0;
}
