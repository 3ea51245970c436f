/*
 * Static helpers: thread creation with retries, an equality search in an array, int byte swapping,
 * reading a stream or classpath resource into bytes, and form-style URL encoding.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class Threads {
	/**
	 * Retries every 50 ms while the Thread constructor throws; returns null only if that sleep
	 * throws.
	 */
	public static Thread newThread(Runnable run) {
		// retry until the thread object can be created
		while (true) {
			try {
				return new Thread(run);
			} catch (Throwable e) {
				e.printStackTrace();
				try {
					Thread.sleep(50);
				} catch (Exception e1) {
					e1.printStackTrace();
					return null;
				}
			}
		}
	}

	/**
	 * Matches by equals() and skips null entries; a null array, a null object or no match gives
	 * -1.
	 */
	public static int indexOf(Object[] collection, Object object) {
		try {
			if (collection == null || object == null) {
				return -1;
			}
			for (int i = 0; i < collection.length; i++) {
				Object nextCandidate;
				if ((nextCandidate = collection[i]) != null && nextCandidate.equals(object)) {
					return i;
				}
			}
			return -1;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static int swapByteOrder(int value) {
		// Example: 0x11223344 gives 0x44 at the top from the left shift, 0x11 at the bottom from
		// the unsigned shift, then 0x33 and 0x22 masked into the middle, for 0x44332211.
		return (value >>> 24) | (value << 24) | ((value << 8) & 0x00FF0000) | ((value >> 8) & 0x0000FF00);
	}

	/**
	 * Returns null for a null stream or an unexpected error; closing the DataInputStream also
	 * closes the stream passed in.
	 */
	public static byte[] readFully(InputStream in) {
		DataInputStream din = null;
		byte[] data = null;
		try {
			if (in == null) {
				return null;
			}
			din = new DataInputStream(in);
			try {
				// read to the end: available() may count fewer bytes than the stream holds; a
				// failed read leaves data null
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = din.read(buf)) != -1;) {
					bout.write(buf, 0, n);
				}
				data = bout.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (din != null) {
				try {
					din.close();
				} catch (IOException e) {
				}
			}
		}
		return data;
	}

	/**
	 * Copies letters, digits and - _ . * unchanged, turns each space into +, and writes each byte
	 * of any other run as %XX using the platform default encoding. Example: "a b&c" gives
	 * "a+b%26c".
	 */
	public static String urlEncode(String str) {
		try {
			if (str == null) {
				return null;
			}
			int length = str.length();
			int start = 0;
			int pos = 0;
			StringBuffer sb = new StringBuffer(length * 2);
			while (true) {
				while (pos < length && isUnreservedChar(str.charAt(pos))) {
					pos++;
				}
				sb.append(str.substring(start, pos));
				if (pos >= length) {
					return sb.toString();
				}
				char next = str.charAt(pos);
				if (next == ' ') {
					sb.append('+');
					pos++;
				} else {
					int encodeStart = pos;
					char nextChar;
					while (pos < length && (nextChar = str.charAt(pos)) != ' ' && !isUnreservedChar(nextChar)) {
						pos++;
					}
					String encoded = str.substring(encodeStart, pos);
					byte[] encodedBytes = encoded.getBytes();
					for (int i = 0; i < encodedBytes.length; i++) {
						sb.append('%');
						byte b = encodedBytes[i];
						// Masking before the shift keeps a negative byte such as 0xC3 at the
						// nibbles C and 3.
						sb.append("0123456789ABCDEF".charAt((b & 0xF0) >> 4));
						sb.append("0123456789ABCDEF".charAt(b & 0xF));
					}
				}
				start = pos;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only if encoding throws; the input is then returned unchanged.
		return str;
	}

	private static boolean isUnreservedChar(char ch) {
		return ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.' || ch == '*');
	}

	public static byte[] readResource(String resourceName) {
		InputStream in = null;
		byte[] data = null;
		try {
			// A missing resource yields a null stream, and so null data.
			data = readFully(in = new Object().getClass().getResourceAsStream(resourceName));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return data;
	}
}
