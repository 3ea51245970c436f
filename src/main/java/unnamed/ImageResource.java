/*
 * Model holding a name, an icon and raw bytes, each starting null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageResource extends BaseModel {
	public String name;
	public Image icon;
	public byte[] data;

	{
		this.name = null;
		this.icon = null;
		this.data = null;
	}
}
