/*
 * Holds the MIDlet's display as static state and tracks what is shown: either a BaseScreen, drawn
 * through one shared MainCanvas, or a plain Displayable. Setting one always clears the other.
 * setMidlet must run first, since both setCurrent methods fail without a display and only print
 * the error. Reads and writes of the current item go through one lock, and size lookups pass
 * through to FullScreenCanvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * <code>DisplayManager</code> Static wrapper for a J2ME display.
 * Provides access to the MIDlet and its display through the
 * utility methods exit(), platformRequest() and setCurrent().
 *
 * @see BaseScreen */
public abstract class DisplayManager{

  private static MIDlet midlet;
  private static Display display; // of midlet
  /**
   * Non-null only while a BaseScreen is current; the display then shows mainCanvas.
   */
  private static BaseScreen currentScreen=null; // custom frame
  private static Displayable currentDisplayable=null;
  /**
   * One canvas is reused for every BaseScreen; setCurrent(BaseScreen) hands it the new screen.
   */
  private static MainCanvas mainCanvas=new MainCanvas();
  private static Object lock=new Object();

  public static void setMidlet(MIDlet midlet){
    DisplayManager.midlet=midlet;
    if(midlet!=null)
      display=Display.getDisplay(midlet);
    else display=null;
  }

  public static Display getDisplay(){
    return display;
  }


  public static MIDlet getMidlet(){
    return midlet;
  }


  /**
   * Returns the BaseScreen if one is current, else the Displayable, else null.
   */
  public static Object getCurrent(){
    synchronized(lock){
      if(currentScreen!=null)
          return currentScreen;
      else return currentDisplayable;
      
    }
  }


  /**
   * A BaseScreen is not a Displayable, so in that case the shared mainCanvas is returned, since
   * that is what the display shows; nothing current also yields mainCanvas.
   */
  public static Displayable getCurrentDisplayable(){
    Object current=getCurrent();
    if(current instanceof Displayable)
      return (Displayable)current;
    else
      return mainCanvas;
  }


  /**
   * Static exit method, which wraps system exit code - use as:<br>
   * <code>DisplayManager.exit();</code>*/
  public static void exit(){
    try{
      // Asks the platform to end the MIDlet; a null midlet throws here and is only printed.
      midlet.notifyDestroyed();
    }
    catch(Throwable e){
      e.printStackTrace();
    }
  }

  /**
   * Leaves the application; every caller's button is an exit.
   */
  public static void goBack(){
    exit();
  }


  /**
   * Static platform request method, which wraps the MIDlet's platformRequest() - use as:<br>
   * <code>DisplayManager.platformRequest(url);</code>*/
  public static void platformRequest(String url)throws NullPointerException{
    try{
      if(midlet==null) throw new NullPointerException("No MIDlet defined");
      midlet.platformRequest(url);
    }
    catch(Throwable e){
      e.printStackTrace();
    }
  }



  /**
   * Calls <code>repaint()</code> on correct screen, depending
   * on whether you are using custom or midp display.
   * @see BaseScreen*/
  public static void repaint(){
    synchronized(lock){
          try{
           // With a BaseScreen current the shared canvas is repainted; a non-Canvas Displayable or
           // nothing current gets no repaint.
           if(currentScreen!=null)
             mainCanvas.repaint();
             else
             if(currentDisplayable instanceof Canvas)
               ((Canvas)currentDisplayable).repaint();
          }
          catch(Throwable e){
            e.printStackTrace();
          }
        }
  }

  public static void serviceRepaints(){
    synchronized(lock){
          try{
           if(currentScreen!=null && mainCanvas!=null)
             mainCanvas.serviceRepaints();
             else
             if(currentDisplayable!=null && currentDisplayable instanceof Canvas)
               ((Canvas)currentDisplayable).serviceRepaints();
          }
          catch(Throwable e){
            e.printStackTrace();
          }
        }
  }



  /**
   * Static display method, which sets the current displayable - use as:<br>
   * <code>DisplayManager.setCurrent(myDisplayable);</code>*/
  public static void setCurrent(Displayable displayable)throws NullPointerException{
    synchronized(lock){
          try{
            if(display==null) throw new NullPointerException("No Display");
            // Clearing the screen first makes getCurrent report this displayable from now on; a
            // null argument only clears the state and leaves the display unchanged.
            currentScreen=null;
            currentDisplayable=displayable;
            if(displayable!=null){
              display.setCurrent(displayable);
            }
            System.gc();
          }
          catch(Throwable e){
            e.printStackTrace();
          }
        }
  }


  public static void setCurrent(BaseScreen screen)throws NullPointerException{
    System.out.println("?setCurrent(SmartCanvas);");
    synchronized(lock){
      System.out.println("setCurrent: +setCurrent(SmartCanvas);");
      try{
        if(display==null) throw new NullPointerException("No Display");
        currentDisplayable=null;
        currentScreen=screen;
        if(screen!=null){
          System.gc();
          if(mainCanvas==null) mainCanvas=new MainCanvas(screen.fullScreen);
          // The screen is attached before the canvas is shown, so the first paint already draws
          // it.
          mainCanvas.setScreen(screen);
          display.setCurrent(mainCanvas);
          System.gc();
        }
      }
      catch(Throwable e){
        e.printStackTrace();
      }
    }
  }


  public static int getCurrentWidth(){
    try{
      Object current=getCurrent();
      if(current==null) return 0;
      // A BaseScreen reports its own width; forms and other non-canvas items report 0, as does any
      // failure.
      if(current instanceof BaseScreen){
        return ((BaseScreen)current).getWidth();
      }
      else if(current instanceof Canvas){
        return ((Canvas)current).getWidth();
      }
      else return 0;
    }
   catch(Throwable e){
     e.printStackTrace();
     return 0;
   }
  }

  public static IntXY getCanvasSize(){
    // Passes a 1000 ms timeout for the first measurement; once measured, the stored size is
    // returned.
    return FullScreenCanvas.getCanvasSize(1000);
  }

  public static IntXY getScreenSize(){
    return FullScreenCanvas.getScreenSize();
  }


}
