/*
 * A text label that, while scrolling is on, shifts its text sideways on paint and clips it to a
 * viewport of fixed width. Mode 0 moves left and wraps to the right edge, mode 1 moves right and
 * wraps to the left, and mode 2 bounces between the two ends. paint and the start and stop methods
 * synchronize on a shared lock object, so the scrolling flag never changes partway through a
 * frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollingWidget extends TextLabel {
	private long scrollInterval = 50L;
	private int scrollOffset;
	private long nextScrollTime;
	private Image backgroundImage;

	private Object lock = new Object();
	public IntXY viewport = new IntXY();

	private int scrollMode = 2;
	private int scrollDirection = 0;
	private boolean scrolling;

	public ScrollingWidget(BaseScreen baseScreen, TextStyle textStyle,
			IntXY pos, int width, int scrollMode) {
		super(baseScreen, "", textStyle, pos);

		// The viewport gets the given width and the label's own height, while bounds.x keeps the
		// full width of the text.
		this.viewport.set(width, this.bounds.y);
		this.scrollMode = scrollMode;
		this.scrollOffset = 0;

		if (scrollMode == 0)
			this.scrollDirection = -1;
		else
			this.scrollDirection = 1;
	}

	public synchronized void paint(Graphics g, int x,
			int y) {
		synchronized (this.lock) {
			if ((this.scrolling)
					&& (System.currentTimeMillis() > this.nextScrollTime)) {
				// The step grows with how late the paint is: 90 ms late gives 90/30 = 3 pixels,
				// capped at 25 and never below 1.
				int delta = (int) (System.currentTimeMillis() - this.nextScrollTime);
				delta = Math.min(delta / 30, 25);
				delta = Math.max(1, delta);
				this.nextScrollTime = Math.max(System.currentTimeMillis(),
						System.currentTimeMillis() + this.scrollInterval);

				this.scrollOffset += delta * this.scrollDirection;

				switch (this.scrollMode) {
				case 0:
					if (this.scrollOffset + this.bounds.x < 0)
						this.scrollOffset = this.viewport.x;
					break;
				case 1:
					if (this.scrollOffset > this.viewport.x)
						this.scrollOffset = -this.bounds.x;
					break;
				case 2:
					// Mode 2 reverses leftward motion once the text's right edge is inside the
					// viewport, and reverses rightward motion once the offset is positive and the
					// right edge extends past the viewport.
					if ((this.scrollDirection == -1) && (this.scrollOffset < 0)
							&& (this.scrollOffset + this.bounds.x < this.viewport.x)) {
						this.scrollDirection = (-1 * this.scrollDirection);
					}

					if ((this.scrollDirection == 1)
							&& (this.scrollOffset > 0)
							&& (this.scrollOffset + this.bounds.x > this.viewport.x)) {
						this.scrollDirection = (-1 * this.scrollDirection);
					}
					break;
				}

				int oldX = g.getClipX();
				int oldY = g.getClipY();
				int oldWidth = g.getClipWidth();
				int oldHeight = g.getClipHeight();

				g.setClip(this.position.x + x,
						this.position.y + y, this.viewport.x,
						this.viewport.y);

				if (this.backgroundImage != null) {
					ImageTiler.tileImage(g, x, y,
							this.viewport.x, this.viewport.y,
							this.backgroundImage);
				}

				super.paint(g, x + this.scrollOffset,
						y);

				// Restores the caller's clip so that widgets painted afterwards are not cut to
				// this viewport.
				g.setClip(oldX, oldY, oldWidth, oldHeight);
			} else {
				super.paint(g, x, y);
			}

		}

	}

	public final synchronized void startScrolling() {
		synchronized (this.lock) {
			this.scrolling = true;
		}
	}

	final public void stopScrolling() {
		synchronized (this.lock) {
			this.scrolling = false;
		}
	}

	/**
	 * True when the text is wider than the viewport, meaning there is hidden text that scrolling
	 * can reveal.
	 */
	final public boolean isOverflowing() {
		if (this.viewport.x < this.bounds.x)
			return true;
		return false;
	}

	/**
	 * Returns the viewport rather than the full text size, so callers see only the visible width.
	 */
	final public IntXY getBounds() {
		return this.viewport;
	}
}
