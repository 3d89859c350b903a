/*
 * Stand-in for the outside servers the app talks to, on the JDK's HTTP server:
 * - the club's web API (api.clubsite.example, api.test.clubsite.example: /v1/user, /v1/user/current,
 *   /v1/club, /v1/activity[/{id}]), with its state in memory, loaded from data.json beside this file;
 * - the club's media host (media.clubsite.example/images/...): the PNG files beside this file;
 * - the maps web services (maps.googleapis.com/maps/api/directions/json and /geocode/json), which
 *   place only "lat,lng" addresses and answer with the coordinates as the formatted address;
 * - the public-IP service (queryip.net/ip/): the caller's address.
 * stubs/hosts maps every host name to the loopback address, so requests are told apart by path.
 * Start from the project root: java -Djdk.net.hosts.file=stubs/hosts stubs/server/StubServer.java [port]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	/** Folder of data.json and the images: stubs/server from the project root, else the working directory. */
	private static final Path DIR = Files.isDirectory(Paths.get("stubs", "server")) ? Paths.get("stubs", "server") : Paths.get("");

	/** The API version, the path segment that R.string.vitalence_apikey_live names. */
	private static final String VERSION = "/v1/";

	/** Wrong passwords for one e-mail after which every login for it answers 450. */
	private static final int MAX_FAILED_LOGINS = 3;

	/** Walking pace (the app asks mode=walking), in metres per second: 5 km/h. */
	private static final double WALKING_SPEED = 5 / 3.6;

	private static final Pattern LAT_LNG = Pattern.compile("(-?\\d{1,2}(?:\\.\\d+)?)\\s*,\\s*(-?\\d{1,3}(?:\\.\\d+)?)");

	private static final List<String> PROFILE_FIELDS = Arrays.asList("id", "name", "username", "pro", "timestamp_edit", "length_unit",
			"weight_unit", "activated", "language", "gender", "length", "weight", "birthday", "club_ids", "user_avatar");

	private static HttpServer server;

	private static List<Object> clubs;

	private static List<Object> accounts;

	private static final Map<String, Integer> failedLogins = new HashMap<>();

	private static long nextAccountId;

	private static long nextActivityId;

	public static void main(final String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("StubServer: listening on port " + port);
	}

	/** Loads data.json and serves on the loopback address; a server already running is stopped first. */
	public static synchronized HttpServer start(final int port) {
		stop();
		reset();
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", StubServer::handle);
		server.start();
		return server;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Drops every change and failed login, and loads data.json again. */
	public static synchronized void reset() {
		Map<String, Object> data;
		try {
			data = map(new Parser(Files.readString(DIR.resolve("data.json"))).parse());
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		clubs = list(data.get("clubs"));
		accounts = list(data.get("accounts"));
		failedLogins.clear();
		nextAccountId = nextActivityId = 1;
		for (Object account : accounts) {
			nextAccountId = Math.max(nextAccountId, (long) num(map(account).get("id")) + 1);
			for (Object activity : list(map(account).get("activities"))) {
				nextActivityId = Math.max(nextActivityId, (long) num(map(activity).get("act_inst_id")) + 1);
			}
		}
	}

	/** The stored account (profile, password, activities) with this e-mail or facebook token as JSON, or null. */
	public static synchronized String account(final String emailOrToken) {
		for (Object account : accounts) {
			Map<String, Object> a = map(account);
			if (emailOrToken.equalsIgnoreCase(str(a.get("email"))) || emailOrToken.equals(a.get("fb_access_token"))) {
				return json(a);
			}
		}
		return null;
	}

	private static void handle(final HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Reply reply;
		try {
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (StubServer.class) {
				if (path.startsWith(VERSION)) {
					reply = api(ex.getRequestMethod(), path.substring(VERSION.length()), query, ex.getRequestHeaders().getFirst("Authorization"), body);
				}
				else if (path.equals("/maps/api/directions/json")) {
					reply = directions(query);
				}
				else if (path.equals("/maps/api/geocode/json")) {
					reply = geocode(query);
				}
				else if (path.equals("/ip/")) {
					reply = new Reply(200, "text/plain", ex.getRemoteAddress().getAddress().getHostAddress());
				}
				else if (path.startsWith("/images/") && path.matches(".*/[\\w.-]+\\.png") && Files.isRegularFile(DIR.resolve(path.substring(path.lastIndexOf('/') + 1)))) {
					reply = new Reply(200, "image/png", Files.readAllBytes(DIR.resolve(path.substring(path.lastIndexOf('/') + 1))));
				}
				else {
					reply = answer(404, "Not found: " + path, null);
				}
			}
		}
		catch (Refused e) {
			reply = e.reply;
		}
		catch (RuntimeException e) {
			reply = answer(400, "Bad request: " + e, null);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.code, reply.body.length);
		ex.getResponseBody().write(reply.body);
		ex.close();
	}

	private static Reply api(final String method, final String entry, final Map<String, String> query, final String authorization, final String body) {
		if (entry.equals("user") && method.equals("PUT")) {
			return signUp(map(parse(body)));
		}
		Map<String, Object> account = authenticate(query, authorization);
		long now = System.currentTimeMillis() / 1000;
		List<Object> activities = list(account.get("activities"));
		Matcher activityId = Pattern.compile("activity/(\\d+)").matcher(entry);
		if (entry.equals("user/current") && method.equals("GET")) {
			return answer(200, "OK", profile(account));
		}
		if (entry.equals("user/current") && method.equals("PUT")) {
			Map<String, Object> settings = map(parse(body));
			if (settings.containsKey("length_unit") && !Arrays.asList("cm", "inch").contains(settings.get("length_unit"))
					|| settings.containsKey("weight_unit") && !Arrays.asList("kg", "lbs").contains(settings.get("weight_unit"))) {
				return answer(400, "Unknown unit", null);
			}
			account.put("timestamp_edit", settings.containsKey("timestamp_edit") ? (long) num(settings.get("timestamp_edit")) : now);
			for (String key : Arrays.asList("length_unit", "weight_unit")) {
				if (settings.containsKey(key)) {
					account.put(key, settings.get(key));
				}
			}
			return answer(200, "OK", profile(account));
		}
		if (entry.equals("club") && method.equals("GET")) {
			// clubs edited since sync_from (seconds)
			long syncFrom = query.containsKey("sync_from") ? Long.parseLong(query.get("sync_from")) : 0;
			List<Object> result = new ArrayList<>();
			for (Object club : clubs) {
				if (num(map(club).get("timestamp_edit")) >= syncFrom) {
					result.add(club);
				}
			}
			return answer(200, "OK", result);
		}
		if (entry.equals("activity") && method.equals("PUT")) {
			Map<String, Object> activity = map(parse(body));
			if (num(activity.get("act_id")) <= 0) {
				return answer(400, "act_id missing", null);
			}
			activity.put("act_inst_id", nextActivityId++);
			activities.add(activity);
			return answer(200, "OK", obj("act_inst_id", activity.get("act_inst_id")));
		}
		if (activityId.matches() && (method.equals("PUT") || method.equals("DELETE"))) {
			long id = Long.parseLong(activityId.group(1));
			for (Iterator<Object> it = activities.iterator(); it.hasNext();) {
				Map<String, Object> activity = map(it.next());
				if (num(activity.get("act_inst_id")) == id) {
					if (method.equals("DELETE")) {
						it.remove();
					}
					else {
						activity.putAll(map(parse(body)));
						activity.put("act_inst_id", id);
					}
					return answer(200, "OK", obj("act_inst_id", id));
				}
			}
			return answer(404, "Activity instance " + id + " not found", null);
		}
		return answer(404, "Unknown call: " + method + " " + entry, null);
	}

	/** Basic auth, or the facebook form of the query: a token that has not expired stands for its own account. */
	private static Map<String, Object> authenticate(final Map<String, String> query, final String authorization) {
		if ("facebook".equals(query.get("auth_type"))) {
			String token = query.get("fb_access_token");
			if (token == null || token.isEmpty() || token.equals("null")) {
				throw new Refused(401, "No facebook access token");
			}
			if (Long.parseLong(query.getOrDefault("expires", "0")) <= System.currentTimeMillis()) {
				throw new Refused(428, "Facebook access token expired");
			}
			for (Object account : accounts) {
				if (token.equals(map(account).get("fb_access_token"))) {
					return map(account);
				}
			}
			Map<String, Object> account = newAccount("fb" + nextAccountId);
			account.put("fb_access_token", token);
			return account;
		}
		String credentials = "";
		if (authorization != null && authorization.startsWith("Basic ")) {
			try {
				credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
			}
			catch (IllegalArgumentException e) {
				// unreadable: no credentials
			}
		}
		int colon = credentials.indexOf(':');
		if (colon <= 0) {
			throw new Refused(401, "Authentication required");
		}
		String email = credentials.substring(0, colon).toLowerCase(Locale.ROOT);
		int failed = failedLogins.getOrDefault(email, 0);
		if (failed >= MAX_FAILED_LOGINS) {
			throw new Refused(450, "Too many failed logins");
		}
		Map<String, Object> account = findByEmail(email);
		if (account == null || !credentials.substring(colon + 1).equals(account.get("password"))) {
			failedLogins.put(email, failed + 1);
			throw new Refused(401, "Wrong e-mail address or password");
		}
		failedLogins.remove(email);
		return account;
	}

	private static Reply signUp(final Map<String, Object> request) {
		String email = str(request.get("email"));
		String password = str(request.get("password"));
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return answer(400, "Please enter a valid e-mail address.", null);
		}
		if (password == null || password.isEmpty()) {
			return answer(400, "Please enter a password.", null);
		}
		if (findByEmail(email) != null) {
			return answer(409, "The e-mail address " + email + " is already registered.", null);
		}
		Map<String, Object> account = newAccount(email.substring(0, email.indexOf('@')));
		account.put("email", email);
		account.put("password", password);
		account.put("activated", 0L);
		account.put("language", request.getOrDefault("lang", "en"));
		for (String key : Arrays.asList("timezone", "origin", "ipaddress")) {
			if (request.containsKey(key)) {
				account.put(key, request.get(key));
			}
		}
		return answer(200, "OK", profile(account));
	}

	private static Map<String, Object> newAccount(final String username) {
		Map<String, Object> account = obj("id", nextAccountId++, "name", username, "username", username, "pro", 0L, "timestamp_edit",
				System.currentTimeMillis() / 1000, "length_unit", "cm", "weight_unit", "kg", "activated", 1L, "language", "en", "club_ids",
				new ArrayList<>(), "activities", new ArrayList<>());
		accounts.add(account);
		return account;
	}

	private static Map<String, Object> findByEmail(final String email) {
		for (Object account : accounts) {
			if (email.equalsIgnoreCase(str(map(account).get("email")))) {
				return map(account);
			}
		}
		return null;
	}

	/**
	 * The fields of GET user/current, with totals over the stored activities: duration is in
	 * seconds, distance in km, or in miles when the account's length unit is inch; one fitness
	 * point per 10 kcal.
	 */
	private static Map<String, Object> profile(final Map<String, Object> account) {
		Map<String, Object> profile = new LinkedHashMap<>();
		for (String key : PROFILE_FIELDS) {
			if (account.containsKey(key)) {
				profile.put(key, account.get(key));
			}
		}
		double seconds = 0, distance = 0, kcal = 0;
		for (Object activity : list(account.get("activities"))) {
			seconds += num(map(activity).get("duration"));
			distance += num(map(activity).get("distance"));
			kcal += num(map(activity).get("kcal"));
		}
		profile.put("total_min", Math.round(seconds / 60));
		profile.put("total_km", Math.round("inch".equals(account.get("length_unit")) ? distance * 1.609 : distance));
		profile.put("total_kcal", Math.round(kcal));
		profile.put("fitness_points", Math.round(kcal) / 10);
		return profile;
	}

	/** One route through origin, waypoints and destination: one straight leg per hop. */
	private static Reply directions(final Map<String, String> query) {
		List<String> names = new ArrayList<>();
		names.add(query.get("origin"));
		if (query.get("waypoints") != null && !query.get("waypoints").isEmpty()) {
			// Any number of waypoints is taken, and a waypoint with an optimize:true or via:
			// prefix, which the real Directions service accepts, fails the pattern here and makes
			// the answer NOT_FOUND.
			names.addAll(Arrays.asList(query.get("waypoints").split("\\|", -1)));
		}
		names.add(query.get("destination"));
		List<double[]> points = new ArrayList<>();
		for (String name : names) {
			double[] point = place(name);
			if (point == null) {
				return new Reply(200, "application/json", json(obj("routes", List.of(), "status", name == null ? "INVALID_REQUEST" : "NOT_FOUND")));
			}
			points.add(point);
		}
		List<Object> legs = new ArrayList<>();
		for (int i = 1; i < points.size(); i++) {
			double[] a = points.get(i - 1), b = points.get(i);
			// Each leg is a straight great-circle hop on a sphere of radius 6371000 m rather than
			// a road route, so it has none of the steps that real legs carry; its time assumes
			// WALKING_SPEED, so 1000 m gives 720 s, shown as 12 mins.
			double metres = haversine(a, b);
			long seconds = Math.round(metres / WALKING_SPEED);
			legs.add(obj("distance", obj("value", Math.round(metres), "text", String.format(Locale.ROOT, "%.1f km", metres / 1000)), "duration",
					obj("value", seconds, "text", Math.round(seconds / 60.0) + " mins"), "start_address", address(a), "start_location",
					location(a), "end_address", address(b), "end_location", location(b)));
		}
		StringBuilder polyline = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		// The overview polyline joins only the given points in order, whereas the real service
		// encodes the path along the route.
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
			encode(polyline, lat - lastLat);
			encode(polyline, lng - lastLng);
			lastLat = lat;
			lastLng = lng;
		}
		return new Reply(200, "application/json",
				json(obj("routes", List.of(obj("legs", legs, "overview_polyline", obj("points", polyline.toString()))), "status", "OK")));
	}

	/** Reverse (latlng) or forward (address) geocoding of a "lat,lng" text. */
	private static Reply geocode(final Map<String, String> query) {
		String text = query.containsKey("latlng") ? query.get("latlng") : query.get("address");
		double[] point = place(text);
		List<Object> results = new ArrayList<>();
		if (point != null) {
			// A result holds only formatted_address, geometry.location and an empty
			// address_components list; the real service also gives fields such as types and
			// place_id.
			results.add(obj("formatted_address", address(point), "geometry", obj("location", location(point)), "address_components", List.of()));
		}
		return new Reply(200, "application/json",
				json(obj("results", results, "status", point != null ? "OK" : text == null ? "INVALID_REQUEST" : "ZERO_RESULTS")));
	}

	private static double[] place(final String text) {
		Matcher m = LAT_LNG.matcher(text == null ? "" : text.trim());
		if (!m.matches() || Math.abs(Double.parseDouble(m.group(1))) > 90 || Math.abs(Double.parseDouble(m.group(2))) > 180) {
			return null;
		}
		return new double[] { Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)) };
	}

	private static String address(final double[] point) {
		return String.format(Locale.ROOT, "%.6f,%.6f", point[0], point[1]);
	}

	private static Map<String, Object> location(final double[] point) {
		return obj("lat", point[0], "lng", point[1]);
	}

	private static double haversine(final double[] a, final double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** One signed value of the encoded polyline format, 5 bits per character. */
	private static void encode(final StringBuilder sb, final long value) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}

	/** The API's envelope; result_count is the array's length, 1 for an object, 0 for none. */
	private static Reply answer(final int status, final String message, final Object result) {
		Map<String, Object> envelope = obj("statuscode", status, "statusmessage", message, "timestamp", System.currentTimeMillis() / 1000);
		if (result != null) {
			envelope.put("result", result);
			envelope.put("result_count", result instanceof List ? ((List<?>) result).size() : 1);
		}
		return new Reply(status, "application/json", json(envelope));
	}

	private static Map<String, String> query(final String raw) {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static Object parse(final String body) {
		try {
			return new Parser(body).parse();
		}
		catch (RuntimeException e) {
			throw new Refused(400, "Invalid JSON");
		}
	}

	private static Map<String, Object> obj(final Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(final Object value) {
		if (!(value instanceof Map)) {
			throw new Refused(400, "JSON object expected");
		}
		return (Map<String, Object>) value;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(final Object value) {
		return value instanceof List ? (List<Object>) value : new ArrayList<>();
	}

	private static double num(final Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	private static String str(final Object value) {
		return value instanceof String ? (String) value : null;
	}

	private static String json(final Object value) {
		StringBuilder sb = new StringBuilder();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				sb.append(sb.length() == 0 ? "[" : ",").append(json(item));
			}
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		if (value instanceof String) {
			for (char c : ((String) value).toCharArray()) {
				sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			return "\"" + sb + "\"";
		}
		return String.valueOf(value);
	}

	/** Reads JSON: objects become LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
	private static final class Parser {
		private final String s;

		private int i;

		Parser(final String s) {
			this.s = s;
		}

		Object parse() {
			Object value = value();
			if (skip() != 0) {
				throw new IllegalArgumentException("trailing text at " + i);
			}
			return value;
		}

		private char skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return i < s.length() ? s.charAt(i) : 0;
		}

		private Object value() {
			char c = skip();
			if (c == '{' || c == '[') {
				char end = c == '{' ? '}' : ']';
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				i++;
				while (skip() != end) {
					if (c == '{') {
						String key = (String) value();
						if (skip() != ':') {
							throw new IllegalArgumentException("':' expected at " + i);
						}
						i++;
						m.put(key, value());
					}
					else {
						l.add(value());
					}
					// A comma right before the closing bracket is accepted, which strict JSON does
					// not allow.
					if (skip() == ',') {
						i++;
					}
					else if (skip() != end) {
						throw new IllegalArgumentException("',' or '" + end + "' expected at " + i);
					}
				}
				i++;
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					if (s.charAt(i) == '\\') {
						char e = s.charAt(++i);
						if (e == 'u') {
							sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
							i += 4;
						}
						else {
							// Any other escaped character stands for itself, so \q reads as q,
							// which strict JSON rejects.
							sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
						}
					}
					else {
						sb.append(s.charAt(i));
					}
				}
				i++;
				return sb.toString();
			}
			for (String word : Arrays.asList("true", "false", "null")) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			// The pattern also takes leading zeros such as 007, which strict JSON rejects.
			Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?").matcher(s).region(i, s.length());
			if (!m.lookingAt()) {
				throw new IllegalArgumentException("value expected at " + i);
			}
			i = m.end();
			return m.group(1) == null && m.group(2) == null ? (Object) Long.parseLong(m.group()) : (Object) Double.parseDouble(m.group());
		}
	}

	private record Reply(int code, String type, byte[] body) {
		Reply(final int code, final String type, final String body) {
			this(code, type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Ends a request early with an API answer. */
	private static final class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;

		private final transient Reply reply;

		Refused(final int status, final String message) {
			super(message, null, false, false);
			reply = answer(status, message, null);
		}
	}
}
