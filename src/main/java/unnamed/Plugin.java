/*
 * Base for add-ons to a view container, holding its container, a position and an enabled flag.
 * Painting and the show and hide hooks do nothing, and every input handler returns false, meaning
 * not handled, until a subclass overrides it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Plugin {

  public ViewContainer container=null;
  public IntXY position=new IntXY();
  /**
   * Toggled by enable and disable; nothing in this class reads it.
   */
  public boolean enabled=true;


  public Plugin(ViewContainer container){
    this.container=container;
    String name=(new StringBuffer()).append("Plugin noname").append(hashCode()).toString();

  }

  public Plugin(ViewContainer container,String name){
    this.container=container;

  }

  public final void setPosition(IntXY position){
    this.position.set(position);
  }


  public void paint(Graphics g,ProjectedPoint desiredPosition,int zoomLevel,IntXY scroll){
  }

  public void enable(){
    enabled=true;
  }

  public void disable(){
    enabled=false;
  }

  public boolean handleKeyPress(int actionCode){
    return false;
  }

  public boolean handlePointerPressed(int x, int y){
    return false;
  }

  public boolean handlePointerReleased(int x, int y){
    return false;
  }

  public boolean handlePointerDragged(int x, int y){
    return false;
  }


  public boolean handleTouch(ProjectedPoint p,int x,int y){
    return false;
  }

  public void onShow(){
  }

  public void onHide(){
  }



}
