/*
 * Every public request path ends in request(), which opens the connection, sets the method and any
 * given headers, writes a body when one is given, and accepts only status 200. On success it
 * copies the asked-for reply headers and reads the body into memory. Any Throwable is printed and
 * turns into null, and the finally block closes the stream and the connection on every path.
 * sendData and sendMultipart wrap the bytes in a single multipart part before posting.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HttpClient over MIDP HttpConnection. Every method returns the reply body, or null when the
 * request fails or the status is not 200.
 */
public final class HttpDataLoader implements HttpClient {
	public static String defaultContentType = "application/octet-stream";
	private static final String BOUNDARY = "----photoPartBoundary";

	private static byte[] request(String url, String method, NamePair[] headers, NamePair[] replyHeaders,
			byte[] body, String contentType) {
		// Both are kept outside the try so that finally can close whichever of them was opened.
		HttpConnection c = null;
		InputStream in = null;
		try {
			c = (HttpConnection) Connector.open(url);
			c.setRequestMethod(method);
			for (int i = 0; headers != null && i < headers.length; i++) {
				c.setRequestProperty(headers[i].name, headers[i].value);
			}
			// Content-Type and Content-Length are only sent with a body, so a GET carries only the
			// caller's headers.
			if (body != null) {
				c.setRequestProperty("Content-Type", contentType);
				c.setRequestProperty("Content-Length", String.valueOf(body.length));
				OutputStream out = c.openOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200 gives null, and in that case the reply headers are left
			// untouched.
			if (c.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			// Each pair is filled in place by looking up its name, so callers read the values back
			// from the array they passed in.
			for (int i = 0; replyHeaders != null && i < replyHeaders.length; i++) {
				replyHeaders[i].value = c.getHeaderField(replyHeaders[i].name);
			}
			in = c.openInputStream();
			// A length of -1 means the server sent none; the loop then reads until end of stream,
			// otherwise it stops once len bytes are held.
			int len = (int) c.getLength();
			// The buffer is presized to the declared length when there is one, else to 1024.
			ByteArrayOutputStream bout = new ByteArrayOutputStream(len > 0 ? len : 1024);
			byte[] buf = new byte[1024];
			int n;
			while ((len < 0 || bout.size() < len) && (n = in.read(buf)) != -1) {
				bout.write(buf, 0, n);
			}
			return bout.toByteArray();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (c != null) c.close();
			} catch (Throwable e) {
			}
		}
	}

	public byte[] fetch(String url) {
		return request(url, HttpConnection.GET, null, null, null, null);
	}

	public byte[] fetchCached(String url, boolean cached) {
		return fetch(url);
	}

	public byte[] fetchText(String url, String contentType) {
		return fetch(url);
	}

	public byte[] sendWithHeaders(String url, NamePair[] headers, NamePair[] replyHeaders) {
		return request(url, HttpConnection.GET, headers, replyHeaders, null, null);
	}

	public byte[] sendData(String url, byte[] data) {
		return sendMultipart(url, data, defaultContentType, true);
	}

	/**
	 * Posts data as the multipart part "photoPart"; appendSession adds the session id to the URL.
	 */
	public byte[] sendMultipart(String url, byte[] data, String mimeType, boolean appendSession) {
		try {
			if (appendSession) {
				// The id is joined with "&", so url must already contain a query part.
				url += "&sessionId=" + Threads.urlEncode(ActionListener.getSessionId());
			}
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			StringDataOutputStream out = new StringDataOutputStream(bout);
			// This is the header of the single part; the closing boundary written after the data
			// ends with "--".
			out.writeString("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"photoPart\"; filename=\"photo.jpg\"\r\nContent-Type: "
					+ mimeType + "\r\n\r\n");
			out.write(data);
			out.writeString("\r\n--" + BOUNDARY + "--\r\n");
			out.flush();
			// The boundary in the content type has to match the one written into the body.
			return request(url, HttpConnection.POST, null, null, bout.toByteArray(), "multipart/form-data; boundary=" + BOUNDARY);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean exists(String url) {
		return false;
	}

	public void delete(String url) {
	}
}
