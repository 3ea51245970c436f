/*
 * Declares the network calls the program uses: sending bytes or multipart data, fetching URLs with
 * caching or headers, and checking or deleting a URL.
 */
package unnamed;

public interface HttpClient {
	public byte[] sendData(String url, byte[] data);
	
	public byte[] sendMultipart(String url,byte[] data,String mimeType,boolean appendSession);

	public byte[] fetchText(String url, String contentType);

	public byte[] fetch(String url);

	public byte[] fetchCached(String url, boolean cached);

	public byte[] sendWithHeaders(String url, NamePair[] headers, NamePair[] replyHeaders);

	public boolean exists(String url);

	public void delete(String url);

}
