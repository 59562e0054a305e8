/*
 * Part of the backend stand-in (see BackendServer): image uploads (the Qiniu form upload) and serving them back.
 * img_get_upload_token_qiniu hands out an upload token in Qiniu's form (access key, signature, encoded
 * policy) that this replacement signs itself. The app's Qiniu SDK posts the multipart form upload to
 * the path "qiniu" (its Configuration gets a zone pointing there); the token is checked, the bytes
 * are stored under the key and served back by GET qiniu/<key>, and the answer is what the
 * img_upload_callback_qiniu callback gives when the token asks for it (need_callback), else Qiniu's
 * own {hash, key}. img_upload (posted to upphoto) takes a Base64 image directly.
 * Every stored image is a row of the table "uploads": id (img_id), key, img_url, user_guid, target,
 * target_id, img_index_id.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UploadActions {

	/** The replacement's own upload key pair; tokens it did not sign are refused. */
	static final String ACCESS_KEY = "sporter-ak";
	private static final String SECRET_KEY = "sporter-upload-secret";
	/** Seconds a token stays valid. */
	static final int TOKEN_SECONDS = 3600;

	private BackendServer server;
	/** The stored bytes, by key. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	void register(BackendServer server) {
		this.server = server;
		server.on("upload", "img_get_upload_token_qiniu", this::uploadToken);
		server.on("upphoto", "img_upload", this::imgUpload);
		server.onRaw("qiniu", this::serveQiniu);
	}

	/** Where a stored key is served: the same base the app posts to. */
	static String urlOf(String key) {
		return BackendServer.baseUrl() + "qiniu/" + key;
	}

	private JSONObject uploadToken(Map<String, String> p) throws Exception {
		String userGuid = p.get("user_guid");
		if (server.store.first("users", "user_guid", userGuid) == null) {
			return BackendServer.fail("2001", "用户不存在，无法上传图片");
		}
		JSONObject policy = new JSONObject().put("scope", "sporter")
				.put("deadline", System.currentTimeMillis() / 1000 + TOKEN_SECONDS).put("user_guid", userGuid);
		if ("1".equals(p.get("need_callback"))) {
			policy.put("callbackUrl", callbackUrl());
		}
		return BackendServer.ok(new JSONObject().put("uploadToken", sign(policy)));
	}

	private static String callbackUrl() {
		return BackendServer.baseUrl() + "upload?actioncode=img_upload_callback_qiniu";
	}

	static String sign(JSONObject policy) throws Exception {
		String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
		return ACCESS_KEY + ":" + b64(hmac(encoded)) + ":" + encoded;
	}

	private static byte[] hmac(String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
	}

	private static String b64(byte[] data) {
		return Base64.getUrlEncoder().encodeToString(data);
	}

	/** The policy of a token this replacement signed and that has not expired, else null. */
	static JSONObject checkToken(String token) {
		try {
			String[] parts = token.split(":");
			if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !b64(hmac(parts[2])).equals(parts[1])) {
				return null;
			}
			JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
			return policy.getLong("deadline") < System.currentTimeMillis() / 1000 ? null : policy;
		} catch (Exception e) {
			return null;
		}
	}

	/** Stores an image and gives its row (img_id = id, img_url). */
	private JSONObject store(String key, byte[] data, String userGuid, String target, String targetId, String index)
			throws Exception {
		files.put(key, data);
		JSONObject row = server.store.first("uploads", "key", key);
		if (row == null) {
			row = server.store.insert("uploads", new JSONObject().put("key", key));
		}
		row.put("img_id", row.getString("id")).put("img_url", urlOf(key)).put("user_guid", userGuid)
				.put("target", target == null ? "" : target).put("target_id", targetId == null ? "" : targetId)
				.put("img_index_id", index == null ? "" : index);
		return row;
	}

	/** img_upload: a Base64 image for a target (e.g. a forum post), numbered by img_index_id. */
	private JSONObject imgUpload(Map<String, String> p) throws Exception {
		String img = p.get("img");
		if (img == null || img.isEmpty()) {
			return BackendServer.fail("3001", "图片为空");
		}
		byte[] data = Base64.getMimeDecoder().decode(img);
		String key = p.get("target") + "/" + p.get("target_id") + "_" + p.get("img_index_id") + "_"
				+ UUID.randomUUID().toString().substring(0, 8);
		JSONObject row = store(key, data, p.get("user_guid"), p.get("target"), p.get("target_id"), p.get("img_index_id"));
		return BackendServer.ok(new JSONObject().put("img_id", row.getString("img_id")).put("img_url", row.getString("img_url")));
	}

	/** POST qiniu: the SDK's multipart form upload; GET qiniu/<key>: the stored bytes. */
	private void serveQiniu(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				String key = exchange.getRequestURI().getPath().substring("/qiniu/".length());
				synchronized (server.store) {
					body = files.get(key);
				}
				if (body == null) {
					status = 404;
					body = new JSONObject().put("error", "file not found").toString().getBytes(StandardCharsets.UTF_8);
				} else {
					type = "image/jpeg";
				}
			} else {
				Map<String, byte[]> form = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"),
						BackendServer.readAll(exchange.getRequestBody()));
				JSONObject answer;
				synchronized (server.store) {
					answer = upload(form);
				}
				if (answer.has("error")) {
					status = 401;
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 400;
			body = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		// The SDK counts an answer as Qiniu's (and OK) only with a request id.
		putExact(exchange.getResponseHeaders(), "X-Reqid", UUID.randomUUID().toString());
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The SDK looks the request id up by the exact name "X-Reqid", but the JDK server's Headers
	 * writes every name it is given as "X-reqid"; so the entry goes into its map as it is.
	 */
	@SuppressWarnings("unchecked")
	private static void putExact(Headers headers, String name, String value) throws IOException {
		try {
			Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
			Map<String, List<String>> map = (Map<String, List<String>>) unsafe.getObject(headers,
					unsafe.objectFieldOffset(Headers.class.getDeclaredField("map")));
			map.put(name, Collections.singletonList(value));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private JSONObject upload(Map<String, byte[]> form) throws Exception {
		JSONObject policy = checkToken(text(form, "token"));
		if (policy == null) {
			return new JSONObject().put("error", "bad token");
		}
		byte[] data = form.get("file");
		if (data == null || data.length == 0) {
			return new JSONObject().put("error", "file is empty");
		}
		String hash = BackendServer.md5(new String(Base64.getEncoder().encode(data), StandardCharsets.US_ASCII));
		String key = form.containsKey("key") ? text(form, "key") : hash;
		if (!policy.has("callbackUrl")) {
			store(key, data, policy.optString("user_guid"), null, null, null);
			return new JSONObject().put("hash", hash).put("key", key);
		}
		// As the img_upload_callback_qiniu callback answers: its own token (x:token) is checked.
		Map<String, String> x = new HashMap<String, String>();
		x.put("timestamp", text(form, "x:timestamp"));
		x.put("token", text(form, "x:token"));
		x.put("user_guid", text(form, "x:user_guid"));
		if (!BackendServer.tokenOK(x)) {
			return BackendServer.fail("1001", "token error");
		}
		JSONObject row = store(key, data, text(form, "x:user_guid"), text(form, "x:target"), text(form, "x:target_id"),
				text(form, "x:img_index_id"));
		return BackendServer.ok(new JSONObject().put("img_id", row.getString("img_id")).put("img_url", row.getString("img_url"))
				.put("img", key).put("target", row.getString("target")).put("target_id", row.getString("target_id")));
	}

	private static String text(Map<String, byte[]> form, String name) {
		byte[] value = form.get(name);
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = indexOf(body, delimiter, headersStart);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			int nameAt = headers.indexOf("name=\"");
			if (nameAt >= 0) {
				String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
				int from = headersEnd + 4;
				int to = next - 2; // the CRLF before the delimiter
				byte[] value = new byte[Math.max(0, to - from)];
				System.arraycopy(body, from, value, 0, value.length);
				parts.put(name, value);
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
