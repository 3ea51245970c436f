package unnamed;

/**
 * Reply of a DataLoadService request: the bytes fetched, or null.
 */
public final class ByteData {
	public byte[] data;
}
