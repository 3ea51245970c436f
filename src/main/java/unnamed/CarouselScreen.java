/*
 * Lays out a horizontal carousel: a row of small item buttons, a selector over the chosen one, and
 * a centred large icon, title and subtitle for that item. Subclasses call setItemCount first, then
 * addItem for each index, then selectIndex, which reads the arrays addItem filled and moves the
 * shared views. Key presses map to previous, next and onSelect unless the message dialog is in
 * rootItem, and selection wraps at both ends when there is more than one item. Most methods print
 * any Throwable instead of passing it on.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class CarouselScreen extends BaseScreen
{
	// Generic settings
	public TextStyle textStyle = new TextStyle(32, 0, 1, 0xFF000000, 0, 0);

	public TextStyle titleStyle = new TextStyle(64, 0, 1, 0xFFFFFFFF, 0, 1);
	
	public TextStyle subtitleStyle = new TextStyle(64, 8, 0, 0xFFFFFFFF, 0, 1);

	// Static content
	private ImageOverlay mainIcon, arrows, selector, iconView;

	private ImageOverlay[] itemButtons;
	private Image[] itemImages;
	private String[] itemTitles, itemSubtitles, itemSounds;
	
	private TextLabel titleLabel;
	private TextLabel subtitleLabel;

	// Dialog
	public MessageDialog messageBox;

	// Page layout
	public int selectedIndex = -1;
	public int itemCount = -1;
	private boolean locked = false;
	private int itemSpacing = 40;

	private final IntXY origin = new IntXY();

	/**
	 * Scratch point reused by every layout call; each use sets it just before passing it to a
	 * view.
	 */
	private IntXY position = new IntXY();
	public int iconY = 45;
	private int titleY = 200;
	private int subtitleY = 220;
	/**
	 * Vertical line of the item buttons; the selector sits 5 above it and the arrows 35 below.
	 */
	private int itemY = 245;

	public CarouselScreen() throws Throwable 
	{
		// Unused style instance
		new TextStyle(64, 8, 0, -1, 0, 1);

		// Current layer occupies all area
		setFullscreen(true);
		
		// Construct the message dialog
		messageBox = new MessageDialog(this, new MapSettings(), "", "", "Ok", null);
		
		// Create GUI components
		if(mainIcon == null) {
			// The origin point is shared with the other views created with it; whether each view
			// copies it is decided by ImageOverlay.
			selector = new ImageOverlay(this, ImageCache.getImage("/button.png"), origin);
			mainIcon = new ImageOverlay(this, ImageCache.loadImage("/main.png", true), origin);

			// Centres the small back image against the bottom edge: on a 240-wide screen with a
			// 40-wide image, x is 120-20=100 and y is the screen height less the image height.
			position.set(
					getWidth()/2 - ImageCache.getImage("/back_small.png").getWidth()/2, 
					getHeight()-ImageCache.getImage("/back_small.png").getHeight());
			new ImageOverlay(this, ImageCache.getImage("/back_small.png"), position);

			position.set(getWidth()/2 - ImageCache.getImage("/arrows.png").getWidth()/2, itemY + 35);
			arrows = new ImageOverlay(this, ImageCache.getImage("/arrows.png"), position);
		}
		
		rootItem.addChild(mainIcon, rootItem.minPriority);
		
		// The icon view starts with a 1x1 placeholder that selectIndex replaces; if this block
		// fails, iconView stays null and the later setImage throws inside selectIndex's catch.
		try {
			Image emptyImage = Image.createImage(1, 1);
			iconView = new ImageOverlay(this, emptyImage, origin);
	        rootItem.addChild( iconView );
		} catch(Throwable e) {
			 e.printStackTrace();
		}

        titleLabel = new TextLabel(this, "", titleStyle, origin);
        
        subtitleLabel = new TextLabel(this, "", subtitleStyle, origin);
        
        rootItem.addChild( titleLabel );
        rootItem.addChild( subtitleLabel );
        
	}
	
	/**
	 * Replaces all item arrays, so items must be added again afterwards. The arrows and selector
	 * are shown only when there is more than one item.
	 */
	public final void setItemCount(int count)
	{
		try {
			this.itemCount = count;

			itemImages = new Image[count];

			// Earlier buttons leave rootItem before the array is replaced, because the new array
			// no longer holds the references needed to remove them.
			if(itemButtons != null && itemButtons.length > 0) {
				for(int counter = 0; counter < itemButtons.length; counter++) {
					if( rootItem.containsChild( itemButtons[counter]) ) {
						rootItem.removeChild( itemButtons[counter]);
					}
				}
			}
			itemButtons = new ImageOverlay[count];
			itemTitles = new String[count];
			itemSubtitles = new String[count];
			itemSounds = new String[count];
			
			if(count > 1) {
				rootItem.addChild( arrows, 1.0);
				rootItem.addChild( selector, 1.0);
			} else {
				rootItem.removeChild( arrows);
				rootItem.removeChild( selector);
			}
			
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	public final void addItem(
			int index, 
			Image mainImage,
			Image smallImage,
			String title,
			String subtitle,
			String soundFileName)
	{
		try {
			itemImages[index] = mainImage;

			// Spaces buttons itemSpacing apart around the screen centre: with width 240 and 5
			// items, x = 120 - 200/2 + index*40, so index 0 sits at 20 and index 4 at 180.
			position.set(
					getWidth()/2 - itemCount*itemSpacing/2 + index*itemSpacing, 
					itemY);
			itemButtons[index] = new ImageOverlay(this, smallImage, position);	
			if(!rootItem.containsChild(itemButtons[index])) {
				rootItem.addChild( itemButtons[index]);
			}

            itemTitles[index] = title;
            itemSubtitles[index] = subtitle;
            itemSounds[index] = soundFileName;
            
            
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	public final void handleKey(int keyCode)
	{
		try {
			// While the message dialog is shown, keys only go to the layers
			if( rootItem.containsChild( messageBox) ) {
				super.handleKey(keyCode);
				
			} else {
				super.handleKey(keyCode);

				// Handle Key code
				switch (KeyMapper.mapKeyToAction(keyCode)) {

				// Only actions 0, 1 and 6 do anything here; the other listed cases and any
				// unlisted action leave after the super call.
				case 0: // Previous image/item
					selectPrevious();
					return;

				case 1: // Next image/item
					selectNext();
					return;

				case 2: 
					return;

				case 3: 
					return;

				case 6:
					onSelect();
					break;

				case 30: 
					return;

				case 31: 
					return;

				case 40: 
					return;
				}
			}

		} catch(Throwable t) {
			t.printStackTrace();
		}
	}

	public final void selectPrevious()
    {
    	if( locked ) {
    		return;
    	}

    	// Wraps from the first item to the last; otherwise steps back and lets selectIndex clamp,
    	// so with one item, or with nothing selected yet (-1), this lands on 0.
    	if( (itemCount > 1) && (selectedIndex == 0) ) {
    		selectIndex(itemCount - 1);

    	} else {
    		selectIndex(selectedIndex-1);
    	}
    }
	
	public void selectNext()
	{
		if( (itemCount > 1) && (selectedIndex == (itemCount - 1)) ) {
			selectIndex(0);

		} else {
			selectIndex(selectedIndex+1);
		}
	}

    public abstract void onSelect();
    
    public void selectIndex(int index)
    {
    	try {
	        int middleX = 0;
	        
	    	// Clamps into range: with 5 items, -3 becomes 0 and 9 becomes 4. Before setItemCount
	    	// runs this gives 0, and the null arrays below throw into the catch.
	    	selectedIndex = Math.max(0, Math.min(itemCount-1, index));

	    	// Button selector
			middleX = getWidth()/2 - itemCount*itemSpacing/2 + selectedIndex*itemSpacing - 4;
			// Same x as the item's button in addItem, shifted 4 left and 5 up; index 2 on a
			// 240-wide screen with 5 items gives 120-100+80-4=96.
			position.set(middleX, itemY - 5);
			selector.setPosition(position);
		
	    	// Position title
			int titleWidth = TextRenderer.stringWidth(itemTitles[selectedIndex], titleStyle);
			titleLabel.setText(itemTitles[selectedIndex]);
			// Centres the title: a 100-wide title on a 240-wide screen starts at x 70.
			position.set(getWidth()/2-titleWidth/2, titleY);
			titleLabel.setPosition(position);
			
			
	    	// Position subtitle
			int subTitleWidth = TextRenderer.stringWidth( itemSubtitles[selectedIndex], subtitleStyle);
			subtitleLabel.setText(itemSubtitles[selectedIndex]);
			position.set(getWidth()/2-subTitleWidth/2, subtitleY);
			subtitleLabel.setPosition(position);
			
			// Icon
	        iconView.setImage(itemImages[selectedIndex]);  
			position.set(getWidth()/2 - itemImages[selectedIndex].getWidth() / 2, iconY);
	        iconView.setPosition(position);
	        
	        // Play sound
	        if( (itemSounds[selectedIndex] != null) && (DisplayManager.getCurrent() == this) ) {
	            // Sound plays only when this screen is DisplayManager's current one, so selections
	            // made before it is shown stay silent.
	            SoundPlayer.play(itemSounds[selectedIndex], true);
	            RemoteLogger.report("AudioPlay", "AppScreen");
	        }

    	} catch(Throwable t) {
    		t.printStackTrace();
    	}
    }
    
    public final void handlePointer(int x, int y)
	{
		super.pointerPressed(x, y);
	}
	
	public final void showMessage(String title, String message)
	{
		// Nothing happens when both are null; otherwise the dialog is added to rootItem, which
		// handleKey and isMessageShown test for.
		if(message != null || title != null) {
			messageBox.updateText(title, message);
			rootItem.addChild(messageBox);
		}
	}

	public final void hideMessage()
	{
		rootItem.removeChild(messageBox);		
	}
	
	public final boolean isMessageShown()
    {
		return rootItem.containsChild( messageBox);
    }
	
}
