/*
 * Decodes image bytes through ImageDecoder and, when scale is not 1.0, resizes the result with
 * ImageScaler2.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ScaledImageLoader extends ImageDecoder implements ScalingImageSource {
    private double scale = 1.0;
    
    public String getSessionParams() {
        return "&SessionID=_test_&ImgFormat=PNG&_DMF_=47";
    }

    public Image decode(byte imageData[], int zoomLevel, int index) {
        try {
            // The two int arguments are multiplied by scale and truncated, so 256 at 1.5 becomes
            // 384; any failure returns null.
            if (scale != 1.0) {
                return ImageScaler2.scale(super.decode(imageData, zoomLevel, index), 
                        (int) (zoomLevel * scale), (int) (index * scale), 
                        10);
            } else {
                return super.decode(imageData, zoomLevel, index);                
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
