/*
 * Splits a packed 32-bit ARGB int into masked bit fields and 0 to 255 channel values, and can pack
 * channels back or average them to a gray level.
 */
package unnamed;

public final class ArgbColor {
	public int alphaBits;
	public int redBits;
	public int greenBits;
	public int blueBits;
	public int alpha;
	public int red;
	public int green;
	public int blue;

	public ArgbColor(int argb) {
		this.alphaBits = (argb & 0xFF000000);
		this.redBits = (argb & 0x00FF0000);
		this.greenBits = (argb & 0x0000FF00);
		this.blueBits = (argb & 0x000000FF);
		// The unsigned shift keeps alpha positive: 0x80000000 gives 128, where >> would give -128.
		this.alpha = this.alphaBits >>> 24;
		this.red = this.redBits >> 16;
		this.green = this.greenBits >> 8;
		this.blue = this.blueBits >> 0;
	}

	public int getAlpha() {
		return alpha;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	/**
	 * The setters change only the channel value; the masked *Bits fields keep the values the
	 * constructor set.
	 */
	public void setRed(int red) {
		this.red = red;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public static int pack(int alpha, int red, int green, int blue) {
		// Addition gives the same result as bitwise OR only while each channel stays within 0 to
		// 255.
		return (alpha << 24) + (red << 16) + (green << 8) + (blue << 0);
	}

	public static int toGray(int colorValue) {
		ArgbColor rgb = new ArgbColor(colorValue);
		return (rgb.red + rgb.green + rgb.blue) / 3;
	}
}
