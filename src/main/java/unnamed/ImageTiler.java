/*
 * Repeats an image in a grid to cover a clipped box and reports the area the grid covers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ImageTiler
{

    /**
     * One shared result object: each tileImage call overwrites and returns it, so callers copy its
     * values before the next call.
     */
    private static IntXY tiledSize = new IntXY();

    public ImageTiler()
    {
    }

    public static IntXY tileImage(Graphics graphics, int startx, int starty, int boxW, int boxH, Image img)
    {
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();
        // The clip trims the overhanging last row and column, and it stays set to the box after
        // return.
        graphics.setClip(startx, starty, boxW, boxH);
        // Ceiling division: a box of 50 and an image of 20 give 3 columns covering 60 pixels.
        int colsDrawn = boxW % imgWidth != 0 ? boxW / imgWidth + 1 : boxW / imgWidth;
        int rowsDrawn = boxH % imgHeight != 0 ? boxH / imgHeight + 1 : boxH / imgHeight;
        for(int j = 0; j < colsDrawn; j++)
        {
            for(int k = 0; k < rowsDrawn; k++)
            {
                graphics.drawImage(img, j * imgWidth + startx, k * imgHeight + starty, Graphics.TOP | Graphics.LEFT);
            }

        }

        tiledSize.set(colsDrawn * imgWidth, rowsDrawn * imgHeight);
        return tiledSize;
    }

}
