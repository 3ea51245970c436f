/*
 * Draws and measures single-line text for a TextStyle. Font type 0 hands strings to the Graphics
 * device font; font type 1 walks the string, takes each printable character's cell width and image
 * offset from the tables chosen by style.fontSize, and drawGlyph clips to that cell while drawing
 * the image chosen by pickFontImage. stringWidth, charWidth and lineHeight read the same tables,
 * heights and letterSpacing that drawString uses. All state is static: images load in the static
 * initializer and again on each construction unless loaded is true, and currentImage holds the
 * last image picked.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This class emulates a multi font text renderer using pre rendered images to draw
// each character in a string
public final class TextRenderer {

	 /**
	  * Checked by loadImages to skip loading; this class only reads it.
	  */
	 public static boolean loaded = false;
    
    // Character size tables for different size and font type
     public static int letterSpacing = 1;
     /**
      * Clip height in pixels for fontSize 8 (Font.SIZE_SMALL), the only value lineHeight returns for that size.
      */
     public static int smallLineHeight = 10;
     /**
      * Clip height in pixels for fontSize 0 (Font.SIZE_MEDIUM).
      */
     public static int mediumLineHeight = 15;
     /**
      * Clip height in pixels for fontSize 16 (Font.SIZE_LARGE).
      */
     public static int largeLineHeight = 19;

     /**
      * Glyph cell widths for fontSize 8, indexed by character code minus 32, so space is index 0
      * and '~' index 94; charWidth, stringWidth and drawString read it.
      */
     public static int widths8[] = {
		4,2,4,8,6,9,8,2,3,3,5,6,3,4,3,4,6,4,7,6,
		7,6,6,6,7,6,2,3,6,6,6,6,11,8,7,7,7,7,7,8,
		7,2,6,8,7,9,7,9,8,8,8,7,7,7,8,10,6,8,7,3,
		4,3,5,8,2,6,6,5,6,6,4,6,5,2,4,5,2,9,6,6,
		5,6,4,6,3,6,6,9,5,6,5,4,2,4,6
	};
																							
	       
     /**
      * X position of each fontSize 8 glyph inside its image, same indexing; drawGlyph draws the
      * image shifted left by this amount so the glyph lands at the requested x.
      */
     public static int offsets8[] = {
		0,6,11,18,27,37,49,60,65,72,78,86,96,101,109,114,120,130,139,148,
		157,166,175,185,194,203,213,219,224,234,243,253,262,275,285,296,307,318,328,338,350,361,
		366,375,386,394,407,418,429,439,451,462,472,482,492,503,517,527,537,547,552,559,
		565,573,583,589,598,608,616,625,634,640,650,659,663,670,678,684,696,705,715,723,
		733,739,748,754,763,771,783,791,800,808,816,821,828
	};

     /**
      * Cell widths for fontSize 0, indexed like widths8.
      */
     public static int widths0[] = {
		5,3,4,9,8,12,9,3,4,4,5,7,3,5,2,4,
		8,5,7,8,7,7,8,8,7,7,2,2,7,8,8,7,
		14,10,8,9,9,9,8,10,8,2,6,9,7,11,9,10,
		8,11,9,9,9,9,10,14,10,10,9,4,5,4,7,9,
		3,8,7,7,8,8,5,8,7,2,4,7,2,11,7,7,
		7,8,5,6,4,7,8,11,7,8,8,5,2,5,8
	};
	    
	  
     /**
      * Glyph positions in the image for fontSize 0, paired with widths0.
      */
     public static int offsets0[] = {
		0,7,15,23,35,47,63,76,83,92,100,110,122,129,139,145,
		153,166,177,188,200,212,223,235,247,259,271,279,286,298,310,322,
		334,350,364,377,391,405,418,431,446,460,467,478,491,502,518,532,
		547,559,575,588,601,614,627,640,657,670,683,696,703,711,719,729,
		742,750,762,773,784,796,807,815,827,839,844,853,864,871,887,898,
		910,921,933,942,952,960,971,982,997,1007,1018,1029,1039,1045,1054
	};

     /**
      * Cell widths for fontSize 16, indexed like widths8.
      */
     public static int widths16[] = {
		9,3,6,11,9,15,11,3,5,5,6,10,2,5,2,6,
		9,6,9,9,10,9,9,9,9,9,2,2,9,9,9,9,
		17,12,11,12,12,10,10,13,11,3,8,11,9,13,
		11,14,10,13,11,11,11,11,12,17,12,11,11,4,
		5,4,9,11,4,9,9,8,9,9,7,9,9,2,4,9,
		3,14,9,9,9,9,6,9,5,9,9,14,10,9,9,6,
		2,6,10
	};
	       
     /**
      * Glyph positions in the image for fontSize 16, paired with widths16.
      */
     public static int offsets16[] = {
		0,10,19,30,46,61,82,99,107,119,129,141,158,167,179,187,
		198,214,228,243,257,273,288,303,318,333,349,359,368,384,399,415,
		430,451,468,485,503,521,538,554,573,591,600,615,632,647,667,684,
		704,720,740,757,773,790,807,824,846,863,879,896,905,915,925,938,
		954,965,980,995,1009,1024,1038,1049,1064,1080,1087,1097,1111,1120,1140,1155,
		1170,1185,1200,1211,1225,1235,1250,1263,1281,1296,1310,1324,1336,1344,1356
	    };
	    	    	    
    
    // The set of all pre rendered images containing text glyphs 
    private static Image currentImage;
    /**
     * Twelve images, one per color (black or white), bevel (plain or shadow) and size;
     * pickFontImage chooses among them.
     */
    private static  Image arial11Black;
    private static  Image arial11BlackShadow;
    private static  Image arial14Black;
    private static  Image arial14BlackShadow;
    private static  Image arial18Black;
    private static  Image arial18BlackShadow;
    private static  Image arial11White;
    private static  Image arial11WhiteShadow;
    private static  Image arial14White;
    private static  Image arial14WhiteShadow;
    private static  Image arial18White;
    private static  Image arial18WhiteShadow;

    static {
        // Runs when the class is first initialized, so the glyph images are loaded before any
        // static draw call.
        loadImages();
    }

	public TextRenderer() {
		super();
		
		 // Loads again on each construction unless loaded is true.
		 loadImages();
	}
    // Loads the images. This method runs at startup
    private static  void loadImages() {
    	if(loaded==true)
    		return;
        // An exception on any image stops the sequence: that image and every later one stay null,
        // and currentImage keeps its previous value.
        try {
            arial11Black 				= Image.createImage("/arial_11_black.png");
            arial11BlackShadow 			= Image.createImage("/arial_11_black_shadow.png");
            arial14Black 				= Image.createImage("/arial_14_black.png");
            arial14BlackShadow 			= Image.createImage("/arial_14_black_shadow.png");
            arial18Black 				= Image.createImage("/arial_18_black.png");
            arial18BlackShadow 			= Image.createImage("/arial_18_black_shadow.png");

            arial11White 				= Image.createImage("/arial_11_white.png");
            arial11WhiteShadow 			= Image.createImage("/arial_11_white_shadow.png");
            arial14White 				= Image.createImage("/arial_14_white.png");
            arial14WhiteShadow 			= Image.createImage("/arial_14_white_shadow.png");
            arial18White 				= Image.createImage("/arial_18_white.png");
            arial18WhiteShadow 			= Image.createImage("/arial_18_white_shadow.png");
            
            // Default choice, replaced by each pickFontImage call.
            currentImage=arial14Black;
            
        } catch(Exception ex) {
            ex.printStackTrace(); 
        }
    }

   
    
    // Draws a glyph doing a clipping operation. Internal method
    private static void drawGlyph(Graphics g,int ch,int x,int y,int clipw,int cliph,TextStyle style){
	// Space (32) is rejected here though drawString passes it, so a space draws nothing yet still
	// advances by its table width.
	if (ch < 33 || ch > 126) {
	    return;
	}
	// font type 0 draws with the device font, 1 with the glyph images
	switch(style.fontType){
	case 0:
	    g.drawChar((char)ch, x, y, Graphics.TOP | Graphics.LEFT);
	    return;
	case 1:{
	    final int oldx = g.getClipX(); 
	    final int oldy = g.getClipY(); 
	    final int oldwidth = g.getClipWidth();
	    final int oldheight = g.getClipHeight();

	    // Resetting to the saved clip and then intersecting it with the glyph cell limits drawing
	    // to both, so neighbouring glyphs in the image are not shown.
	    g.setClip(oldx, oldy, oldwidth, oldheight);
	    g.clipRect(x, y, clipw, cliph);
			
	    int offset=0;
	    // Characters reaching here are 33 to 126, so base is always 32; e.g. 'A' (65) reads index
	    // 33.
	    int base = ch < 244 ? 32 : 192;
	    // A size other than 0, 8 or 16 leaves offset 0, drawing from the image's left edge.
	    switch(style.fontSize){
	    case 0:
		offset=offsets0[ch-base];
		break;
	    case 8:
		offset=offsets8[ch-base];
		break;
	    case 16:
		offset=offsets16[ch-base];
	    }
	    // Shifting left by offset puts the glyph's column at x; e.g. offset 60 at x 10 draws the
	    // image from x -50.
	    g.drawImage(pickFontImage(style), x - offset, y, Graphics.TOP | Graphics.LEFT);
	    // Restores the caller's clip so later drawing is not confined to this cell.
	    g.setClip(oldx, oldy, oldwidth, oldheight);
	}
	default:
	    return;
	}
    }
    
   
	// Draws a string on an image using the specified color and font
	public static void drawString(Graphics g, String s, int x, int y,TextStyle style) {
	    int xt = x;
	    int length = s.length();
	    // An empty string returns before any drawing.
	    if (length == 0) return;

	    // Draw the correct image depending on the font.
	    switch(style.fontType){
	    case 0:
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		return;
	    case 1:{
		
		for (int i = 0; i < length; i++) {
		    char ch=s.charAt(i);
				
		    // Control characters and anything past '~' are dropped and take no width.
		    if (ch<32 || ch>126){
			continue;
		    }
				
		    // Draw a character from the string
	     
		    int clipWidth=0;
		    int clipHeight=0;
		    // After the filter above, ch is 32 to 126, so base is always 32.
		    int base = ch < 244 ? 32 : 192;
		    // An unknown fontSize leaves width and height 0, so each character advances by
		    // letterSpacing only.
		    switch(style.fontSize){
		    case 8:
			clipWidth=widths8[ch-base];
			clipHeight=smallLineHeight;
			break;
		    case 0:
			clipWidth=widths0[ch-base];
			clipHeight=mediumLineHeight;
			break;
		    case 16:
			clipWidth=widths16[ch-base];
			clipHeight=largeLineHeight;
			break;
		    }
		    
		    drawGlyph(g,ch,xt,y,clipWidth,clipHeight,style);
		    
		    // The pen moves by cell width plus letterSpacing: with letterSpacing 1, a glyph of
		    // width 6 moves it 7 pixels.
		    xt += clipWidth + letterSpacing; 
		}
		return;
	    }
	    // Any fontType other than 0 or 1 draws nothing.
	    default:
		return;
	    }
	}

    // Picks the pre rendered glyph image for the style's color, bevel mode and font size.
    private static Image pickFontImage(TextStyle style) {
        // Color, bevel and font.getSize() pick the image here, while drawGlyph's offsets follow
        // style.fontSize, so both must describe the same size.
        Font font = style.font;
                
        // Signed int comparison: 0xFF111111 is negative, so opaque colors with a small RGB such as
        // 0xFF000000 pick black images, while 0xFFC0C0F0, or any color without the alpha byte such
        // as the positive 0xC5B9B9, picks white.
        if (style.textColor < 0xFF111111) {
        	// bevel mode 0 is solid, 1 is shadowed
        	switch (style.bevelMode) {
        	case 0:       
        		switch (font.getSize()) {
                	
                    case Font.SIZE_MEDIUM:
                        currentImage=arial14Black;
                    break;
                    
                    case Font.SIZE_SMALL:
                        currentImage=arial11Black;
                    break;

                    case Font.SIZE_LARGE:
                        currentImage=arial18Black;
                    break;
                }
        		break;
        		
        	case 1:
        		switch (font.getSize()) {
                	
            	case Font.SIZE_MEDIUM:
                	currentImage=arial14BlackShadow;
            	break;
            	
            	case Font.SIZE_SMALL:
                	currentImage=arial11BlackShadow;
	            break;
	
	            case Font.SIZE_LARGE:
	                currentImage=arial18BlackShadow;
	            break;
	        }
        	break;
        	}
        } else {
        	switch (style.bevelMode) {
	        	case 0:      
        		switch (font.getSize()) {
                	
	                case Font.SIZE_MEDIUM:
	                    currentImage=arial14White;
	                break;

	                case Font.SIZE_SMALL:
	                	currentImage=arial11White;
                	break;
                	
	                case Font.SIZE_LARGE:
	                	currentImage=arial18White;
                	break;
	            }
        	break;
        	
        	case 1:   
	        	switch (font.getSize()) {
	        	
	        		case Font.SIZE_MEDIUM:
	        			currentImage=arial14WhiteShadow;
	        		break;
	        		
	                case Font.SIZE_SMALL:
	                    
	                	currentImage=arial11WhiteShadow;
	                	
                	break;

	                case Font.SIZE_LARGE:
	                   currentImage=arial18WhiteShadow;
    	            break;
	            }
        		break;
        	}
        }
        // A size or bevelMode matched by no case returns whatever the previous call picked, or
        // arial14Black at first.
        return currentImage;
    }

    // Returns the width of a character in pixel
    public static int charWidth(char ch, TextStyle style) {
        // Same 32 to 126 filter as drawString, so other characters measure 0.
        if (ch < 32 || ch > 126) {
            return 0;
        }
        int base = ch < 244 ? 32 : 192;
        switch (style.fontSize) {

        case 8:
            return widths8[ch - base];

        case 0:
            return widths0[ch - base];

        case 16:
            return widths16[ch - base];
        }
        // An unknown fontSize measures 0.
        return 0;
    }



    // Returns the width of a text string in pixel
    public static int stringWidth(String s, TextStyle style) {
        // Null and empty strings measure 0.
        if ((s == null) || (s.length() == 0)){
            return 0;
        }
        int total = 0;
        int[] widthSet=null;
        switch (style .fontSize) {
        case 8:
            widthSet=widths8;
            break;
        case 0:
            widthSet=widths0;
            break;
        case 16:
            widthSet=widths16;
            break;
		}

	for (int i = 0; i < s.length(); i++) {
            char c=s.charAt(i);
            if (c<32 || c > 126) {
				continue;
            }	    
            int base = c < 244 ? 32 : 192; 
            // letterSpacing is added after every glyph, including the last, as in drawString's
            // advance: "ab" at size 8 is widths8[65]+1+widths8[66]+1.
            total += widthSet[c - base] + letterSpacing;
        }

        return total;
    }
    

    // Returns the line height of this text
    public static int lineHeight(TextStyle style) {
    	// fontSize values other than 8, 0 and 16 give height 0.
    	int height=0;
        switch (style.fontSize) {
            case 8:
                height=smallLineHeight;
                break;
            case 0:
                height=mediumLineHeight;
                break;
            case 16:
                height=largeLineHeight;
                break;
        }
        return height;
    }

}
