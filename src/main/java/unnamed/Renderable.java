/*
 * Declares how a container drives a map view: it reads and sets the centre as ProjectedPoint
 * values, sets zoom and its range, pans in four directions, converts screen x and y to points, and
 * paints at an IntXY offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map view as its container sees it: centre, zoom and its limits, panning, painting and the
 * tile loader.
 */
public interface Renderable {
	public abstract ProjectedPoint getCenter();
	public abstract ProjectedPoint pointAt(int x, int y);
	public abstract ProjectedPoint pointAt(ProjectedPoint center, int x, int y);
	public abstract int getWidth();
	public abstract int getHeight();
	public abstract int getZoom();
	public abstract void paint(Graphics g, IntXY position);
	public abstract void panDown();
	public abstract void panLeft();
	public abstract void panRight();
	public abstract void panUp();
	public abstract void setTileLoader(HttpClient tileLoader);
	public abstract void setZoom(int zoom);
	public abstract void setZoomRange(int zoom1, int zoom2);
	/**
	 * Takes both a centre and a zoom level, unlike panTo, which takes only a centre.
	 */
	public abstract void setCenter(ProjectedPoint center, int zoom);
	public abstract void panTo(ProjectedPoint center);
	public abstract void zoomIn();
	public abstract void zoomOut();
	public abstract int getMaxZoom();
	public abstract int getMinZoom();
	public abstract HttpClient getTileLoader();
	public abstract IntXY getViewCenter(IntXY center);
}
