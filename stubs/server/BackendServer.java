/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on this machine
 * (loopback only) serving the URLString paths. Requests are form posts with an actioncode; each
 * area of the app registers its action codes (see Actions) and answers from the in-memory Store.
 * Answers: {"result":"success"|"fail","error_code","error_message","data":[...]}.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

	/** One action: the posted form fields in, the answer out. */
	public interface Handler {
		JSONObject handle(Map<String, String> params) throws Exception;
	}

	private static BackendServer running;

	private final HttpServer http;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, HttpHandler> rawPaths = new HashMap<String, HttpHandler>();
	public final Store store = new Store();

	/** Starts the server on the port of the setting sporter.port (8765 by default), once per process. */
	public static synchronized BackendServer start() throws IOException {
		if (running == null) {
			running = new BackendServer(Integer.getInteger("sporter.port", 8765));
		}
		return running;
	}

	private BackendServer(int port) throws IOException {
		new SettingActions().register(this);
		new AccountActions().register(this);
		new BrowseActions().register(this);
		new PublishActions().register(this);
		new JoinActions().register(this);
		new ManageActions().register(this);
		new ScheduleActions().register(this);
		new ForumActions().register(this);
		new TeamActions().register(this);
		new FriendActions().register(this);
		new PersonalActions().register(this);
		new UploadActions().register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		for (Map.Entry<String, HttpHandler> raw : rawPaths.entrySet()) {
			http.createContext("/" + raw.getKey(), raw.getValue());
		}
		http.start();
	}

	/** The base address the app posts to, as URLString takes it (setting sporter.server, else this machine's sporter.port). */
	static String baseUrl() {
		return System.getProperty("sporter.server", "http://127.0.0.1:" + System.getProperty("sporter.port", "8765") + "/");
	}

	/** Registers the handler of an action code posted to a path, e.g. on("setting", "get_city_list", h). */
	public void on(String path, String actionCode, Handler handler) {
		handlers.put(path + "/" + actionCode, handler);
	}

	/** Serves a path with its own HTTP handler instead of the form posts (the Qiniu image upload and its files, the privacy page). */
	public void onRaw(String path, HttpHandler handler) {
		rawPaths.put(path, handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
			String action = path + "/" + params.get("actioncode");
			Handler handler = handlers.get(action);
			if (handler == null) {
				answer = fail("404", "unknown action " + path + " " + params.get("actioncode"));
			} else if (!tokenOK(params) && !"user/auth_callback".equals(action)) {
				answer = fail("1001", "token error");
			} else {
				synchronized (store) {
					answer = handler.handle(params);
				}
			}
		} catch (Exception e) {
			answer = fail("500", String.valueOf(e));
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The token is md5(md5(timestamp + key) + user_guid), or the same with the phone number. */
	static boolean tokenOK(Map<String, String> params) {
		String token = params.get("token");
		String timeToken = md5(params.get("timestamp") + "sporter");
		return token != null && (token.equals(md5(timeToken + params.get("user_guid")))
				|| token.equals(md5(timeToken + params.get("phonenumber"))));
	}

	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> parseForm(byte[] body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** A success answer whose data array holds the given rows. */
	public static JSONObject ok(Object... rows) {
		JSONArray data = new JSONArray();
		for (Object row : rows) {
			data.put(row);
		}
		return okList(data);
	}

	public static JSONObject okList(JSONArray data) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("result", "success").put("error_code", "").put("error_message", "").put("data", data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}

	public static JSONObject fail(String code, String message) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("result", "fail").put("error_code", code).put("error_message", message).put("data", new JSONArray());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}

	/** A posted field, trimmed; "" when absent. */
	public static String text(String value) {
		return value == null ? "" : value.trim();
	}

	/** A posted number, or the given value when the field is absent or not a number. */
	public static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(text(value));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The time a row is written, as the app shows it. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
