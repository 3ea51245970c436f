/*
 * Watches a canvas on a thread of its own. It switches the canvas to full-screen mode, then every
 * 50 ms repaints it and checks its size. It sets the shared flag once width or height exceeds the
 * values read at construction, or once the deadline passes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class CanvasSizeWaiter implements Runnable{
  private Canvas canvas;
  private Flag flag;
  private int startWidth,startHeight;
  private long deadline;


  public CanvasSizeWaiter(Canvas canvas,Flag flag,long timeout){
    this.canvas=canvas;
    this.flag=flag;
    startWidth=canvas.getWidth();
    startHeight=canvas.getHeight();
    // The deadline is absolute: a timeout of 500 gives the current time plus 500 ms.
    deadline=System.currentTimeMillis()+timeout;

    // Off we go!
    Threads.newThread(this).start();
  }

  public final void run(){
    try{

      canvas.setFullScreenMode(true);

      while(!flag.value){

        if(canvas.getWidth()>startWidth
            || canvas.getHeight()>startHeight){

          flag.value=true;
          return;
        }
        else if(System.currentTimeMillis()>deadline){
          flag.value=true;
          return;
        }

        try{
          canvas.repaint();
          canvas.serviceRepaints();

          Thread.sleep(50);

        }
        catch(Throwable e){
          e.printStackTrace();
        }


      }// while
    }
    catch(Throwable e){
      e.printStackTrace();
    }


  }
}
