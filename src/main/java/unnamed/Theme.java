/*
 * Bundles the text styles, colors and spacing used to draw list items, with defaults fixed by the
 * constructor. itemHeight is derived once from the normal style, and setStyleMode switches every
 * style's rendering mode together.
 */
package unnamed;

public final class Theme {

    public TextStyle titleStyle;
    public TextStyle normalStyle;
    public TextStyle italicStyle;
	public TextStyle highlightStyle;
	public TextStyle plainStyle;
	public TextStyle outlineStyle;
	
	public int accentAlpha;
	public int borderColor;
	public int backgroundColor;
	public int foregroundColor;	
	public int borderWidth;
	public int padding;
	public int itemHeight;
	
	public int maxWidth;
	
	public IntXY layoutPoint;
	
	

    public Theme() {
        super();
        titleStyle = new TextStyle(64, 8, 2, 0xc5b9b9, 0, 0);
        normalStyle = new TextStyle(64, 8, 0, 0xff000000, 0, 0);
        italicStyle = new TextStyle(64, 8, 1, 0xff000000, 0, 0);
        highlightStyle = new TextStyle(64, 8, 2, 0xff404040, 1, 0);
        plainStyle = new TextStyle(64, 8, 0, 0xff000000, 0, 0);
        outlineStyle = new TextStyle(64, 8, 2, 0xff000000, 0, 1);
        accentAlpha = -103;
        borderColor = 0xffb8ffad;
        backgroundColor = 0xffc0c0c0;
        foregroundColor = 0xffffffff;
        borderWidth = 1;
        padding = 5;
        
        // Text height plus border and padding on both sides: a 10-pixel style gives 10 + (1+5)*2 =
        // 22. Computed once, so later changes to borderWidth, padding or normalStyle do not update
        // it.
        itemHeight = normalStyle.getHeight()+(borderWidth+padding) * 2;
        
        maxWidth = 200;
        
        layoutPoint = new IntXY();
    }
    
    /**
     * Sets fontType on all six styles; TextRenderer draws type 0 with the device font and type 1
     * with glyph images.
     */
    public final void setStyleMode(int fontType)
    {
        titleStyle.fontType = fontType;
        normalStyle.fontType = fontType;
        italicStyle.fontType = fontType;
        highlightStyle.fontType = fontType;
        plainStyle.fontType = fontType;
        outlineStyle.fontType = fontType;
    }
}
