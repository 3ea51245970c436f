/*
 * Holds an ordered list of child widgets, keeps it sorted by a numeric priority, and passes
 * painting, enabling and input on to it. addChild and removeChild keep children and
 * childPriorities aligned index for index, so one index names both a child and its priority.
 * Painting walks the list from lowest to highest priority, so later entries draw on top. The input
 * handlers walk it backwards, so the topmost enabled child gets the first chance to consume an
 * event. Methods that touch the list lock on the children Vector, and updateBounds recomputes this
 * widget's size from its enabled children.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Composite extends Widget {

    /**
     * Child widgets in ascending priority order; the lock on this Vector also guards
     * childPriorities.
     */
    public Vector children = new Vector(16, 16);
    /**
     * Double priorities parallel to children, index for index; they are read only to find
     * insertion points.
     */
    private Vector childPriorities = new Vector(16, 16);
    /**
     * Lowest and highest priority handed out so far. A call that uses either bound moves it
     * outward by one, so the next add at that bound sorts beyond every earlier one.
     */
    public double minPriority = 0.0D;
    public double maxPriority = 0.0D;
    /**
     * Default priority for addChild(child); it tracks maxPriority, so each default add lands after
     * every earlier child. Example: starting at 0, the first default add gets 0 and raises both to
     * 1, and the second gets 1 and raises them to 2.
     */
    public double currentPriority = this.maxPriority;
    /**
     * When on, the graphics translation and clip are reset to the whole screen before each child
     * paints and once after the loop, so one child's translate or clip cannot carry into the next
     * child or back to the caller.
     */
    public boolean clipEnabled = true;
    /**
     * While false, addChild and removeChild skip their automatic bounds pass.
     */
    public boolean autoUpdateBounds = true;

    /**
     * Scratch reference to the child being painted, reused on every iteration.
     */
    private Widget2 currentChild;
    /**
     * During paint, offsetBounds holds this composite's absolute origin and childBounds each
     * child's absolute origin; both are reused so painting allocates nothing per frame.
     */
    private IntXY offsetBounds = new IntXY();
    private IntXY childBounds = new IntXY();

    public Composite(BaseScreen screen) {
        super(screen);
    }

    /**
     * Paints the tree with no parent offset, as a root.
     */
    public final void paintAll(Graphics g) {
        this.paint(g, 0, 0);
    }

    /**
     * A child's absolute origin is the parent offset plus this position plus the child's position.
     * A child is painted only if it is a Widget, is enabled and its rectangle meets this
     * composite's rectangle of size bounds. Example: offX 10, position.x 5 and child position.x 3
     * give a child origin x of 18, and the child is handed offset 15 to add to its own position.
     */
    public void paint(Graphics g, int offX, int offY) {
        // Recreates the scratch points if either has been cleared.
        if (this.offsetBounds == null || this.childBounds == null) {
            this.offsetBounds = new IntXY();
            this.childBounds = new IntXY();
        }

        this.offsetBounds.set(offX + this.position.x, offY + this.position.y);
        synchronized (this.children) {
            int i = 0;

            try {
                for (; i < this.children.size(); ++i) {
                    // A throw from one child is printed and the loop moves on, so one failing
                    // child does not stop its siblings from painting.
                    try {
                        this.currentChild = (Widget2) this.children.elementAt(i);
                        // Entries that are only Widget2 carry no position or size, so they are
                        // skipped here but still receive input and enable calls.
                        if (this.currentChild instanceof Widget) {
                            Widget currentWidget = (Widget) this.currentChild;

                            if (this.currentChild.enabled) {
                                this.childBounds.set(currentWidget.position);
                                this.childBounds.translate(offX + this.position.x, offY + this.position.y);

                                // Only paint children that overlap this composite
                                if (IntXY.intersects(this.childBounds, currentWidget.getBounds(), this.offsetBounds, this.bounds)) {
                                    if (this.clipEnabled) {
                                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                                        g.setClip(0, 0, this.screen.getWidth(), this.screen.getHeight());
                                    }

                                    currentWidget.paint(g, this.position.x + offX, this.position.y + offY);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                // Leaves the graphics untranslated and clipped to the full screen for whatever
                // paints next.
                if (this.clipEnabled) {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.setClip(0, 0, this.screen.getWidth(), this.screen.getHeight());
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Uses currentPriority, which then advances, so repeated calls append in call order.
     */
    public final void addChild(Widget2 child) {
        this.addChild(child, this.currentPriority);
    }

    /**
     * A child already present is removed with its priority first, so it is re-sorted rather than
     * listed twice. Insertion goes before the first entry with a strictly higher priority, so
     * equal priorities keep call order. Example: priorities [0, 1, 3] and a new child at 1 land at
     * index 2, after the existing 1. A null child changes nothing but still reaches the bounds
     * pass.
     */
    public final void addChild(Widget2 child, double priority) {
        if (child != null) {
            synchronized (this.children) {
                try {
                    int index;
                    if ((index = this.children.indexOf(child)) != -1) {
                        this.children.removeElementAt(index);
                        this.childPriorities.removeElementAt(index);
                    }

                    // A priority beyond a bound moves that bound one past it. Example: maxPriority
                    // 4 and priority 9 set maxPriority and currentPriority to 10.
                    if (priority == this.maxPriority) {
                        ++this.maxPriority;
                        this.currentPriority = this.maxPriority;
                    } else if (priority == this.minPriority) {
                        --this.minPriority;
                    } else if (priority > this.maxPriority) {
                        this.maxPriority = priority + 1.0D;
                        this.currentPriority = this.maxPriority;
                    } else if (priority < this.minPriority) {
                        this.minPriority = priority - 1.0D;
                    }

                    Double pd = new Double(priority);

                    // Children are kept sorted by ascending priority
                    for (int i = 0; i < this.childPriorities.size(); ++i) {
                        if ((double) ((Double) this.childPriorities.elementAt(i)) > priority) {
                            this.children.insertElementAt(child, i);
                            this.childPriorities.insertElementAt(pd, i);
                            // Returns before the bounds pass below, so it runs here as well.
                            if (this.autoUpdateBounds) {
                                this.updateBounds();
                            }
                            return;
                        }
                    }

                    // No higher priority exists, so the child goes at the end and paints on top.
                    this.childPriorities.addElement(pd);
                    this.children.addElement(child);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        if (this.autoUpdateBounds) {
            this.updateBounds();
        }
    }

    /**
     * Removes the child and its priority at the same index; an absent child leaves both lists
     * unchanged. minPriority and maxPriority are not pulled back, so handed-out priorities only
     * spread outward.
     */
    public final void removeChild(Widget2 child) {
        synchronized (this.children) {
            try {
                int index;
                if ((index = this.children.indexOf(child)) != -1) {
                    this.children.removeElementAt(index);
                    this.childPriorities.removeElementAt(index);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (this.autoUpdateBounds) {
                this.updateBounds();
            }
        }
    }

    /**
     * Unlike addChild and removeChild, this recomputes bounds whatever autoUpdateBounds is, and
     * with no children they become 0 by 0. The priority bounds are left as they are.
     */
    public final void clearChildren() {
        synchronized (this.children) {
            this.children.removeAllElements();
            this.childPriorities.removeAllElements();
            this.updateBounds();
        }
    }


    /**
     * Enables this widget, then each child, including non-Widget entries; a throwing child is
     * printed and the rest still run.
     */
    public final void enable() {
        synchronized (this.children) {
            try {
                super.enable();

                for (int i = 0; i < this.children.size(); ++i) {
                    try {
                        ((Widget2) this.children.elementAt(i)).enable();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Mirror of enable, disabling this widget and then each child.
     */
    public final void disable() {
        synchronized (this.children) {
            try {
                super.disable();

                for (int i = 0; i < this.children.size(); ++i) {
                    try {
                        ((Widget2) this.children.elementAt(i)).disable();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Tries children from the last, highest-priority one down and stops at the first enabled child
     * that returns true; false means no child consumed the key. The key-release and pointer
     * handlers below use the same reverse, first-wins order.
     */
    public boolean handleKeyPress(int keyCode) {
        synchronized (this.children) {
            try {
                for (int i = this.children.size() - 1; i >= 0; --i) {
                    Widget2 child = (Widget2) this.children.elementAt(i);

                    try {
                        if (child.enabled && child.handleKeyPress(keyCode)) {
                            return true;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                return false;
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }
        }
    }

    public boolean handleKeyRelease(int keyCode) {
        synchronized (this.children) {
            try {
                for (int i = this.children.size() - 1; i >= 0; --i) {
                    Widget2 child = (Widget2) this.children.elementAt(i);

                    try {
                        if (child.enabled && child.handleKeyRelease(keyCode)) {
                            return true;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                return false;
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Coordinates are passed on unchanged; each child decides whether the point falls on it.
     */
    public final boolean handlePointerPressed(int x, int y) {
        synchronized (this.children) {
            try {
                for (int i = this.children.size() - 1; i >= 0; --i) {
                    Widget2 child = (Widget2) this.children.elementAt(i);

                    try {
                        if (child.enabled && child.handlePointerPressed(x, y)) {
                            return true;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                return false;
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }
        }
    }

    public final boolean handlePointerDragged(int x, int y) {
        synchronized (this.children) {
            try {
                for (int i = this.children.size() - 1; i >= 0; --i) {
                    Widget2 child = (Widget2) this.children.elementAt(i);

                    try {
                        if (child.enabled && child.handlePointerDragged(x, y)) {
                            return true;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                return false;
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }
        }
    }

    public final boolean handlePointerReleased(int x, int y) {
        synchronized (this.children) {
            try {
                for (int i = this.children.size() - 1; i >= 0; --i) {
                    Widget2 child = (Widget2) this.children.elementAt(i);

                    try {
                        if (child.enabled && child.handlePointerReleased(x, y)) {
                            return true;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                return false;
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Returns the live child Vector, not a copy. The lock is released before returning, so holding
     * it while iterating is up to the caller.
     */
    public final Vector getChildren() {
        Vector result;
        synchronized (this.children) {
            result = this.children;
        }

        return result;
    }

    /**
     * Checks direct children first, then searches nested composites depth-first. Each nested call
     * takes that composite's own lock while this one is still held.
     */
    public final boolean containsChild(Widget2 target) {
        synchronized (this.children) {
            try {
                if (this.children.contains(target)) {
                    return true;
                } else {
                    for (int i = 0; i < this.children.size(); ++i) {
                        Widget2 child;

                        if ((child = (Widget2) this.children.elementAt(i)) instanceof Composite) {
                            if (((Composite) child).containsChild(target)) {
                                return true;
                            }
                        }
                    }

                    return false;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Computes this widget's size, not its position, from enabled Widget children. left and top
     * start at 0, so the box always includes this composite's origin. Example: children at (10,5)
     * sized 20x10 and at (-4,0) sized 8x8 give left -4, top 0, right 30 and bottom 15, so bounds
     * become 34x15. A failure outside the per-child step sets bounds to 0 by 0.
     */
    public void updateBounds() {
        synchronized (this.children) {
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;

            try {
                for (int i = 0; i < this.children.size(); ++i) {
                    try {
                        Widget2 child;

                        if ((child = (Widget2) this.children.elementAt(i)) instanceof Widget) {
                            if (child.enabled) {
                                IntXY pos = ((Widget) child).position;
                                IntXY size = ((Widget) child).getBounds();

                                if (left > pos.x) {
                                    left = pos.x;
                                }

                                if (top > pos.y) {
                                    top = pos.y;
                                }

                                if (right < pos.x + size.x) {
                                    right = pos.x + size.x;
                                }

                                if (bottom < pos.y + size.y) {
                                    bottom = pos.y + size.y;
                                }
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                this.bounds.x = right - left;
                this.bounds.y = bottom - top;
            } catch (Throwable t) {
                t.printStackTrace();
                this.bounds.x = 0;
                this.bounds.y = 0;
            }
        }
    }

    /**
     * Returns the first Toggleable child that reports selected, or null. Unlike the other readers
     * it takes no lock on the list.
     */
    public final Widget2 findSelectedChild() {
        for (int i = 0; i < this.children.size(); ++i) {
            Object child;

            if ((child = this.children.elementAt(i)) instanceof Toggleable) {
                if (((Toggleable) child).isSelected()) {
                    return (Widget2) child;
                }
            }
        }

        return null;
    }

}
