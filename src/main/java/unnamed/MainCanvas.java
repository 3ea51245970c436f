/*
 * Hosts whichever BaseScreen is current on one LCDUI canvas and forwards paint, key, key-repeat,
 * pointer, size and show callbacks to it. setScreen swaps the target and turns full-screen mode on
 * or off to match the new screen. The fullScreen flag records the requested mode, so enabling is
 * only scheduled when switching from off to on. Until setScreen is first called, every forwarded
 * event is dropped.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas that forwards its events to the current screen.
*/

public final class MainCanvas extends Canvas {

    /**
     * Null until setScreen runs; each callback checks it before forwarding.
     */
    private BaseScreen screen = null;
    private boolean fullScreen = false;
    
    public MainCanvas()
    {
      
    }
    
    public MainCanvas(boolean fullScreenMode)
    {
        if (fullScreenMode) {
            // Full-screen is enabled after a 500 ms delay through FullScreenCanvas rather than
            // directly. The flag is set now so that setScreen will not schedule it again.
            FullScreenCanvas.show(this, 500L);
            fullScreen = true;
        }
    }
    
    /**
     * Switches full-screen mode on or off according to the new screen's fullScreen flag. The flag
     * keeps the delayed enable from being scheduled more than once.
     */
    public final void setScreen(BaseScreen newScreen) {
        this.screen = newScreen;
        if (newScreen.fullScreen) {
            if (!fullScreen) {
                FullScreenCanvas.show(this, 1000L);
                fullScreen = true;
            }
        } else {
            if (fullScreen) {
                this.setFullScreenMode(false);
                fullScreen = false;
            }
        }
    }
    
    public final void paint(Graphics g) {
        if (screen != null) {
            screen.paint(g);
        }
    }

    public final void keyPressed(int keyCode) {
        if (screen != null) {
            screen.handleKey(keyCode);
        }
    }
    
    public final void pointerDragged(int x, int y) {
        if (screen != null) {
            screen.pointerDragged(x,y);
        }
    }
    
    public final void pointerPressed(int x, int y) {
        if (screen != null) {
            screen.pointerPressed(x,y);
        }
    }
  
    public final void pointerReleased(int x, int y) {
        if (screen != null) {
            screen.pointerReleased(x,y);
        }
    }
    
    public final void hideNotify() {
        
    }
    
    public final void keyRepeated(int keyCode) {
        if (screen != null) {
            screen.handleKeyRepeat(keyCode);
        }
    }
    
    /**
     * Lets the current screen lay itself out again for the new canvas width and height.
     */
    public final void sizeChanged(int w, int h) {
        if (screen != null) {
            screen.layoutAt(w,h);
        }
    }
    
    public final void showNotify() {
        if (screen != null) {
            screen.onShow();
        }
    }

}
