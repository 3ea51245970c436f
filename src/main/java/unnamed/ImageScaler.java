/*
 * Draws a zoomed view of an image one row at a time, keeping only a few source rows in memory. The
 * constructor sizes a strip buffer from a byte budget and a one-row output buffer. draw turns
 * iteration progress into a scale factor and passes it to drawScaled. drawScaled maps each output
 * row back to a source row and reloads that row's strip through getRGB only when the strip
 * changes. It then samples the row by truncated index and draws it with drawRGB.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScaler extends ImageScaler2 {

    private Image image;
    /**
     * Output area size in pixels; pixelBuffer holds one output row of width entries, and drawRGB
     * uses width as its scan length.
     */
    private int width;
    private int height;
    private int[] pixelBuffer;
    /**
     * Holds rowsPerStrip source rows of imageWidth entries each; strip row r starts at r *
     * imageWidth, and column 0 is source column x1 of the last load.
     */
    private int[] stripBuffer;
    private int rowsPerStrip;
    private int imageHeight;
    private int imageWidth;

    public ImageScaler(Image image, int width, int height,
            int maxWorkBufferSize) throws Exception {
        try {
            this.image = image;
            this.width = width;
            this.height = height;
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            // get the number of image lines (processing strips) for the current
            // maxWorkBufferSize
            rowsPerStrip = Math.max(
                    1, 
                    maxWorkBufferSize / (4 * imageWidth));
            // An OutOfMemoryError from either allocation is rethrown as an Exception with the
            // message "Not enough memory".
            System.gc();
            pixelBuffer = new int[width];
            System.gc();
            stripBuffer = new int[rowsPerStrip * imageWidth];
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            throw new Exception("Not enough memory");
        }
    }

    public final void draw(
            Graphics g, 
            int x, int y, 
            int iteration, int eventsCount, double push) {
        try {
            // When push is 0 the scale is 1 and the image draws unzoomed; any exception is printed
            // and nothing more is drawn.
            drawScaled(
                    g, 
                    1 - push * (1 - AngleMath.powInt(2, eventsCount - iteration)), 
                    x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Method for scaling and drawing an image */
    private void drawScaled(
            Graphics g, 
            double scale, 
            int x, int y) {
        try {
            // The source window covers width/scale by height/scale pixels centred on (x, y) in
            // image coordinates; scale 2 with width 240 gives a 120-pixel-wide window.
            int scaledImageWidth = (int) (width / scale);
            int scaledImageHeight = (int) (height / scale);
            int x1 = x - scaledImageWidth / 2, y1 = y - scaledImageHeight / 2;
            int x2 = x1 + scaledImageWidth, y2 = y1 + scaledImageHeight;
            int outStartX = 0, outStartY = 0;
            int outScaledEndX = width, outScaledEndY = height;
            // An overhang past an image edge shrinks the output span by the overhang times scale:
            // with scale 2 and x1 = -10, output starts at column 20; with imageWidth 100 and x2 =
            // 110, it ends at 240 - 9 * 2 = 222.
            if (x1 < 0) {
                outStartX = -(int) (x1 * scale);
            }
            if (y1 < 0) {
                outStartY = -(int) (y1 * scale);
            }
            if (x2 >= imageWidth) {
                outScaledEndX = width - (int) ((x2 - imageWidth - 1) * scale);
            }
            if (y2 >= imageHeight) {
                outScaledEndY = height - (int) ((y2 - imageHeight - 1) * scale);
            }
            int scaledImageWidthPart = outScaledEndX - outStartX;
            int scaledImageHeightPart = outScaledEndY - outStartY;
            // Clamping comes after the output offsets, because those offsets need the unclamped
            // overhang.
            x1 = Math.max(0, x1);
            y1 = Math.max(0, y1);
            x2 = Math.min(imageWidth - 1, x2);
            y2 = Math.min(imageHeight - 1, y2);
            int imageStripWidthPart = x2 - x1;
            int currentStripNumber = -1, previousStripNumber = -1;
            int y1Scaled = 0;
            int currentStripHeight = rowsPerStrip;
            // Strip k starts at source row k * rowsPerStrip; the strip at index imageHeight /
            // rowsPerStrip holds only the imageHeight % rowsPerStrip tail rows.
            int lastFullStripNumber = imageHeight / rowsPerStrip;
            for (int outCurrentY = 0; outCurrentY < scaledImageHeightPart; outCurrentY++) {
                y1Scaled = y1 + (int) (outCurrentY / scale);
                currentStripNumber = y1Scaled / rowsPerStrip;
                // A strip is read only when the sampled source row crosses into another strip, so
                // at scales above 1 several output rows share one getRGB call.
                if (previousStripNumber != currentStripNumber) {
                    previousStripNumber = currentStripNumber;
                    // The number of lines in the current stripe (rowsPerStrip lines or less for the last)
                    if (currentStripNumber == lastFullStripNumber) {
                        currentStripHeight = imageHeight % rowsPerStrip;
                    }
                    // Take the current stripe from the image
                    image.getRGB(stripBuffer, 0, imageWidth, x1, currentStripNumber * rowsPerStrip, imageStripWidthPart, currentStripHeight);
                }
                int row1Start = imageWidth * (y1Scaled % rowsPerStrip);
                int xScaled = 0;
                // An exception while sampling stops filling this row, and the row is still drawn
                // from pixelBuffer.
                try {
                    // Scaling the row
                    for (int outX = 0; outX < scaledImageWidthPart; outX++) {
                        xScaled = (int) (outX / scale);
                        pixelBuffer[outX] = stripBuffer[xScaled + row1Start];
                    }
                } catch (Exception e2) {
                }
                // Draw the scaled row
                g.drawRGB(pixelBuffer, 0, width, outStartX, outStartY + outCurrentY, scaledImageWidthPart, 1, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
