package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A <code>ImageDecoder</code> implements the <code>ImageDecoder2</code> interface
 * using the J2ME <code>Image.createImage()</code> method.
 *
 * @see ImageDecoder2
 * @see TileLayer
 * @see MapTile*/
public class ImageDecoder implements ImageDecoder2{

  /**
   * Null input returns null; decode errors are printed and also give null. The whole buffer is
   * decoded, ignoring offset and length.
   */
  public Image decode(byte[] imgBuffer,int offset,int length){
    try{
      if(imgBuffer==null) return null;
      return Image.createImage(imgBuffer,0,imgBuffer.length);
    }
    catch(Throwable e){
      e.printStackTrace();
      return null;
    }
  }

  
}
