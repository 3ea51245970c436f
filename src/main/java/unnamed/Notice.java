package unnamed;

/**
 * A trip as the server lists it: url is the shown name, title the server id.
 */
public final class Notice {
	public String url, title, message, token;
	public long timestamp;

	public Notice(String url, String title, String message, long timestamp, String token) {
		this.url = url;
		this.title = title;
		this.message = message;
		this.timestamp = timestamp;
		this.token = token;
	}
}
