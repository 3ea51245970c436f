/*
 * Lays out text as a column of TextLabel children. The text is wrapped to the box width, and each
 * line becomes a label placed 2 px below the previous one, aligned left, right or centred for
 * alignment 0, 1 or 2. Changing the text, the size, or the style's font size clears the children
 * and lays them out again.
 */
package unnamed;

import java.util.Vector;

public final class TextField extends Composite {
	private String text;
	private TextStyle style;
	private int alignment;
	public IntXY size;
	private IntXY innerPosition;

	public TextField(BaseScreen screen, String text, TextStyle style, IntXY pos, IntXY size, int alignment) {
		super(screen);
		this.size = new IntXY();
		this.innerPosition = new IntXY();
		this.setPosition(pos);
		this.size.set(size);
		this.text = text;
		this.style = style;
		this.alignment = alignment;
		this.layoutText();
	}

	public final void setStyle(TextStyle style) {
		// A different font size can change how lines wrap, so the lines are rebuilt; otherwise the
		// existing labels only take the new style.
		if (this.style.fontSize != style.fontSize) {
			this.style = style;
			for (int i = 0; i < this.children.size(); i++) {
				if (this.children.elementAt(i) instanceof TextLabel) {
					((TextLabel) this.children.elementAt(i)).setStyle(this.style);
				}
			}
			this.clearChildren();
			this.layoutText();
		} else {
			this.style = style;
			for (int i = 0; i < this.children.size(); i++) {
				if (this.children.elementAt(i) instanceof TextLabel) {
					((TextLabel) this.children.elementAt(i)).setStyle(this.style);
				}
			}
		}
	}

	private void layoutText() {
		{
			Vector lines = TextWrapper.wrap(this.text, this.style, this.size.x - 1);
			int yOffset = 0;
			for (int i = 0; i < lines.size(); i++) {
				this.innerPosition.set(0, 0);
				TextLabel renderedLine = new TextLabel(super.screen, (String) lines.elementAt(i), this.style, this.innerPosition);
				IntXY lineBounds = renderedLine.getBounds();
				switch (this.alignment) {
					case 0:
						this.innerPosition.set(0, yOffset);
						renderedLine.setPosition(this.innerPosition);
						break;
					case 1:
						// Example: with a box width of 220 and a 100 px line, x is 120 when
						// right-aligned, or 110 - 50 = 60 when centred.
						this.innerPosition.set(this.size.x - lineBounds.x, yOffset);
						renderedLine.setPosition(this.innerPosition);
						break;
					case 2:
						this.innerPosition.set(this.size.x / 2 - lineBounds.x / 2, yOffset);
						renderedLine.setPosition(this.innerPosition);
						break;
				}
				this.addChild(renderedLine);
				// With 12 px lines, the next line starts 14 px lower.
				yOffset += (2 + lineBounds.y);
			}
			this.updateBounds();
		}
	}

	public final void setSize(IntXY size) {
		this.size.set(size);
		this.clearChildren();
		this.layoutText();
	}

	public final void refresh() {
		this.clearChildren();
		this.layoutText();
	}

	public final void setText(String text) {
		// Equal text skips relayout; the stored text must be non-null for this comparison.
		if (!this.text.equals(text)) {
			this.text = text;
			this.clearChildren();
			this.layoutText();
		}
	}

	public final void updateBounds() {
		super.updateBounds();
	}
}
