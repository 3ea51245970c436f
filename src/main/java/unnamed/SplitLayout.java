package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplitLayout extends Composite {
	private ScrollText slider;
	private Widget first;
	private Widget second;
	private int gap = 5;
	/** Vertical (0) or horizontal (1) layout */
	private int orientation;
	private IntXY tmpPoint = new IntXY();
	
	/**
	 * Children are laid out at once, so slider must already hold its origin, size and scale.
	 */
	public SplitLayout(BaseScreen screen, Widget first, Widget second, ScrollText slider,
			int orientation) {
		super(screen);
		
		this.slider = slider;
		this.first = first;
		this.second = second;
		this.orientation = orientation;
		layoutChildren();
	}

	private void layoutChildren() {
		if (tmpPoint == null) {
			tmpPoint = new IntXY();
		}
		switch (orientation) {
		case 0: // '\0'
			// A zero scale removes both children and skips layout.
			if (slider.scale.y == 0.0D) {
				clearChildren();
				return;
			}
			tmpPoint.set(gap, slider.size.y);
			first.onLayout(tmpPoint);
			tmpPoint.set(slider.origin.x + slider.size.x, slider.origin.y);
			first.setPosition(tmpPoint);
			// The second widget's length is the scaled slider length, at least 1 pixel, e.g. scale
			// 0.25 on 200 gives 50.
			tmpPoint.set(gap, (int) Math.max(1.0D, slider.scale.y
					* (double) slider.size.y));
			second.onLayout(tmpPoint);
			// Offsets the second widget along the first by the free length times the scale ratio.
			tmpPoint.set(first.position.x, first.position.y
					+ (int) ((double) (first.getBounds().y - second.getBounds().y)
							* slider.getScaleRatio().y));
			second.setPosition(tmpPoint);
			break;

		case 1: // '\001'
			if (slider.scale.x == 0.0D) {
				clearChildren();
				return;
			}
			tmpPoint.set(slider.size.x, gap);
			first.onLayout(tmpPoint);
			tmpPoint.set(slider.origin.x, slider.origin.y + slider.size.y);
			first.setPosition(tmpPoint);
			tmpPoint.set((int) Math.max(1.0D, slider.scale.x
					* (double) slider.size.x), gap);
			second.onLayout(tmpPoint);
			tmpPoint.set(first.position.x
					+ (int) ((double) (first.getBounds().x - second.getBounds().x)
							* slider.getScaleRatio().x), first.position.y);
			second.setPosition(tmpPoint);
			break;
		}
		// Children are added only when neither is present, so repeated layouts never add them
		// twice.
		if (!(containsChild(first) || containsChild(second))) {
			addChild(first);
			addChild(second);
		}
	}

	public final void paint(Graphics g, int ox, int oy) {
		layoutChildren();
		// Children are painted only while the scale is below 1.0; at full scale nothing is drawn.
		if (orientation == 1 && slider.scale.x < 1.0D
				|| orientation == 0 && slider.scale.y < 1.0D) {
			super.paint(g, ox, oy);
		}
	}
}
