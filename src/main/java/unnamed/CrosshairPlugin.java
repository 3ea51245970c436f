/*
 * Plugin that paints a crosshair at the point the container reports as its view center. The
 * constructor tries once to load a bundled image and keeps its size; if loading fails the image
 * stays null and paint draws four line arms instead, outlined in white when showOutline is true.
 * paint refills the reused position field, shifts the origin by center, draws, and shifts it back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CrosshairPlugin extends Plugin {
   
	private int crosshairColor;
	private boolean showOutline;
	private Image crosshairImage;
	private int imageWidth, imageHeight;
	private IntXY position;

	public CrosshairPlugin(ViewContainer view)
	{
		
		super(view,"Crosshair");
		this.crosshairColor=0xFF000000;
		this.showOutline=true;
		this.crosshairImage=null;
		// These 25-pixel defaults survive only when the image fails to load, and paint then never
		// reads them.
		this.imageWidth = 25;
		this.imageHeight = 25;
		this.position = new IntXY();
		
		try {
			crosshairImage = Image.createImage("/images/plugins/crosshair/crosshair.png");	
			this.imageWidth = crosshairImage.getWidth();
			this.imageHeight = crosshairImage.getHeight();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}	
    public final void paint(Graphics graphics, final ProjectedPoint loc,final int scale, final IntXY center)
    {
 		try {
	        // Position is never set elsewhere here, so it starts at the origin each time before
	        // getViewCenter.
	        container.getViewCenter(this.position);
	        int ix= this.position.x;
	        int iy= this.position.y;
	        // Drawn relative to center; the translation is undone after drawing.
	        graphics.translate(center.x, center.y);
	        if (crosshairImage!=null)
	        	graphics.drawImage(crosshairImage,ix-imageWidth/2,iy-imageHeight/2,Graphics.LEFT | Graphics.TOP);
	        else{
	        	if (this.showOutline)
	            {
	        		graphics.setColor(0xFFFFFFFF);
	        		// Each rect frames one arm a pixel wider on every side: the left arm runs
	        		// ix-10 to ix-5 on row iy, and the rect spans ix-11 to ix-4 and iy-1 to iy+1.
	        		graphics.drawRect(ix - 11, iy - 1, 7, 2);
	        		graphics.drawRect(ix + 4, iy - 1, 7, 2);
	        		graphics.drawRect(ix - 1, iy - 11, 2, 7);
	        		graphics.drawRect(ix - 1, iy + 4, 2, 7);
	            }
	            graphics.setColor(this.crosshairColor);
	    		graphics.drawLine(ix - 10, iy, ix -5, iy);
	    		graphics.drawLine(ix + 5, iy, ix + 10, iy);
	    		graphics.drawLine(ix, iy - 10, ix , iy -5);
	    		graphics.drawLine(ix, iy + 5, ix , iy + 10);
	        }
	        graphics.translate(-center.x, -center.y);
 		}
 		catch(Exception e) {
 			e.printStackTrace();
 		}
     }
}
