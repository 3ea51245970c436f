/*
 * A single-line text widget whose size follows its text and style. setText and setStyle recompute
 * the bounds, and paint draws with the style's font or through TextRenderer. For font type 0, the
 * outline mode first draws extra copies in the outline colour. The bevel mode then draws the text
 * once in the text colour, or in the shadow colour with a highlight over its top half.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends Widget {
	public String text;
	public TextStyle style;

	public TextLabel(BaseScreen owner, String text, TextStyle style,
			IntXY position) {
		// The widget name embeds the text given at construction, e.g. Label-[Home]; later setText
		// calls do not rename it.
		super(owner, (new StringBuffer()).append("Label-[").append(text).append(
				"]").toString());
		this.style = style;
		setPosition(position);
		// style must be assigned before this call, because setText calls updateSize, which reads
		// it.
		setText(text);
	}
	
	public void paint(Graphics g, int x, int y) {
		int xoff = 0;
		int yoff = 0;
		g.setFont(style.font);
		int x0 = position.x + x;
		int y0 = position.y + y;
		// Font types other than 0 and 1 draw nothing.
		switch (style.fontType) {
		case 0:
			switch (style.outlineMode) {
			case 1:
				g.setColor(style.outlineColor);
				// Outline mode 1 draws a shadow below and right, mode 2 a full ring, then the text
				// moves in by one pixel.
				g.drawString(text, x0 + 2, y0 + 1, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x0 + 2, y0 + 2, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x0 + 1, y0 + 2, Graphics.TOP | Graphics.LEFT);
				xoff = 1;
				yoff = 1;
				break;

			case 2:
				g.setColor(style.outlineColor);
				g.drawString(text, x0, y0, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x0, y0 + 1, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x0, y0 + 2, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x0 + 1, y0, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x0 + 1, y0 + 2, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x0 + 2, y0, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x0 + 2, y0 + 1, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x0 + 2, y0 + 2, Graphics.TOP | Graphics.LEFT);
				xoff = 1;
				yoff = 1;
				break;
			}
			// Bevel modes other than 0 and 1 draw no main text.
			switch (style.bevelMode) {
			case 0:
				g.setColor(style.textColor);
				g.drawString(text, x0 + xoff, y0 + yoff, Graphics.TOP | Graphics.LEFT);
				return;

			case 1:
				g.setColor(style.shadowColor);
				g.drawString(text, x0 + xoff, y0 + yoff, Graphics.TOP | Graphics.LEFT);
				g.setColor(style.highlightColor);
				// Clips to the upper half of the label so the highlight colour covers only the top
				// of the shadowed text, then restores the caller's clip.
				int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
				g.clipRect(x0, y0, getBounds().x, (getBounds().y + 1) / 2);
				g.drawString(text, x0 + xoff, y0 + yoff, Graphics.TOP | Graphics.LEFT);
				g.setClip(cx, cy, cw, ch);
				return;
			}
			break;

		case 1:
			TextRenderer.drawString(g, text, x0, y0, style);
			return;
		}
	}

	public final void setText(String _text) {
		if (_text == null) {
			// Null becomes an empty string, so measuring and drawing never see null.
			_text = "";
		}
		text = _text;
		updateSize();
	}

	public final void setStyle(TextStyle _style) {
		style = _style;
		updateSize();
	}

	public final void updateSize() {
		switch (style.fontType) {
		case 0:
			int xa = 0;
			int ya = 0;
			// Mode 1 adds 1 pixel in each direction and mode 2 adds 2; e.g. a 40-pixel string in
			// mode 2 measures 42 wide.
			if (style.outlineMode == 1) {
				xa = 1;
				ya = 1;
			} else if (style.outlineMode == 2) {
				xa = 2;
				ya = 2;
			}
			bounds.x = style.font.stringWidth(text) + xa;
			bounds.y = style.font.getHeight() + ya;
			return;

		case 1:
			// Font type 1 takes its width and line height from TextRenderer instead of a Font.
			bounds.x = TextRenderer.stringWidth(text, style);
			bounds.y = TextRenderer.lineHeight(style);
			return;
		}
	}
}
