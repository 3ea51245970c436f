/*
 * Builds a fullscreen form from a vector of specs and keeps keyboard focus moving among its input
 * rows. rebuild clears the root widget and adds an image layer first. It then turns each
 * TextFieldSpec into wrapped TextLabel rows and each ItemSpec into a horizontally centred
 * InputButton, stacking rows down the screen through nextY, and finally adds the two soft-key
 * ButtonItems. addLabel and addItem only append specs under lock, so new rows appear only after
 * the next rebuild. Focus lives in the selected flag of Toggleable children and is moved by index;
 * refreshSelection, run after every paint, locks the selected InputButton and unlocks the rest.
 * showDialog and hideDialog add and remove a MessageDialog child, saving and restoring the focused
 * item around it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertical form made of wrapped labels and input fields above two soft-key buttons at the bottom.
 * Elements are specs that rebuild turns into widgets.
 */
public class FormScreen extends BaseScreen implements IntPairCallback {

    // Default styles and Flags
    public TextStyle defaultStyle;
    public String leftLabel;
    public String rightLabel;
	/**
	 * Top y of the first row; rebuild resets nextY to this value (40).
	 */
	public int initialY;
	public int itemGap;
	/**
	 * Running y for the next row, advanced to a widget's bottom plus itemGap after each label line
	 * or input button is placed.
	 */
	public int nextY;
	public Image icon;
	public ButtonItem leftButton;
	public ButtonItem rightButton;
    public MessageDialog dialog;
	/**
	 * Guards edits to elements and to the root's children, alongside the synchronized methods.
	 */
	public Object lock;
	public ActionListener listener;
	public KeyHandler handler;

	// Layered surfaces
	private ImageOverlay contentLayer;
	
	// Internal state
	private Object focusedItem;
	/**
	 * Specs read by rebuild, in order; it holds the caller's vector when one was passed to a
	 * constructor.
	 */
	public Vector elements;
	private Vector wrappedLines;
	private Vector itemList;
	public final IntXY position = new IntXY();
	/**
	 * Shared scratch point reused for each placement instead of allocating a new point per widget.
	 */
	public IntXY cursor;
	
	/**
	 * A non-null vec is kept by reference, so later addLabel and addItem calls append into the
	 * caller's vector; rebuild runs at once, so specs already present are shown.
	 */
	public FormScreen(Vector vec, String leftLabel, String rightLabel, Image img) {
		defaultStyle = new TextStyle(64, 0, 0, 0xff000000, 0, 0);
		this.leftLabel = null;
		this.rightLabel = null;
		initialY = 40;
		itemGap = 5;
		nextY = initialY;
		cursor = new IntXY();
		focusedItem = new Object();
        this.elements = new Vector();
		lock = new Object();
		
		setFullscreen(true);
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		icon = img;
		
		ready = false;
		dialog = new MessageDialog(this, new MapSettings(), "", "", "Ok", null, handler);
		synchronized(lock) {
			if (vec != null)
                elements = vec;
		}
		rebuild();
	}
	
	/**
	 * Same as the other constructor, but the handler is stored before the dialog is built, so both
	 * the dialog and the soft-key buttons receive it.
	 */
	public FormScreen(Vector vec, String leftLabel, String rightLabel, Image img, KeyHandler handler) {
		defaultStyle = new TextStyle(64, 0, 0, 0xff000000, 0, 0);
		this.leftLabel = null;
		this.rightLabel = null;
		initialY = 40;
		itemGap = 5;
		nextY = initialY;
		cursor = new IntXY();
		focusedItem = new Object();
        this.elements = new Vector();
		lock = new Object();
		
		setFullscreen(true);
		this.handler = handler;
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		icon = img;
		
		dialog = new MessageDialog(this, new MapSettings(), "", "", "Ok", null, handler);
		synchronized(lock) {
			if (vec != null)
                elements = vec;
		}
		rebuild();
	}
	
	/**
	 * Delegates to rootItem.containsChild for the given widget.
	 */
	public boolean accepts(Widget2 widget) { 
		return rootItem.containsChild( widget ); 
	}
	
	public final synchronized void rebuild() {
			ItemSpec spec;
			TextFieldSpec textField;
			Theme theme;
			InputButton button;
			// Restart stacking from the top so repeated rebuilds don't push rows further down.
			nextY = initialY;
	    	rootItem.clearChildren();
	    	// A new ImageOverlay is added first, so after a rebuild it sits at child index 0,
	    	// before any row.
	    	contentLayer  = new ImageOverlay( this, icon, position );
	    	rootItem.addChild(contentLayer);
			
	    	if ( (elements != null) && elements.size() > 0 ) {
				for(int i = 0; i < elements.size(); i++) {
					if ( elements.elementAt( i ) instanceof TextFieldSpec ) {
						textField = (TextFieldSpec)elements.elementAt( i );
						// Empty labels are skipped.
						if (textField.label != null && textField.label.length() > 0)
							layoutText(textField.label, textField.style, 15, getWidth() - 20, textField.align);
				} else if ( elements.elementAt( i ) instanceof ItemSpec ) {
					 try {
                         spec = ( ItemSpec )elements.elementAt( i );
						 theme = ensureTheme(spec.style);
						 // Centres the field: a width of 240 and a theme maxWidth of 200 give x =
						 // 120 - 100 = 20.
						 int x = getWidth() / 2 - theme.maxWidth / 2;
						 theme.layoutPoint.set(x, nextY);
						 
						 button = new InputButton( this, theme, spec.id, spec.mode );
						 button.setSelected(false);
						 button.setLocked(false);
						 // The spec's limit becomes the button's maxLength.
						 button.maxLength = spec.limit;
						 button.setLabel(spec.label != null ? spec.label : "");
						 button.enable();
						 // Registers this form, so the button's codes reach handle.
						 button.setListener(this);
						 
						 
						 if(spec.hint != null)
							 button.setHint( spec.hint );
						 
						 rootItem.addChild( button );
						 nextY = bottomOf( button ) + itemGap;
					 } catch( Throwable e ) {
						 e.printStackTrace();
					 }
	             }
	        }
	    	}
	    	
	    	// Soft keys are added after all rows, so they come last among the children.
	    	layoutButtons();
	    }
	    
	    /**
	     * A null theme is replaced by a new one; a non-null theme is changed in place, with style
	     * mode 1 set on the caller's object.
	     */
	    public static Theme ensureTheme(Theme theme) {
		    if (theme == null)
		        theme = new Theme();
		    theme.setStyleMode(1);
		    return theme;
		}
		
		// Layout
		public void layoutButtons() {
		    // Left button, bottom left
		    leftButton = new ButtonItem( this, 0xff00f000, true, leftLabel, defaultStyle, position, 30, 0, handler);
		    // Bottom-left: bounds.y serves as the button's height, so a screen 320 high and a
		    // button 20 high give y = 300.
		    cursor.set(0, this.getHeight() - this.leftButton.getBounds().y);
		    leftButton.setPosition(cursor);
		    rootItem.addChild(leftButton);

		    // Right button, bottom right
		    rightButton = new ButtonItem( this, 0xff00f000, true, rightLabel, defaultStyle, position, 31, 1, handler);
		    // Bottom-right: x is the width minus the button's width, e.g. 240 - 60 = 180.
		    cursor.set(this.getWidth() - this.rightButton.getBounds().x , this.getHeight() - this.rightButton.getBounds().y);
		    rightButton.setPosition(cursor);
		    rootItem.addChild(rightButton);
		}

		// Logic
		public static int bottomOf(Widget w) {
		    // Bottom edge is position.y plus height: a row at 40 that is 12 high ends at 52, so
		    // with itemGap 5 the next row starts at 57.
		    return w.position.y + w.getBounds().y;
		}
		
		// Public API
		public final void addLabel(String text, TextStyle style, int align) {
			// Only the spec is stored; call rebuild to show it.
			synchronized( lock ) {
				// align: 2=center, anything else left-aligns
				elements.addElement(new TextFieldSpec(text, style, align));
			}
		}
		
		public final void addItem(String label, String hint, Theme theme, int id) {
			synchronized( lock ) {
				// Mode defaults to 0.
				elements.addElement(new ItemSpec(label, hint, theme, id, 0));
			}
		}

		public final void addItem(String label, String hint, Theme theme, int id, int mode) {
			synchronized( lock ) {
				elements.addElement(new ItemSpec(label, hint, theme, id, mode));
			}
		}
		
		// Paint: delegate to BaseScreen, then sync focus states
		public final void paint(Graphics g) {
			// Focus locks are synced after every paint.
			super.paint(g);
			refreshSelection();
		}
		
		// Input
		public void handle(int code, int id) {

	                // Code 5 passes the text of the InputButton with that id to the listener; code
	                // 6 moves down and wraps to the first item; code 7 moves up and wraps to the
	                // last.
	                switch (code) {
	                    case 5: if (this.listener != null)
	                        this.listener.handleInput(findItem(id).getText(), id); break;

	                    case 6: if (!this.selectNext())
	                        this.focusFirst(); break;

	                    case 7: if (!this.selectPrevious())
	                        this.selectLast(); break;
	    }
		}
		
        /**
         * Returns the first InputButton child whose id matches, or null when none matches.
         */
        public final InputButton findItem(int id)
        {
            InputButton result = null;
            synchronized(lock)
            {
                if (rootItem.getChildren() != null)
                {
                    int itemCount = rootItem.getChildren().size();
                    for (int i = 0; i < itemCount; i++)
                    {
                        if ((rootItem.getChildren().elementAt(i) instanceof InputButton) && ((InputButton)rootItem.getChildren().elementAt(i)).id == (id))
                        {
                            result = (InputButton)(rootItem.getChildren().elementAt(i));
                            break;
                        }
                    }
                }
            }
            return result;
        }
        
	    // Layout Util
	    public final void layoutText(String text, TextStyle style, int start, int maxWidth, int align) {
	        // Splits the text into lines that fit maxWidth in the given style; each line becomes
	        // its own TextLabel row.
	        wrappedLines = TextWrapper.wrap(text, style, maxWidth);
			TextLabel label = null;
			synchronized (lock) {
				if (wrappedLines!= null)
				{
					// place each line
					for (int i = 0; i < wrappedLines.size(); i++)
					{
						// Alignment 0, and any value other than 2, starts the line at start.
						if (align==0)
						{
							cursor.set(start, nextY);
							label = new TextLabel(this, (String)wrappedLines.elementAt(i), style, cursor);
						} else {
							if (align==2)
							{
								int lineWidth = TextRenderer.stringWidth((String)wrappedLines.elementAt(i), style);
								int left = maxWidth / 2;
								left = start + (left - lineWidth / 2);
								cursor.set(left, nextY);
								label = new TextLabel(this, (String)wrappedLines.elementAt(i), style, cursor);
							} else {
								cursor.set(start, nextY);
								label = new TextLabel(this, (String)wrappedLines.elementAt(i), style, cursor);
							}
						}
						rootItem.addChild(label);
						nextY = bottomOf( label ) + itemGap;
					}
				}
			}
			// The wrapped lines are only needed while placing them.
			wrappedLines = null;
		}
		
	    /**
	     * Both soft-key buttons are removed and recreated with the new handler; the dialog keeps
	     * the handler it was built with.
	     */
	    public final void setHandler(KeyHandler handler) {
	        synchronized (lock) {
                // Rebuilds the buttons with the new handler.
                this.handler = handler;
                this.rootItem.removeChild(leftButton);
                this.rootItem.removeChild(rightButton);
                layoutButtons();
	        }
	    }
		
		// Focus management
	    public final synchronized void refreshSelection() {
	        // Leaves the form's rows untouched while the dialog is a child.
	        if(!isDialogShown()) {
	            // When nothing is selected, the first InputButton found gets selected.
	            boolean first = (getFocused( ) == null);
	            itemList = rootItem.getChildren();
	            Object elem;
	            InputButton b;
	
	            for (int i = 0; i < itemList.size(); i++) {
	            	if( (elem = itemList.elementAt(i)) == null )
	            		continue;
	                if (elem instanceof InputButton) {
	                    b = (InputButton) elem;
	                    if (first) {
	                        b.setSelected(true);
	                        first = false;
	                    }
	
	                    // The selected button is locked and every unselected one unlocked, so at
	                    // most the selected row is locked after this pass.
	                    if (b.isSelected() && !b.isLocked())
	                        b.setLocked(true);
	                    
	                    if (!b.isSelected() && b.isLocked())
	                        b.setLocked(false);
	                }
	            }
	        }
	    }
		
		// Public API
		public final synchronized boolean selectNext()
		{
			// Returns false when nothing is selected or no Toggleable follows; handle then wraps
			// to the first item.
			int selectedIn = findSelected();
			if (selectedIn > -1)
			{
				int to = findNext(selectedIn);
				if (to> -1)
				{
					((Toggleable)rootItem.getChildren().elementAt(selectedIn)).setSelected(false);
					((Toggleable)rootItem.getChildren().elementAt(to)).setSelected(true);
					return true;
				}
			}
			return false;
		}
		
		public final synchronized boolean selectPrevious() {
			int selectedIn = findSelected();
			if (selectedIn > -1)
			{
				int to = findPrevious(selectedIn);
				if (to> -1)
				{
					((Toggleable)rootItem.getChildren().elementAt(selectedIn)).setSelected(false);
					((Toggleable)rootItem.getChildren().elementAt(to)).setSelected(true);
					return true;
				}
			}
			return false;
		}
		
		private synchronized int findPrevious(int currentIndex) {
			Vector v = rootItem.getChildren();
			// Scans downward and stops at index 1; after rebuild, index 0 holds the image layer.
			for (int i = currentIndex - 1; i > 0; i--) // find previous focusable item
			{
				Object obj;
				if( (obj = v.elementAt(i)) == null)
					continue;
				if (obj instanceof Toggleable)
				{
					return i;
				}
			}
			return -1;
		}

		private synchronized int findNext(int currentIndex) {
			Vector v = rootItem.getChildren();
			for (int i = currentIndex + 1; i < v.size(); i++) // find next focusable item
			{
				Object obj;
				if( (obj = v.elementAt(i)) == null )
					continue;
				if (obj instanceof Toggleable)
				{
					return i;
				}
			}
			return -1;
		}
		
		public final synchronized int findSelected() {
			Vector v = rootItem.getChildren();
			for (int i = 0; i < v.size(); i++) // find selected
			{
				Object obj;
				if( (obj = v.elementAt(i)) == null )
					continue;
				if (obj instanceof Toggleable)
				{
					if (((Toggleable)obj).isSelected() ) {
						return i;
					}
				}
			}
			return -1;
		}
		
		public final synchronized Object getFocused() {
			return rootItem.findSelectedChild();
		}
		
		private synchronized int findFirst() {
			Vector v = rootItem.getChildren();
			for (int i = 0; i < v.size(); i++) // find first focusable item
			{
				Object obj;
				if( (obj = v.elementAt(i)) == null )
					continue;
				if (obj instanceof Toggleable)
					return i;
			}
			return -1;
		}
		
		public final synchronized boolean focusFirst()
		{
			int first = findFirst();
			int last = findSelected();
			// Moves the selection to the first Toggleable when another is selected; otherwise,
			// with nothing selected or the first already selected, the first is locked and
			// refreshed as an InputButton.
			if (first>-1 && last > -1 && first != last) {
				((Toggleable)rootItem.getChildren().elementAt(last)).setSelected(false);
				((Toggleable)rootItem.getChildren().elementAt(first)).setSelected(true);
				return true;
			} else {
				if(first > -1) {
					((Toggleable)rootItem.getChildren().elementAt(first)).setLocked(true);
					((InputButton)rootItem.getChildren().elementAt(first)).refresh();
					return true;
				}
			}
			return false;
		}
		
		public final synchronized boolean selectLast()
		{
			// Passing the child count makes findPrevious start at the last child.
			int to = findPrevious( rootItem.getChildren().size() );
			int from = findSelected();
			if ( to > -1 && from > -1 ) {
				((Toggleable)rootItem.getChildren().elementAt(from)).setSelected(false);
				((Toggleable)rootItem.getChildren().elementAt(to)).setSelected(true);
				return true;
			}
			return false;
		}
		
		// Dialog API
        public final synchronized void showDialog(String title, String text) {
            synchronized (lock) {
                // The focused item is saved, reset if it is an InputButton and deselected, so
                // hideDialog can reselect it.
                focusedItem = getFocused();

                if (focusedItem instanceof InputButton)
                    ((InputButton) focusedItem).reset();
                if (focusedItem != null)
                    ((Toggleable) focusedItem).setSelected(false);
                dialog.setSelected(true);
                dialog.updateText(title, text);

                // Add the dialog, then refresh focus.
                rootItem.addChild(dialog);
                refreshSelection();
            }
        }

        public final synchronized void hideDialog() {
        	synchronized(lock) {
				// Reselects the saved item; the dialog is removed only afterwards, so
				// isDialogShown stays true until the last step.
				dialog.setSelected(false);
				if(focusedItem != null)
					((Toggleable)focusedItem).setSelected(true);
				refreshSelection();
				rootItem.removeChild(dialog);
			}
		}

		/**
		 * True while the dialog is a child of the root.
		 */
		public final boolean isDialogShown() {
			synchronized(lock) {
				return rootItem.containsChild( dialog );
			}
		}
	}
