package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scroll bar of a ScrollText: a track beside or below the view and a thumb sized and placed by the
 * view's scale and scroll position.
 */
public final class SplitLayout extends Composite {
	private ScrollText view;
	private Widget track;
	private Widget thumb;
	private int thickness = 5;
	/** Vertical (0) or horizontal (1) layout */
	private int orientation;
	private IntXY tmpPoint = new IntXY();
	
	/**
	 * Children are laid out at once, so view must already hold its origin, size and scale.
	 */
	public SplitLayout(BaseScreen screen, Widget track, Widget thumb, ScrollText view,
			int orientation) {
		super(screen);
		
		this.view = view;
		this.track = track;
		this.thumb = thumb;
		this.orientation = orientation;
		layoutChildren();
	}

	private void layoutChildren() {
		if (tmpPoint == null) {
			tmpPoint = new IntXY();
		}
		switch (orientation) {
		case 0:
			// A zero scale removes both children and skips layout.
			if (view.scale.y == 0.0D) {
				clearChildren();
				return;
			}
			tmpPoint.set(thickness, view.size.y);
			track.onLayout(tmpPoint);
			tmpPoint.set(view.origin.x + view.size.x, view.origin.y);
			track.setPosition(tmpPoint);
			// The thumb's length is the scaled view length, at least 1 pixel, e.g. scale
			// 0.25 on 200 gives 50.
			tmpPoint.set(thickness, (int) Math.max(1.0D, view.scale.y
					* (double) view.size.y));
			thumb.onLayout(tmpPoint);
			// Offsets the thumb along the track by the free length times the scale ratio.
			tmpPoint.set(track.position.x, track.position.y
					+ (int) ((double) (track.getBounds().y - thumb.getBounds().y)
							* view.getScaleRatio().y));
			thumb.setPosition(tmpPoint);
			break;

		case 1:
			if (view.scale.x == 0.0D) {
				clearChildren();
				return;
			}
			tmpPoint.set(view.size.x, thickness);
			track.onLayout(tmpPoint);
			tmpPoint.set(view.origin.x, view.origin.y + view.size.y);
			track.setPosition(tmpPoint);
			tmpPoint.set((int) Math.max(1.0D, view.scale.x
					* (double) view.size.x), thickness);
			thumb.onLayout(tmpPoint);
			tmpPoint.set(track.position.x
					+ (int) ((double) (track.getBounds().x - thumb.getBounds().x)
							* view.getScaleRatio().x), track.position.y);
			thumb.setPosition(tmpPoint);
			break;
		}
		// Children are added only when neither is present, so repeated layouts never add them
		// twice.
		if (!(containsChild(track) || containsChild(thumb))) {
			addChild(track);
			addChild(thumb);
		}
	}

	public final void paint(Graphics g, int ox, int oy) {
		layoutChildren();
		// Children are painted only while the scale is below 1.0; at full scale nothing is drawn.
		if (orientation == 1 && view.scale.x < 1.0D
				|| orientation == 0 && view.scale.y < 1.0D) {
			super.paint(g, ox, oy);
		}
	}
}
