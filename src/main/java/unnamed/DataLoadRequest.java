package unnamed;

/**
 * One request for DataLoadService: method 0 fetches url, 1 posts data to it.
 */
public final class DataLoadRequest {
	public String url;
	public boolean ready = false;
	public int method = 0;
	public boolean cached = false;
	public NamePair[] requestHeaders = null;
	public NamePair[] responseHeaders = null;
	/**
	 * The body to post when method is 1.
	 */
	public byte[] data;

	public DataLoadRequest(String url) {
		this.url = url;
	}
}
