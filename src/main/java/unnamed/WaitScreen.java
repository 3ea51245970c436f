/*
 * Message box with an eight-frame spinner loaded from resources, centred horizontally and moved to
 * the content position on each layout.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class WaitScreen extends MessageBox{
  private AnimatedImageWidget spinner;
  private IntXY position=new IntXY();

  public WaitScreen(String title,String message,Image icon)throws Throwable{
    super(title,message,icon);

    if(spinner==null){
      Image imgs[]=new Image[8];
      for(int i=0;i<imgs.length;i++){
        imgs[i]=Image.createImage("/wait4_"+i+".png");
      }

      // Initial spot: centred on the first frame at y 200, replaced when layoutContents runs just
      // after.
      position.set(getWidth()/2-imgs[0].getWidth()/2,200);
      spinner=new AnimatedImageWidget(this,imgs,position);

    }

    rootItem.addChild(spinner);
    layoutContents();
  }


  public final void layoutContents(){
    super.layoutContents();

    position.set(getWidth()/2-spinner.getBounds().x/2,contentY);
    spinner.setPosition(position);
  }

}
