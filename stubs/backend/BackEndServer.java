// Stand-in for the app's own back end (api.php?action=…): answers the app's actions from a JSON data file, sessions by cookie.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackEndServer {
	// Messages per getMessages page
	private static final int PAGE_SIZE = 5;

	// In-memory state (setAllMessagesRead changes it, not the file)
	private final JSONObject data;
	private HttpServer server;

	public BackEndServer(File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
	}

	public static BackEndServer start(File dataFile, String host, int port) throws IOException, JSONException {
		BackEndServer b = new BackEndServer(dataFile);
		b.server = HttpServer.create(new InetSocketAddress(host, port), 0);
		b.server.createContext("/", b::handle);
		b.server.start();
		return b;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String body;
		try {
			body = answer(params(ex.getRequestURI().getRawQuery()), sessionUser(ex.getRequestHeaders().get("Cookie")));
		} catch (JSONException | RuntimeException e) {
			body = error(String.valueOf(e.getMessage()));
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private synchronized String answer(Map<String, String> p, int me) throws JSONException {
		if (me < 0) {
			return error("Not logged in.");
		}
		String action = p.getOrDefault("action", "");
		switch (action) {
			case "getMessages":
				return getMessages(me, Integer.parseInt(p.getOrDefault("page", "1").trim()));
			case "setAllMessagesRead":
				return setAllMessagesRead(me, p.get("sendingUserID"));
			case "getMembersOnFlight":
				return getMembersOnFlight(p.get("flightInstanceId"));
			case "getFlight":
				return getFlight(p.get("id"));
			case "getFullUser":
				return getFullUser(me, p.get("id"));
			default:
				return error("Unknown action: " + action);
		}
	}

	private String getMessages(int me, int page) throws JSONException {
		List<JSONObject> mine = new ArrayList<>();
		JSONArray all = data.getJSONArray("messages");
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if (m.optInt("toUserId") == me) {
				mine.add(m);
			}
		}
		// Newest first
		mine.sort(Comparator.comparing((JSONObject m) -> m.optString("createdDate"))
				.thenComparingInt(m -> m.optInt("messageId")).reversed());
		JSONArray out = new JSONArray();
		int end = page < 1 ? 0 : Math.min(mine.size(), page * PAGE_SIZE);
		for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < end; i++) {
			JSONObject m = mine.get(i);
			String from = m.optString("fromUserId");
			JSONObject u = find("users", from);
			JSONObject item = new JSONObject();
			copy(m, item, "messageId", "conversationID", "message", "status");
			item.put("userId", from);
			item.put("userName", u.optString("firstName") + " " + u.optString("lastName"));
			item.put("pictureURL", u.optString("picture"));
			// The app reads these two keys with a trailing space
			item.put("isRead ", m.optBoolean("isRead"));
			item.put("isBocked ", isBlocked(me, from));
			out.put(item);
		}
		return out.toString();
	}

	private String setAllMessagesRead(int me, String from) throws JSONException {
		find("users", from);
		JSONArray all = data.getJSONArray("messages");
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if (m.optInt("toUserId") == me && m.optString("fromUserId").equals(from)) {
				m.put("isRead", true);
			}
		}
		return new JSONObject().put("status", "success").toString();
	}

	private String getMembersOnFlight(String id) throws JSONException {
		JSONObject f = find("flightInstances", id);
		JSONArray out = new JSONArray();
		JSONArray ps = f.getJSONArray("passengers");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject p = ps.getJSONObject(i);
			JSONObject u = find("users", p.optString("userId"));
			JSONObject item = new JSONObject();
			item.put("pictureURL", u.optString("picture"));
			item.put("userId", u.optString("id"));
			copy(u, item, "firstName", "lastName");
			item.put("seatCode", p.optString("seatCode"));
			item.put("city", u.optString("city"));
			out.put(item);
		}
		return out.toString();
	}

	private String getFlight(String id) throws JSONException {
		JSONObject f = find("flightInstances", id);
		JSONObject out = new JSONObject();
		copy(f, out, "airlineCode", "flightNumber", "departureAirportCode", "arrivalAirportCode", "departureTime", "arrivalTime");
		out.put("instanceID", f.optString("id"));
		return out.toString();
	}

	private String getFullUser(int me, String id) throws JSONException {
		JSONObject u = find("users", id);
		JSONObject out = new JSONObject();
		copy(u, out, "firstName", "lastName", "miles", "sex", "email", "aboutMe");
		out.put("messagingVisibility", u.optInt("messagingVisibility"));
		out.put("isBlocked", String.valueOf(isBlocked(me, id)));
		// No passwords are kept
		out.put("password", "");
		copy(u, out, "picture", "position", "work", "facebookId", "facebookKeepAlive");
		if (u.has("additionalPicturesList")) {
			copy(u, out, "additionalPicturesList");
		}
		JSONArray flights = new JSONArray();
		JSONArray fs = data.getJSONArray("flightInstances");
		for (int i = 0; i < fs.length(); i++) {
			JSONObject f = fs.getJSONObject(i);
			JSONArray ps = f.getJSONArray("passengers");
			if (!holds(ps, id)) {
				continue;
			}
			JSONObject item = new JSONObject();
			item.put("flightcode", f.optString("airlineCode") + "-" + f.optString("flightNumber"));
			copy(f, item, "departureDateTime", "arrivalDateTime");
			item.put("to", f.optString("arrivalAirportCode"));
			item.put("from", f.optString("departureAirportCode"));
			item.put("flightInstanceID", f.optString("id"));
			copy(f, item, "status", "airlineCode");
			item.put("nbSkycheckers", String.valueOf(ps.length()));
			flights.put(item);
		}
		out.put("flightsList", flights);
		return out.toString();
	}

	// Whether user me has blocked user other
	private boolean isBlocked(int me, String other) {
		return holds(find("users", String.valueOf(me)).optJSONArray("blocked"), other);
	}

	// Whether array a holds id, as an item or as an item's "userId"
	private static boolean holds(JSONArray a, String id) {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if ((o == null ? a.optString(i) : o.optString("userId")).equals(id)) {
				return true;
			}
		}
		return false;
	}

	// Item of the named array whose "id" equals id; if none, the request ends in an error
	private JSONObject find(String arrayName, String id) {
		JSONArray a = data.optJSONArray(arrayName);
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optJSONObject(i).optString("id").equals(String.valueOf(id))) {
				return a.optJSONObject(i);
			}
		}
		throw new IllegalArgumentException("Not found in " + arrayName + ": " + id);
	}

	private static void copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
		for (String k : keys) {
			to.put(k, from.optString(k));
		}
	}

	private static String error(String message) {
		return "{\"status\":\"error\",\"message\":" + JSONObject.quote(message) + "}";
	}

	// User id for the session cookie, or -1
	private int sessionUser(List<String> cookieHeaders) {
		JSONObject sessions = data.optJSONObject("sessions");
		if (cookieHeaders == null || sessions == null) {
			return -1;
		}
		for (String header : cookieHeaders) {
			for (String c : header.split(";")) {
				if (c.trim().startsWith("session=")) {
					return sessions.optInt(c.trim().substring(8), -1);
				}
			}
		}
		return -1;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		if (query == null) {
			return p;
		}
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return p;
	}

	public static void main(String[] args) throws Exception {
		// Args: data file, port (0 or none: a free port)
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		BackEndServer b = start(new File(args[0]), "127.0.0.1", port);
		System.out.println("http://127.0.0.1:" + b.getPort() + "/app/api.php?");
	}
}
