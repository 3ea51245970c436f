package unnamed;

import javax.microedition.lcdui.Graphics;

public class ViewContainer implements Renderable {
    public Renderable content;
    public DrawableGroup overlay;
    public ViewContainer popup = null;
    
    public ViewContainer() {
        overlay = new DrawableGroup(this);
    }
    
    public final void setContent(Renderable content) throws IllegalArgumentException {
        if (content == null) {
            throw new IllegalArgumentException();
        }
        this.content = content;
        if (popup != null) {
            popup.setContent(content);
        }
    }
    
    public final ProjectedPoint getRoot() {
        return content.getRoot();
    }

    public final int getWidth() {
        return content.getWidth();
    }

    public final int getHeight() {
        return content.getHeight();
    }

    public final int getBaseline() {
        return content.getBaseline();
    }

    /**
     * View width in metres at zoom 0, where a pixel is 1e-5 degrees, about 1.11 m; getHeight()
     * holds the width.
     */
    public final double getSpan() {
        return getHeight() * 1.11;
    }
    
    public final void paint(Graphics g, IntXY parent) {
        try {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(parent.x, parent.y, getHeight(), getWidth());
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
                g.setClip(parent.x, parent.y, getHeight(), getWidth());
                overlay.paint(g, content.getRoot(), content.getBaseline(), parent);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public final void reset() {
        content.reset();
    }

    public final void onExit() {
        content.onExit();
    }

    public final void onEnter() {
        content.onEnter();
    }

    public final void refresh() {
        content.refresh();
    }

    public final void setListener(HttpClient listener2) {
        content.setListener(listener2);
    }

    public final void setState(int state) {
        content.setState(state);
    }

    public final void setBounds(int w, int h) {
        content.setBounds(w, h);
    }

    public final void attach(ProjectedPoint entityInstance, int index) {
        content.attach(entityInstance, index);
    }

    public final void attach(ProjectedPoint toolbar) {
        content.attach(toolbar);
    }

    public final void detach() {
        content.detach();
    }

    public final void onTouch() {
        content.onTouch();
    }
    
    public final int getCount() {
        return content.getCount();
    }
    
    public final int getIndex() {
        return content.getIndex();
    }
    
    public final ProjectedPoint childAt(int sourceX, int sourceY) {
        return content.childAt(sourceX, sourceY);
    }

    public final ProjectedPoint moveChild(ProjectedPoint child, int direction, int wrap) {
        return content.moveChild(child, direction, wrap);
    }
    
    public final HttpClient getListener() {
        return content.getListener();
    }
    
    public final IntXY toLocal(IntXY target) {
        return content.toLocal(target);
    }
}
