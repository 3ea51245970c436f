package unnamed;

/**
 * Network access used by the application; every request method returns the response body as bytes.
 */
public interface HttpClient {
	public byte[] sendData(String url, byte[] data);
	
	public byte[] sendMultipart(String url,byte[] b,String mimetype,boolean addsersi);

	public byte[] fetchText(String url, String label);

	public byte[] fetch(String url);

	public byte[] fetchCached(String url, boolean readFresh);

	public byte[] sendWithHeaders(String url, NamePair[] keyvals, NamePair[] params);

	public boolean exists(String saveFile);

	public void delete(String saveFile);

}
