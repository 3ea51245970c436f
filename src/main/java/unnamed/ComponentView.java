/*
 * Lets a ViewContainer sit in a screen as a widget: paint draws the container at this widget's
 * position shifted by the parent's offset, and each key and pointer handler returns the answer of
 * the container's overlay. With no content, or when a call throws, the handlers return false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ComponentView extends Widget 
{
	public ViewContainer content;
	private IntXY offset = new IntXY();
	
	public ComponentView(BaseScreen container, ViewContainer content)
	{
		super(container);
		this.content = content;
	}
	
    public final void paint(Graphics graphics, int offsetX, int offsetY) 
    {
		try {
			if(content != null) {
				// One point is reused on every paint; position (10,20) with offset (5,0) paints
				// the content at (15,20).
				offset.set(position);
				offset.translate(offsetX, offsetY);
				content.paint(graphics, offset);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
    }
	
    public final boolean handleKeyPress(int keyCode) 
    {
		try {
			if(content != null) {
				return content.overlay.handleKeyPress(keyCode);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
    	
    	return false;
    }
    
    public final boolean handlePointerPressed(int x, int y) 
    {
		try {
			if(content != null) {
				return content.overlay.handlePointerPressed(x, y);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
    	
    	return false;
    }
    
    public final boolean handlePointerDragged(int x, int y) 
    {
		try {
			if(content != null) {
				return content.overlay.handlePointerDragged(x, y);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
    	
    	return false;
    }
    
    public final boolean handlePointerReleased(int x, int y) 
    {
		try {
			if(content != null) {
				return content.overlay.handlePointerReleased(x, y);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
    	
    	return false;
    }

}
