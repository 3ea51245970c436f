/*
 * Measures the drawable size of a full-screen canvas once and keeps it in static fields shared by
 * every instance; getWidth and getHeight report that size. show switches the display to a probe
 * canvas and waits on the shared flag set by a CanvasSizeWaiter. It then shows the target canvas
 * in full-screen mode until it reaches that size or the timeout passes, and finally restores what
 * was shown before.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public abstract class FullScreenCanvas extends Canvas{

  // Full-screen size, measured once and shared by all instances
  private static Flag flag=new Flag(false);
  /**
   * Stays null until the first measurement; getWidth and getHeight need it set.
   */
  private static IntXY canvasSize=null;
  private static IntXY screenSize=null;


  public FullScreenCanvas(long timeout){
    FullScreenCanvas.show(this,timeout);
  }

  public FullScreenCanvas(){

    // Wait up to 500 ms by default
    FullScreenCanvas.show(this);
  }


  public static void show(Canvas canvas){
    show(canvas,500);
  }

  public static void show(Canvas canvas,long timeout){
    try{
      Displayable oldDisplay=null;
      Display display=DisplayManager.getDisplay();
      if(display!=null){
        // Remembered so the caller's screen can be put back once sizing is done.
        oldDisplay=DisplayManager.getCurrentDisplayable();
      }


      // First measure the full-screen size once
      if(canvasSize==null){
        ClipCanvas probe=new ClipCanvas();
        if(display!=null){
          display.setCurrent(probe);
        }
        // The waiter runs on its own thread, while this thread sleeps in 50 ms steps until the
        // waiter sets the flag.
        new CanvasSizeWaiter(probe,flag,timeout);
        while(!flag.value){
          Thread.sleep(50);
        }
        canvasSize=new IntXY(probe.getWidth(),probe.getHeight());
      }

      // Switch display to canvas
      if(display!=null){
        display.setCurrent(canvas);
      }
      canvas.setFullScreenMode(true);
      long deadline=System.currentTimeMillis()+timeout;
      // Both dimensions must match the measured size; otherwise polling stops at the deadline and
      // the canvas is left as it is.
      while((canvas.getWidth()!=canvasSize.x || canvas.getHeight()!=canvasSize.y)
             && System.currentTimeMillis()<=deadline){
        canvas.repaint();
        canvas.serviceRepaints();
        Thread.sleep(50);
      }

      // display original now
      if(oldDisplay!=null && display!=null){
        display.setCurrent(oldDisplay);
      }

    }
    catch(Throwable e){
      e.printStackTrace();
    }
  }

  public int getWidth(){
    return canvasSize.x;
  }

  public int getHeight(){
    return canvasSize.y;
  }


  public static IntXY getScreenSize(){
    if(screenSize==null){
      ensureScreenSize();
    }
    return screenSize;
  }


  public static void ensureScreenSize(){
    if(screenSize==null){
      ClipCanvas probe=new ClipCanvas();
      screenSize=new IntXY(probe.getWidth(),probe.getHeight());
    }
  }


  public static IntXY getCanvasSize(long timeout){

    if(canvasSize==null){
      ensureCanvasSize(timeout);
    }
    return canvasSize;
  }

  public static synchronized void ensureCanvasSize(long timeout){
    if(canvasSize==null){
      SizeProbe probe=new SizeProbe(timeout);
      canvasSize=new IntXY(probe.getWidth(),probe.getHeight());
    }
  }
  

}
