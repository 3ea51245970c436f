/*
 * Builds a button from a label stacked over three filled boxes: a black shadow, a body in a
 * darkened color and a half-height highlight in a lightened color. The constructor derives both
 * colors from one base color before buildLayout creates the children, because the boxes are filled
 * with those colors. Key presses matching commandCode are reported to listeners as actionCode.
 */
package unnamed;

public final class ButtonItem extends Composite {
	/**
	 * Amount used to lighten and darken the button color.
	 */
	private final static int ARGB_INTENSITY = 10;
	public TextLabel labelItem;
	public FilledRoundRect focusBox, normalBox, shadowBox;
	public int commandCode = 6;
	public int actionCode;
	public int normalColor, focusColor;
	public final IntXY shadowOffset = new IntXY();
	public final IntXY cornerArc = new IntXY(4, 4);

	public IntXY boxSize = new IntXY();
	public IntXY focusSize = new IntXY();
	public boolean rounded;

	public ButtonItem(BaseScreen screen, int color, boolean rounded,
			String label, TextStyle textStyle, IntXY pos, int commandCode,
			int actionCode, KeyHandler eventListener) {
		super(screen);
		this.rounded = rounded;
		this.actionCode = actionCode;
		this.commandCode = commandCode;

		this.setPosition(pos);
		this.clipEnabled = false;
		
		// add listener
		this.addListener(eventListener);

		// create the gradient
		ArgbColor colorLighter = new ArgbColor(color);
		// Each channel is raised by ARGB_INTENSITY and capped at 255, e.g. red 250 becomes 255 and
		// 100 becomes 110; alpha is kept.
		colorLighter.setRed(Math.min(colorLighter.getRed() + ARGB_INTENSITY, 255));
		colorLighter.setGreen(Math.min(colorLighter.getGreen() + ARGB_INTENSITY, 255));
		colorLighter.setBlue(Math.min(colorLighter.getBlue() + ARGB_INTENSITY, 255));
		focusColor = ArgbColor.pack(colorLighter.getAlpha(), colorLighter.getRed(),
				colorLighter.getGreen(), colorLighter.getBlue());

		ArgbColor colorDarker = new ArgbColor(color);
		// Each channel is lowered by ARGB_INTENSITY and floored at 0, e.g. 5 becomes 0 and 100
		// becomes 90.
		colorDarker.setRed(Math.max(colorDarker.getRed() - ARGB_INTENSITY, 0));
		colorDarker.setGreen(Math.max(colorDarker.getGreen() - ARGB_INTENSITY, 0));
		colorDarker.setBlue(Math.max(colorDarker.getBlue() - ARGB_INTENSITY, 0));
		normalColor = ArgbColor.pack(colorDarker.getAlpha(), colorDarker.getRed(),
				colorDarker.getGreen(), colorDarker.getBlue());

		buildLayout(label, textStyle);
	}

	private void buildLayout(String label, TextStyle textStyle) {
		// clean up
		this.clearChildren();

		// The shadow sits 2 pixels right of and below the button position, and the label is drawn
		// from that same point.
		shadowOffset.set(position.x + 2, position.y + 2);
		labelItem = new TextLabel(screen, label, textStyle, shadowOffset);
		
		boxSize.set(labelItem.getBounds().x + 2, labelItem.getBounds().y + 2);
		
		if (this.rounded) {
			// The highlight spans the full box width but half its height with integer division,
			// e.g. a 40x14 label gives a 42x16 box and a 42x8 highlight.
			focusSize.set(labelItem.getBounds().x + 2, (labelItem.getBounds().y + 2) / 2);
			focusBox = new FilledRoundRect(screen, focusColor, position, focusSize, this.cornerArc);
			normalBox = new FilledRoundRect(screen, normalColor, position, boxSize, this.cornerArc);
			shadowBox = new FilledRoundRect(screen, 0xFF000000, shadowOffset, boxSize, this.cornerArc);
		}
		else {
			focusSize.set(labelItem.getBounds().x + 2, (labelItem.getBounds().y + 2) / 2);
			focusBox = new FilledRoundRect(screen, focusColor, position, focusSize);
			normalBox = new FilledRoundRect(screen, normalColor, position, boxSize);
			shadowBox = new FilledRoundRect(screen, 0xFF000000, shadowOffset, boxSize);
		}
		
		// add children
		this.addChild(shadowBox);
		// Children go in bottom to top with the shadow first, so the label added last paints over
		// the highlight, the body and the shadow.
		this.addChild(normalBox);
		this.addChild(focusBox);
		this.addChild(labelItem);
		updateBounds();
	}

	public final String getLabel() {
		return labelItem.text;
	}

	/**
	 * Returns true only for the command key, after notifying listeners; every other key is
	 * reported as unhandled.
	 */
	public final boolean handleKeyPress(int key) {
		if (key == commandCode) {
			notifyListeners(actionCode);
			return true;
		}
		return false;
	}
}
