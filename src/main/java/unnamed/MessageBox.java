/*
 * Full-screen message screen showing a title, a wrapped message and an optional second icon,
 * stacked and centered. The constructor adds the first icon view, plus a title label and message
 * field for whichever strings are non-null, to rootItem. setIcon and setTexts add, replace or
 * update these views and then call layoutContents, which measures whatever is present and
 * positions it top to bottom. One cursor IntXY is reused for every position it passes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class MessageBox extends BaseScreen {
    
	private TextStyle titleStyle = new TextStyle(64,16,1,0xffc0c0f0,1,1);
    private TextStyle textStyle = new TextStyle(64,8,1,0xffc0c0f0,0,1);
    private TextLabel titleLabel;
    public TextField messageLabel;
    public int contentY=0;
	private ImageOverlay iconView;
	private ImageOverlay secondaryIconView;

    /**
     * Shared start position for the first icon view and any new title label; layoutContents never
     * moves the first icon view.
     */
    private final IntXY iconPosition = new IntXY();
    private IntXY cursor = new IntXY();
    private IntXY textSize = new IntXY();
    

    public MessageBox(String title, String text, Image icon) throws Throwable {
        super();
        setFullscreen(true);
		iconView=new ImageOverlay(this,icon, iconPosition);
		rootItem.addChild(iconView);
        
        if (title != null) {
			titleLabel=new TextLabel(this,title,titleStyle,iconPosition);
	        rootItem.addChild(titleLabel);        
        }
		if (text != null) {
            cursor.set(2,5);
			// The message box starts at (2,5), sized to the screen less 6 wide and 10 tall.
			textSize.set(getWidth()-6,getHeight()-10);
            messageLabel = new TextField(this,text,textStyle,cursor,textSize,2);
            rootItem.addChild(messageLabel);
		}
    }    
    
    public final void setIcon(Image icon) {        
		if (icon!=null) {
			if (this.secondaryIconView==null) {
				this.secondaryIconView=new ImageOverlay(this,icon, iconPosition);				
			}
			else {
				this.secondaryIconView.setImage(icon);
			}
			// addChild runs on both branches, including when the existing view only received a new
			// image.
			rootItem.addChild(this.secondaryIconView);
		}
		else {
			// A null icon removes the view, so layoutContents no longer reserves space for it.
			if (secondaryIconView!=null) {
				rootItem.removeChild(secondaryIconView);
				secondaryIconView=null;
			}
		}
		layoutContents();
    }
    
    public final void setTexts(String title, String text) {
        if (title != null) {
            if (titleLabel != null) {
                titleLabel.setText(title);
            } else {
                rootItem.removeChild(titleLabel);
                titleLabel = new TextLabel(this, title, titleStyle, iconPosition);
                rootItem.addChild(titleLabel);
            }
        }
        if (text != null) {
            if (messageLabel != null) {
                messageLabel.setText(text);
            } else {
                rootItem.removeChild(messageLabel);
                // A message field created here starts at (5,5) with width screen minus 10, unlike
                // the constructor's 2 and minus 6; layoutContents then moves it.
                cursor.set(5, 5);
                textSize.set(getWidth() - 10, getHeight() - 10);
                messageLabel = new TextField(this, text, textStyle, cursor, textSize, 2);
                rootItem.addChild(messageLabel);
            }
        }
        layoutContents();
    }
    
    public void layoutContents()
    {
    	 int titleWidth=0, titleHeight=0,messageWidth=0,messageHeight=0,iconWidth=0,iconHeight=0;
    	if (titleLabel!=null) {
    		// getBounds gives the width in x and the height in y.
    		titleWidth=titleLabel.getBounds().x;
    		titleHeight=titleLabel.getBounds().y;
    	}    
    	if (messageLabel!=null) {
    		// The text width comes from the field's size, which is its layout box, not its
    		// measured bounds.
    		messageWidth=messageLabel.size.x;
    		messageHeight=messageLabel.getBounds().y;
    	}
    	if (this.secondaryIconView!=null) {
    		iconWidth=this.secondaryIconView.getBounds().x;
    		iconHeight=this.secondaryIconView.getBounds().y;
    	}  	
    	// Example: screen height 320, title 20, message 60, no icon: 160 - 115/2 = 103, so the
    	// title sits at y 103, the message at 103+20+15 = 138, and contentY ends at 203.
    	contentY=getHeight()/2-(titleHeight+30+messageHeight+5+iconHeight)/2;
    	cursor.set(getWidth()/2 - titleWidth/2,contentY);
    	if (this.titleLabel!=null) {
    		this.titleLabel.setPosition(cursor);
    	}
    	contentY+=titleHeight+15;
        cursor.set(getWidth()/2 - messageWidth/2,contentY);
        if (this.messageLabel!=null) {
     		this.messageLabel.setPosition(cursor);
        }
     	contentY+=messageHeight+5;
     	if (this.secondaryIconView!=null) {
        	cursor.set(getWidth()/2 - iconWidth/2,contentY);
    		this.secondaryIconView.setPosition(cursor);    		
    	}
    }
}
