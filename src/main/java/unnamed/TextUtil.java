package unnamed;

/**
 * Text conversion for XmlPullReader.
 */
public final class TextUtil {
	/**
	 * from 0 = one byte per char, to 1 = UTF-8: re-decodes s when all its chars are below 256 and
	 * form valid UTF-8, else returns s.
	 */
	public static String convert(String s, int from, int to) {
		if (s == null || from != 0 || to != 1) {
			return s;
		}
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) {
			char c = s.charAt(i);
			if (c > 255) {
				return s;
			}
			// Lossless, since every char here is at most 255.
			b[i] = (byte) c;
		}
		try {
			String r = new String(b, "UTF-8");
			// The decoder puts U+FFFD in place of malformed bytes, so s is kept unchanged then.
			return r.indexOf('\uFFFD') >= 0 ? s : r;
		} catch (Throwable e) {
			return s;
		}
	}
}
