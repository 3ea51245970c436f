package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class RepaintThread implements Runnable 
{
	/**
	 * Lazily created and not synchronized; the first call also starts the repaint loop thread.
	 */
	private static RepaintThread instance = null;
	
	private Canvas canvas = null;
	private BaseScreen screen = null;
	private boolean running = true;
	private long interval = 80;
	public boolean serviceRepaints = false;
	private boolean checkDisplay = false;
	private Display display = null;
	
	public static RepaintThread getInstance() {
		if( instance == null) {
			instance = new RepaintThread(80);
		}
		return instance;
	}
	
	private RepaintThread(long interval)
	{
		this.interval = interval;
		
		Threads.newThread(this).start();
	}
	
	
	/** Sets the screen to repaint and clears the canvas. */
	public final void setScreen(BaseScreen screen)
	{
		// Clearing the canvas makes later ticks repaint through DisplayManager instead of the
		// canvas directly.
		canvas = null;
		this.screen = screen;
		
		repaintCurrent();
	}
	
	public final void pause()
	{
		running = false;
	}
	
	public final void resume()
	{
		running = true;
	}
	
	public final void run()
	{
		// Loops forever; pause() only suppresses the repaint work and never stops the thread.
		while(true)
		{
			try {
				Thread.sleep(interval);
				repaintCurrent();
				
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private synchronized void repaintCurrent() 
	{
		if( running) { 
			if(canvas != null) {
				// checkDisplay is never set true, so repainting never waits for the canvas to be
				// visible.
				boolean repaint = 
					(checkDisplay == false) ||
					(DisplayManager.getCurrent() == canvas) || (display == null) ||
					(display.getCurrent() == canvas);
						
				if(repaint) {
					canvas.repaint();
					if( serviceRepaints == true ) {
						canvas.serviceRepaints();
					}
				}
				
			} else {
				boolean repaint = 
					(checkDisplay == false) ||
					(DisplayManager.getCurrent() == screen);

				if( repaint) {
					DisplayManager.repaint();
					if( serviceRepaints == true ) {
						DisplayManager.serviceRepaints();
					}
				}
			}
		}
	}
}
