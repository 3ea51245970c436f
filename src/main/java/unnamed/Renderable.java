package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Tree-node contract: children are addressed by index and depth under a ProjectedPoint root.
 */
public interface Renderable {
	public abstract ProjectedPoint getRoot();
	public abstract ProjectedPoint childAt(int index, int depth);
	public abstract ProjectedPoint moveChild(ProjectedPoint child, int index, int depth);
	public abstract int getWidth();
	public abstract int getHeight();
	public abstract int getBaseline();
	public abstract void paint(Graphics g, IntXY position);
	public abstract void reset();
	public abstract void onEnter();
	public abstract void onExit();
	public abstract void refresh();
	public abstract void setListener(HttpClient asyncListener);
	public abstract void setState(int newState);
	public abstract void setBounds(int width, int height);
	/**
	 * Overloads attach a node at a given child index or without one.
	 */
	public abstract void attach(ProjectedPoint parent, int childIndex);
	public abstract void attach(ProjectedPoint parent);
	public abstract void detach();
	public abstract void onTouch();
	public abstract int getIndex();
	public abstract int getCount();
	public abstract HttpClient getListener();
	public abstract IntXY toLocal(IntXY globalPoint);
}
