/*
 * Widget that draws one image with its top-left corner at its position plus the paint offset, and
 * keeps its bounds equal to the image size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageOverlay extends Widget{
  private Image image;

  public ImageOverlay(BaseScreen screen,Image image,IntXY position){
    super(screen,(new StringBuffer()).append("Image-").append(image).toString());
    setImage(image);
    setPosition(position);
  }

  public final void setImage(Image image){
    this.image=image;
    updateSize();
  }

  public final void paint(Graphics g,int offsetX,int offsetY){
    if(image!=null){
      g.drawImage(image,position.x+offsetX,position.y+offsetY,Graphics.TOP|Graphics.LEFT);
    }
  }

  /**
   * A null image gives zero bounds; a 32x16 image gives bounds of 32 by 16.
   */
  private void updateSize(){
    try{
    if(image!=null)
      bounds.set(image.getWidth(),image.getHeight());
    else
      bounds.set(0,0);
    }
    catch(Throwable e){
      e.printStackTrace();
    }
  }

}
