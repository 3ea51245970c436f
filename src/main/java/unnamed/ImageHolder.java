/*
 * Holds an Image; the constructor keeps only the image argument.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder 
{
	public Image image;
	
	public ImageHolder(Image image, long loadTime, boolean pinned, String name)
	{
		this.image = image;
	}
}
