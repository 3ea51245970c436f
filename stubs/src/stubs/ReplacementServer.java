/*
 * Stand-in for the trip diary's web service: one small replacement server (plain Java SE, JDK http server).
 * The app reaches it through the JVM http proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the
 * host of each URL is ignored and the path and query decide. It serves the config file, every action of the
 * protocol (sign-up/in, sessions, password reminder and shares into an outbox, trips, positions, postcards,
 * photos, cancel service), cmd=getmap tiles through stubs.TileRenderer, and a plain 200 for anything else.
 * Every user is unpaid; only the test-only GET /test/subscribe?user=NAME marks one subscribed.
 * Start: java -cp <stubs jar> stubs.ReplacementServer <port> [dataFolder]   (data kept in memory, or in the folder)
 * Test-only GETs (plain text): /test/subscribe?user=N, /test/config?mandatory_from=N, /test/delay?ms=N (delays
 * action replies), /test/timeout?ms=N (session timeout), /test/fail?action=N (action N answers an error; 0 = none),
 * /test/down?on=true|false (503 to all but /test/ while on), /test/outbox, /test/user?name=N,
 * /test/trip?id=ID (positions, postcards, photos).
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers HTTP requests on the loopback address by path and query: test controls under /test/, the
 * config XML, cmd=getmap tiles, protocol actions chosen by actionType, and a plain HTML page for
 * anything else. Users, trips, the outbox, paid names and the id counter live in one serializable
 * State, while sessions stay in memory as session id to user and expiry. handle runs every
 * answering branch under a lock on this server, so actions and test requests never interleave.
 * After each action, save writes the whole State to state.ser when a folder was given, and start
 * reads it back.
 */
public final class ReplacementServer implements HttpHandler {
	/**
	 * Static, so every server in the JVM shares it; each reply reports it, and each valid action
	 * pushes its session's expiry this many milliseconds ahead.
	 */
	static volatile long TIMEOUT = 600000; // session timeout; /test/timeout?ms=N sets it
	/**
	 * SERVICE prefixes the server urls in the config reply; SITE prefixes the subscribe and share
	 * links.
	 */
	static final String SERVICE = "http://relive.example/", SITE = "http://relive.photomap.example";

	static final class User implements Serializable {
		String id, name, password, first, last, email, phone = "";
		/**
		 * Set by trip creation and by every trip action below, cleared by delete; action 34 reads
		 * it.
		 */
		String lastTrip;
	}

	/** A point of a trip: time, lon, lat; for postcards and photos also the text/name and the image. */
	static final class Entry implements Serializable {
		long time;
		double x, y;
		String text;
		byte[] image;
	}

	/**
	 * user holds the owner's User.id; created serves as the end time while there are no positions.
	 */
	static final class Trip implements Serializable {
		String id, user, name, desc = "";
		long created;
		List<Entry> positions = new ArrayList<Entry>(), postcards = new ArrayList<Entry>(), photos = new ArrayList<Entry>();
	}

	/**
	 * The LinkedHashMaps keep insertion order, so action 11 and /test/user list trips oldest
	 * first; paid holds lower-cased user names.
	 */
	static final class State implements Serializable {
		Map<String, User> users = new LinkedHashMap<String, User>();
		Map<String, Trip> trips = new LinkedHashMap<String, Trip>();
		List<String> outbox = new ArrayList<String>(), paid = new ArrayList<String>();
		/**
		 * One counter for user and trip ids; users get four zeros appended, so nextId 1000 gives
		 * user 10000000 and the next trip 1001.
		 */
		long nextId = 1000;
		long mandatoryFrom = 0;
	}

	private State st = new State();
	/**
	 * Not part of State, so sessions are never saved and a new start has none.
	 */
	private final Map<String, Object[]> sessions = new HashMap<String, Object[]>(); // sid -> {User, Long expiry}
	private File folder;
	/**
	 * Milliseconds slept before each action request, outside the lock.
	 */
	private volatile long delay;
	private volatile boolean down;
	/**
	 * The actionType that answers error 10007, compared as text.
	 */
	private volatile String fail = "";
	private HttpServer http;

	public static ReplacementServer start(int port) throws IOException {
		return start(port, null);
	}

	/**
	 * With a null folder the data lives only in memory; port 0 lets the system choose a free port,
	 * which getPort reports.
	 */
	static ReplacementServer start(int port, File folder) throws IOException {
		ReplacementServer s = new ReplacementServer();
		s.folder = folder;
		if (folder != null && new File(folder, "state.ser").exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(folder, "state.ser")))) {
				s.st = (State) in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		}
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s);
		// A cached pool lets a request sleeping in delay run beside others, since the sleep
		// happens before the lock.
		s.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		// Defaults to port 18080; the data folder is created when missing.
		File folder = args.length > 1 ? new File(args[1]) : null;
		if (folder != null) {
			folder.mkdirs();
		}
		ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, folder);
		System.out.println("ReplacementServer on 127.0.0.1:" + s.getPort());
	}

	public void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "text/xml; charset=UTF-8";
		try {
			URI u = ex.getRequestURI();
			String path = u.getPath() == null ? "/" : u.getPath();
			Map<String, String> q = parse(u.getRawQuery());
			// The body is read up front so action 22 can take the photo from it.
			byte[] body = readAll(ex.getRequestBody());
			// Only action requests are delayed, and before the down check, so a delayed request
			// may still get 503.
			if (q.containsKey("actionType") && delay > 0) {
				Thread.sleep(delay);
			}
			// /test/ stays reachable while down so a test can switch it back; -1 sends no body.
			if (down && !path.startsWith("/test/")) {
				ex.sendResponseHeaders(503, -1);
				ex.close();
				return;
			}
			synchronized (this) {
				if (path.startsWith("/test/")) {
					type = "text/plain; charset=UTF-8";
					// Strips "/test/", so "/test/user" gives "user".
					out = test(path.substring(6), q).getBytes("UTF-8");
				} else if (path.endsWith("xmlConfigFile.xml")) {
					out = ("<config><version build=\"1\" url=\"" + SERVICE + "download/tripdiary.jad\"/><update mandatory_from=\""
							+ st.mandatoryFrom + "\"/><servers><relive url=\"" + SERVICE + "m?\"/><relive-secured url=\"" + SERVICE
							+ "s?\"/><media url=\"" + SERVICE + "media?\"/><web url=\"" + SITE + "\"/></servers></config>").getBytes("UTF-8");
				} else if ("getmap".equals(q.get("cmd"))) {
					type = "image/png";
					// Missing or unparsable values default to a 256 by 256 tile at block 0,0, zoom
					// 0.
					out = TileRenderer.render(num(q, "ImageWidth", 256), num(q, "ImageHeight", 256), num(q, "BlockX", 0),
							num(q, "BlockY", 0), num(q, "ZoomLevel", 0));
				} else if (q.containsKey("actionType")) {
					out = ("<response>" + action(q.get("actionType"), q, body, ex.getRequestHeaders().getFirst("Content-Type"))
							+ "</response>").getBytes("UTF-8");
					// Only actions save, so a test change such as subscribe reaches the file with
					// the next action.
					save();
				} else {
					type = "text/html; charset=UTF-8";
					out = ("<html><body>" + (path.contains("subscribe") ? "Subscriptions are not taken here." : "OK")
							+ "</body></html>").getBytes("UTF-8");
				}
			}
		} catch (Exception e) {
			// Any failure, such as a non-numeric actionType or a position without x, answers 500
			// with the exception text.
			e.printStackTrace();
			type = "text/plain";
			out = ("error: " + e).getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(500, out.length);
			ex.getResponseBody().write(out);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private void save() throws IOException {
		// Rewrites state.ser with the whole State each time; with no folder it does nothing.
		if (folder != null) {
			try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(folder, "state.ser")))) {
				o.writeObject(st);
			}
		}
	}

	// ---- protocol actions (replies as the app's parsers read them: compact, no whitespace) ----

	private String action(String act, Map<String, String> q, byte[] body, String contentType) throws IOException {
		// Actions 25, 28 and 23 run without a session; all others need a live one, and trip
		// actions 15, 16, 14, 1, 13 and 22 also need a trip of this user.
		User me = null;
		String sid = q.get("sessionId");
		Object[] s = sid == null ? null : sessions.get(sid);
		// A known session is live only before its expiry, and each use extends it by TIMEOUT; an
		// unknown or expired one makes sid empty, so the reply carries no session.
		if (s != null && (Long) s[1] > System.currentTimeMillis()) {
			me = (User) s[0];
			s[1] = System.currentTimeMillis() + TIMEOUT;
		} else {
			sid = "";
		}
		// Checked before any action, sign-in and sign-up included.
		if (act.equals(fail)) {
			return reply(sid, error(10007, "Test failure"));
		}
		// A non-numeric actionType throws here and handle answers 500.
		switch (Integer.parseInt(act)) {
		case 25: { // sign up
			String name = q.get("userName"), email = q.get("email");
			if (empty(name) || empty(q.get("password"))) {
				return reply("", error(10001, "User name and password are needed"));
			}
			for (User o : st.users.values()) {
				// Names clash case-insensitively; e-mail is compared only when one is given.
				if (o.name.equalsIgnoreCase(name) || (!empty(email) && email.equalsIgnoreCase(o.email))) {
					return reply("", error(10018, "User name or e-mail exists"));
				}
			}
			User n = new User();
			n.id = String.valueOf(st.nextId++) + "0000";
			n.name = name;
			n.password = q.get("password");
			n.first = str(q.get("firstName"));
			n.last = str(q.get("lastName"));
			n.email = str(email);
			st.users.put(n.id, n);
			return auth(n);
		}
		case 28: { // sign in by stored user id, or by user name and password
			// A known userId signs in alone, with no password; otherwise the name matches
			// case-insensitively and the password exactly.
			User u = q.containsKey("userId") ? st.users.get(q.get("userId")) : null;
			for (User o : st.users.values()) {
				if (u == null && o.name.equalsIgnoreCase(str(q.get("userName"))) && o.password.equals(q.get("password"))) {
					u = o;
				}
			}
			return u == null ? reply("", error(10003, "Wrong user name or password")) : auth(u);
		}
		case 23: { // password reminder
			// The first user matching name or e-mail gets one outbox line holding the password.
			for (User o : st.users.values()) {
				if (o.name.equalsIgnoreCase(str(q.get("userName"))) || (!empty(o.email) && o.email.equalsIgnoreCase(str(q.get("email"))))) {
					st.outbox.add("to=" + o.email + " subject=password user=" + o.name + " password=" + o.password);
					return reply(sid, "<ok/>");
				}
			}
			return reply(sid, error(10004, "No such user"));
		}
		}
		// Every action not handled above reaches here, unknown numbers included, and needs a
		// session.
		if (me == null) {
			return reply("", error(10002, "Your session has ended. Please sign in again"));
		}
		Trip t = st.trips.get(str(q.get("tripId")));
		// A trip of another user is treated as absent, which gives error 10005 below.
		if (t != null && !t.user.equals(me.id)) {
			t = null;
		}
		switch (Integer.parseInt(act)) {
		case 27: { // change details
			me.first = str(q.get("firstName"));
			me.last = str(q.get("lastName"));
			if (!empty(q.get("password"))) {
				me.password = q.get("password");
			}
			me.email = str(q.get("email"));
			me.phone = str(q.get("phoneNumber"));
			return reply(sid, "<ok/>");
		}
		case 34: { // last used trip
			Trip last = st.trips.get(str(me.lastTrip));
			// Empty data when there is no last trip or it was deleted.
			return reply(sid, last == null ? "" : trip(last));
		}
		case 11: { // trips, oldest first
			StringBuilder b = new StringBuilder();
			for (Trip o : st.trips.values()) {
				if (o.user.equals(me.id)) {
					b.append(trip(o));
				}
			}
			return reply(sid, b.toString());
		}
		case 12: { // create trip
			Trip n = new Trip();
			n.id = String.valueOf(st.nextId++);
			n.user = me.id;
			n.name = str(q.get("tripName"));
			n.desc = str(q.get("description"));
			n.created = System.currentTimeMillis();
			st.trips.put(n.id, n);
			me.lastTrip = n.id;
			return reply(sid, trip(n));
		}
		case 26: // share trip
			if (t == null) {
				// Falls through to the missing-trip check below, error 10005.
				break;
			}
			st.outbox.add("to=" + q.get("recipientEmail") + " name=" + q.get("recipientName") + " from=" + q.get("userFullName")
					+ " trip=" + t.id + " " + t.name + " link=" + SITE + "/trip?id=" + t.id);
			return reply(sid, "<ok/>");
		case 37: // cancel service
			// Status 1 when the user was paid and now is not; otherwise status 2 with the
			// subscribe link.
			if (st.paid.remove(me.name.toLowerCase())) {
				return reply(sid, "<billing status=\"1\"></billing>");
			}
			return reply(sid, "<billing status=\"2\"><url>" + SITE + "/subscribe?userId=" + me.id + "</url></billing>");
		}
		if (t == null) {
			return reply(sid, error(10005, "No such trip"));
		}
		// Every trip action, even an unknown number, makes this the last trip before the switch;
		// delete clears it again.
		me.lastTrip = t.id;
		Entry e = new Entry();
		// The query's time in milliseconds, else now.
		e.time = num(q, "time", System.currentTimeMillis());
		switch (Integer.parseInt(act)) {
		case 15: // rename
			t.name = str(q.get("tripName"));
			t.desc = str(q.get("description"));
			break;
		case 16: // select
			break;
		case 14: // delete
			st.trips.remove(t.id);
			me.lastTrip = null;
			break;
		case 1: // position
			e.x = Double.parseDouble(q.get("x"));
			e.y = Double.parseDouble(q.get("y"));
			t.positions.add(e);
			break;
		case 13: // postcard
			e.text = str(q.get("messageText"));
			t.postcards.add(place(t, e));
			break;
		case 22: // photo, multipart part photoPart or a raw body
			e.text = str(q.get("photoName"));
			e.image = part(body, contentType);
			t.photos.add(place(t, e));
			break;
		default:
			return reply(sid, error(10006, "Unknown action"));
		}
		return reply(sid, "<ok/>");
	}

	private String auth(User u) {
		// Random hex plus the user id; each sign-in adds a session, and earlier ones stay live
		// until they expire.
		String sid = Long.toHexString(Double.doubleToLongBits(Math.random())) + u.id;
		sessions.put(sid, new Object[] {u, System.currentTimeMillis() + TIMEOUT});
		String d = param("firstName", u.first) + param("lastName", u.last) + param("userName", u.name) + param("password", u.password)
				+ param("email", u.email) + param("phoneNumber", u.phone) + param("userId", u.id);
		// Unpaid users get billing status 2 with a subscribe link; paid users get no billing
		// element.
		if (!st.paid.contains(u.name.toLowerCase())) {
			d += "<billing status=\"2\"><url>" + SITE + "/subscribe?userId=" + u.id + "</url></billing>";
		}
		return reply(sid, d);
	}

	/** Puts a postcard or photo at the trip position nearest in time ("last known position"). */
	private static Entry place(Trip t, Entry e) {
		// The nearest position in time wins and ties keep the first in list order: positions at
		// 100 and 200 and a photo at 160 take the one at 200 (40 against 60 away). With no
		// positions x and y stay 0.
		Entry best = null;
		for (Entry p : t.positions) {
			if (best == null || Math.abs(p.time - e.time) < Math.abs(best.time - e.time)) {
				best = p;
			}
		}
		if (best != null) {
			e.x = best.x;
			e.y = best.y;
		}
		return e;
	}

	private static String trip(Trip t) {
		// The end is the time of the last position added; date_range formats the creation date in
		// the JVM's default time zone.
		long end = t.positions.isEmpty() ? t.created : t.positions.get(t.positions.size() - 1).time;
		return "<trip id=\"" + t.id + "\"><name>" + esc(t.name) + "</name><description>" + esc(t.desc) + "</description><end><point time=\""
				+ end + "\"/></end><date_range>" + esc(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(t.created)))
				+ "</date_range></trip>";
	}

	private static String reply(String sid, String data) {
		// TIMEOUT is read at reply time, so a /test/timeout change shows in the next reply.
		return "<session timeout=\"" + TIMEOUT + "\">" + esc(sid) + "</session><data>" + data + "</data>";
	}

	private static String error(int type, String text) {
		return "<error><cause type=\"" + type + "\">" + esc(text) + "</cause></error>";
	}

	private static String param(String k, String v) {
		return "<param name=\"" + k + "\">" + esc(v) + "</param>";
	}

	// ---- test-only requests ----

	private String test(String what, Map<String, String> q) {
		// Setters, unknown names and reports that find nothing answer "ok\n"; the reports answer
		// one line per item.
		StringBuilder b = new StringBuilder();
		if (what.equals("subscribe")) {
			// Each call appends, so the same name can be listed twice.
			st.paid.add(str(q.get("user")).toLowerCase());
		} else if (what.equals("config")) {
			st.mandatoryFrom = num(q, "mandatory_from", 0L);
		} else if (what.equals("timeout")) {
			// A missing or bad ms resets it to 600000.
			TIMEOUT = num(q, "ms", 600000L);
		} else if (what.equals("delay")) {
			delay = num(q, "ms", 0L);
		} else if (what.equals("down")) {
			down = "true".equals(q.get("on"));
		} else if (what.equals("fail")) {
			fail = str(q.get("action"));
		} else if (what.equals("outbox")) {
			for (String m : st.outbox) {
				b.append(m).append('\n');
			}
		} else if (what.equals("user")) {
			for (User u : st.users.values()) {
				// Every user with that name, case-insensitive, then a "trip ID NAME" line per trip
				// of theirs.
				if (u.name.equalsIgnoreCase(str(q.get("name")))) {
					b.append("id=" + u.id + " first=" + u.first + " last=" + u.last + " email=" + u.email + " phone=" + u.phone
							+ " paid=" + st.paid.contains(u.name.toLowerCase()) + " lastTrip=" + u.lastTrip + "\n");
					for (Trip t : st.trips.values()) {
						b.append(t.user.equals(u.id) ? "trip " + t.id + " " + t.name + "\n" : "");
					}
				}
			}
		} else if (what.equals("trip")) {
			Trip t = st.trips.get(str(q.get("id")));
			if (t != null) {
				b.append("trip " + t.id + " name=" + t.name + " description=" + t.desc + "\n");
				for (Entry e : t.positions) {
					b.append("position time=" + e.time + " x=" + e.x + " y=" + e.y + "\n");
				}
				for (Entry e : t.postcards) {
					b.append("postcard time=" + e.time + " x=" + e.x + " y=" + e.y + " text=" + e.text + "\n");
				}
				for (Entry e : t.photos) {
					b.append("photo time=" + e.time + " x=" + e.x + " y=" + e.y + " name=" + e.text + " bytes=" + e.image.length + "\n");
				}
			}
		}
		return b.length() == 0 ? "ok\n" : b.toString();
	}

	// ---- helpers ----

	/** The photoPart of a multipart body, or the whole body. */
	private static byte[] part(byte[] body, String contentType) throws IOException {
		int i = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (i < 0) {
			return body;
		}
		// ISO-8859-1 maps each byte to one char and back, so the image bytes survive the string
		// search; quotes around the boundary are dropped.
		String s = new String(body, "ISO-8859-1"), sep = "--" + contentType.substring(i + 9).replace("\"", "");
		int p = s.indexOf("name=\"photoPart\"");
		// Math.max keeps the search valid when photoPart is absent; start is 3 when no blank line
		// follows.
		int start = s.indexOf("\r\n\r\n", Math.max(p, 0)) + 4, end = s.indexOf("\r\n" + sep, start);
		// With boundary=ab the separator is --ab, and the part runs from after its blank line to
		// the CRLF before the next --ab; without photoPart, header end or closing separator the
		// whole body is kept.
		return p < 0 || start < 4 || end < 0 ? body : s.substring(start, end).getBytes("ISO-8859-1");
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		// Keys are not URL-decoded; a pair without = gets "", one starting with = is dropped, and
		// a repeated key keeps its last value.
		for (String kv : query == null ? new String[0] : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} else if (kv.length() > 0) {
				m.put(kv, "");
			}
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Stops at end of stream, and also on a read of 0 bytes.
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	private static int num(Map<String, String> q, String k, int def) {
		return (int) num(q, k, (long) def);
	}

	private static long num(Map<String, String> q, String k, long def) {
		try {
			// A missing key gives null, which parseLong rejects like bad text, so both give def.
			return Long.parseLong(q.get(k));
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String esc(String s) {
		// & goes first so the entities added after it are not escaped again.
		return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
