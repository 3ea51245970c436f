/*
 * Wraps a Renderable view and passes every navigation, zoom and query call to it. It paints an
 * optional popup container in the view's place and an overlay group on top. setContent must run
 * before any other call, since content starts null. Setting content also sets it on the popup, and
 * on that popup's popup in turn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ViewContainer implements Renderable {
    public Renderable content;
    public DrawableGroup overlay;
    public ViewContainer popup = null;
    
    public ViewContainer() {
        overlay = new DrawableGroup(this);
    }
    
    /**
     * Null is rejected before any field changes, so a failed call leaves the old content in place.
     */
    public final void setContent(Renderable content) throws IllegalArgumentException {
        if (content == null) {
            throw new IllegalArgumentException();
        }
        this.content = content;
        if (popup != null) {
            popup.setContent(content);
        }
    }
    
    public final ProjectedPoint getCenter() {
        return content.getCenter();
    }

    public final int getWidth() {
        return content.getWidth();
    }

    public final int getHeight() {
        return content.getHeight();
    }

    public final int getZoom() {
        return content.getZoom();
    }

    /**
     * View width in metres at zoom 0, where a pixel is 1e-5 degrees, about 1.11 m.
     */
    public final double getSpan() {
        // For example, a view 240 pixels wide gives 266.4.
        return getWidth() * 1.11;
    }
    
    /**
     * Each stage resets the translation to the origin and clips to the view rectangle at the
     * parent offset. A popup, when present, is painted instead of the content, but the overlay
     * still uses the content's center and zoom. The two stages are in separate try blocks, so a
     * failure while painting the view still lets the overlay draw.
     */
    public final void paint(Graphics g, IntXY parent) {
        try {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(parent.x, parent.y, getWidth(), getHeight());
            if (popup != null) {
                popup.paint(g, parent);
            } else {
                content.paint(g, parent);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        try {
            if (overlay.enabled) {
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.setClip(parent.x, parent.y, getWidth(), getHeight());
                overlay.paint(g, content.getCenter(), content.getZoom(), parent);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public final void panDown() {
        content.panDown();
    }

    public final void panRight() {
        content.panRight();
    }

    public final void panLeft() {
        content.panLeft();
    }

    public final void panUp() {
        content.panUp();
    }

    public final void setTileLoader(HttpClient tileLoader) {
        content.setTileLoader(tileLoader);
    }

    public final void setZoom(int zoom) {
        content.setZoom(zoom);
    }

    public final void setZoomRange(int zoom1, int zoom2) {
        content.setZoomRange(zoom1, zoom2);
    }

    public final void setCenter(ProjectedPoint center, int zoom) {
        content.setCenter(center, zoom);
    }

    public final void panTo(ProjectedPoint center) {
        content.panTo(center);
    }

    public final void zoomIn() {
        content.zoomIn();
    }

    public final void zoomOut() {
        content.zoomOut();
    }
    
    public final int getMinZoom() {
        return content.getMinZoom();
    }
    
    public final int getMaxZoom() {
        return content.getMaxZoom();
    }
    
    public final ProjectedPoint pointAt(int x, int y) {
        return content.pointAt(x, y);
    }

    public final ProjectedPoint pointAt(ProjectedPoint center, int x, int y) {
        return content.pointAt(center, x, y);
    }
    
    public final HttpClient getTileLoader() {
        return content.getTileLoader();
    }
    
    public final IntXY getViewCenter(IntXY center) {
        return content.getViewCenter(center);
    }
}
