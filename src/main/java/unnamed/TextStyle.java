package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text appearance: a device font (fontType 0, the default) or TextRenderer's image strips
 * (fontType 1), colour, bevel mode (0 solid, 1 shadowed) and outline mode (0 none, 1 shadow, 2 ring).
 */
public final class TextStyle {

    public Font font;
    public int fontType = 0;
    public int fontSize;
    public int textColor;
    public int bevelMode;
    public int outlineMode;
    public int outlineColor;
    public int shadowColor;
    public int highlightColor;
    private int face;
    private int style;

    /**
     * face is a Font.FACE_* value, size a Font.SIZE_* value (0, 8 or 16), style a Font.STYLE_* value.
     */
    public TextStyle(int face, int size, int style, int color, int bevelMode, int outlineMode) {
        this.textColor = color;
        this.bevelMode = bevelMode;
        this.outlineMode = outlineMode;
        // Dark text gets a white outline, light text a black one, as TextRenderer picks its strips.
        this.outlineColor = color < 0xFF111111 ? 0xFFFFFF : 0x000000;
        // Halves each RGB channel and drops alpha; the mask clears the bit each channel shifts
        // into the next, e.g. 0xFF8040 gives 0x7F4020.
        this.shadowColor = (color >> 1) & 0x7F7F7F;
        this.highlightColor = color;
        setFont(face, size, style);
    }

    public void setFont(int face, int size, int style) {
        this.face = face;
        this.fontSize = size;
        this.style = style;
        // Font.getFont takes style before size, unlike this method's parameters.
        this.font = Font.getFont(face, style, size);
    }

    public void setFontSize(int size) {
        // Keeps the face and style of the last setFont.
        setFont(face, size, style);
    }

    /**
     * Only fontType 1 measures TextRenderer strips; any other value uses the device font.
     */
    public int getHeight() {
        return fontType == 1 ? TextRenderer.lineHeight(this) : font.getHeight();
    }

    public int getStringWidth(String s) {
        return fontType == 1 ? TextRenderer.stringWidth(s, this) : font.stringWidth(s);
    }

    public int getCharWidth(char c) {
        return fontType == 1 ? TextRenderer.charWidth(c, this) : font.charWidth(c);
    }
}
