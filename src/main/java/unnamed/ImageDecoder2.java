/*
 * An interface that turns a byte range of an array into an Image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface ImageDecoder2 {
	public abstract Image decode(byte data[], int offset, int length);
}
