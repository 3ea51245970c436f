/*
 * Keeps child plugins sorted by ascending depth, with a parallel Vector holding each child's depth
 * as a Double at the same index. Painting walks from lowest to highest depth, so later children
 * draw over earlier ones, while key, pointer and touch events go from highest to lowest and stop
 * at the first enabled child that returns true. Every walk holds the children lock, and a
 * Throwable from one child is printed without stopping the walk.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DrawableGroup extends Plugin 
{
    /**
     * insertChild changes children and depths together, so index i in each refers to the same
     * child.
     */
    public Vector children;
    private Vector depths;
    /**
     * minDepth and maxDepth bound the depths in use; nextDepth, where addChild places children,
     * follows maxDepth.
     */
    public double minDepth = 0.0;
    public double maxDepth = 0.0;
    public double nextDepth = maxDepth;

	public DrawableGroup(ViewContainer container)
	{
		super(container);
		children = new Vector(16, 16);
		depths = new Vector(16, 16);
	}
	
	public final void paint(Graphics graphics, ProjectedPoint center, int zoomLevel, IntXY layerOffset) 
	{
		try {
			synchronized(children) {
				for(int counter = 0; counter < children.size(); counter++) {
					try {
						Plugin child = (Plugin)children.elementAt(counter);
						if(!child.enabled) {
							continue;
						}

						// Resets any translation and restores the layer clip before each child, so
						// one child's translate or clip does not carry into the next.
						graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
						graphics.setClip(layerOffset.x, layerOffset.y, container.getWidth(), container.getHeight());
						child.paint(graphics, center, zoomLevel, layerOffset);

					} catch(Throwable t) {
						t.printStackTrace();
					}
				}
			}

		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public final void addChild (Plugin child)
    {
        // Each add lands one above the last: starting at 0, the first child gets depth 0 and
        // raises maxDepth and nextDepth to 1, the second gets 1, and so on.
        insertChild(child, nextDepth);
    }
	
	private void insertChild (Plugin child, double depth)
    {
		try {
			if(child != null) {
				synchronized (children) {
					/*
					 * Remove same element from two vectors, if necessary.
					 */
					int index = children.indexOf(child);
					// A child already present is moved to the new depth rather than listed twice.
					if(index != -1) {
						children.removeElementAt(index);
						depths.removeElementAt(index);
					}
					
					// A depth equal to maxDepth raises it by one and one above it sets it to
					// depth+1, with nextDepth following; lower depths move minDepth down the same
					// way, and depths between the bounds leave both unchanged.
					if(depth == maxDepth) {
						++maxDepth;
						nextDepth = maxDepth;
					} else if(depth == minDepth) {
						--minDepth;
					} else if(depth > maxDepth) {
						this.maxDepth = depth + 1;
						nextDepth = maxDepth;
					} else if(depth < minDepth) {
						this.minDepth = depth - 1;
					}
					
					// Keep the vectors in order by depth of the element.
					Double depthDouble = new Double(depth);
					// Inserts before the first strictly greater depth, so a child sharing a depth
					// goes after existing ones: depths 0, 1, 3 with a new 1 put it at index 2.
					for(int i = 0 ; i < depths.size(); i++) {
						double current = ((Double)depths.elementAt(i)).doubleValue();
						
						if( current > depth){
							children.insertElementAt(child, i);
							depths.insertElementAt(depthDouble, i);
							return;
						}
					}
					
					depths.addElement(depthDouble);
					children.addElement(child);
				}
			}

		} catch(Throwable t) {
			t.printStackTrace();
		}
    }
	
	public final void onShow()
	{
		try {
			synchronized (children) {
				// The group's own onShow runs before its children's.
				super.onShow();

				for(int index = 0; index < children.size(); index++) {
					try {
						((Plugin)children.elementAt(index)).onShow();

					} catch(Throwable t) {
						t.printStackTrace();
					}
				}
			}

		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public final void onHide()
	{
		try {
			synchronized (children) {
				super.onHide();

				for(int index = 0; index < children.size(); index++) {
					try {
						((Plugin)children.elementAt(index)).onHide();

					} catch(Throwable t) {
						t.printStackTrace();
					}
				}
			}

		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
    public final boolean handleKeyPress(int keyCode)
    {
		try {
			synchronized (children) {
				// Walks from the end, the highest depth, so the child drawn on top gets the key
				// first.
				for (int i = children.size() - 1; i >= 0; i--) {
					Plugin child = (Plugin) children.elementAt(i);

					try {
						if (child.enabled && child.handleKeyPress(keyCode)) {
							return true;
						}
					} catch(Throwable t) {
						t.printStackTrace();
					}
				}
			}
			
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		return false;
    }

    public final boolean handlePointerPressed(int x, int y)
    {
		try {
			synchronized (children) {
				for (int i = children.size() - 1; i >= 0; i--) {
					Plugin child = (Plugin) children.elementAt(i);
					try {
						if (child.enabled && child.handlePointerPressed(x, y)) {
							return true;
						}
					} catch(Throwable t) {
						t.printStackTrace();
					}
				}
			}
			
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		return false;
    }
    
    public final boolean handlePointerReleased(int x, int y)
    {
		try {
			synchronized (children) {
				for (int i = children.size() - 1; i >= 0; i--) {
					Plugin child = (Plugin) children.elementAt(i);
					try {
						if (child.enabled && child.handlePointerReleased(x, y)) {
							return true;
						}
					} catch(Throwable t) {
						t.printStackTrace();
					}
				}
			}
			
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		return false;
    }
    
    public final boolean handlePointerDragged(int x, int y)
    {
		try {
			synchronized (children) {
				for (int i = children.size() - 1; i >= 0; i--) {
					Plugin child = (Plugin) children.elementAt(i);

					try {
						if (child.enabled && child.handlePointerDragged(x, y)) {
							return true;
						}
					} catch(Throwable t) {
						t.printStackTrace();
					}
				}
			}
			
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		return false;
    }
    
    public final boolean handleTouch(ProjectedPoint point, int x, int y)
    {
		try {
			synchronized (children) {
				// Same top-down order as the other handlers.
				for (int i = children.size() - 1; i >= 0; i--) {
					Plugin child = (Plugin) children.elementAt(i);
					try {
						if (child.enabled && child.handleTouch(point, x, y)) {
							return true;
						}
					} catch(Throwable t) {
						t.printStackTrace();
					}
				}
			}
			
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		return false;
    }
}
