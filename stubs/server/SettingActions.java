/*
 * Part of the backend stand-in (see BackendServer): the setting path's city list, feedback (table "feedback": user_guid,
 * feedback_type, feedback_content), the app version it holds with its package file, and the privacy statement page.
 */
package server;

import com.sun.net.httpserver.HttpHandler;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class SettingActions {

	/** The city list that the stand-in ships, and the time it was last changed. */
	static final String[] CITIES = { "全国", "北京", "上海", "广州", "深圳", "杭州", "南京", "苏州", "成都", "武汉", "西安", "重庆", "天津", "长沙", "厦门" };
	static final String CITY_LAST_UPDATE_TIME = "20261201";

	/** The released version the stand-in holds (system properties sporter.version_code etc., else the app's own 1). */
	static volatile String versionCode = System.getProperty("sporter.version_code", "1");
	static volatile String versionInformation = System.getProperty("sporter.version_information", "");
	static volatile String releasePackage = System.getProperty("sporter.release_package", BackendServer.baseUrl() + "release/sporter.apk");
	/** The package file served at release/sporter.apk: a small placeholder, as no newer build of the app exists here. */
	static final byte[] RELEASE_PACKAGE = "sporter update package (stand-in)".getBytes(StandardCharsets.UTF_8);

	/** Sets the released version that the version action answers with. */
	public static void setVersion(String code, String information) {
		versionCode = code;
		versionInformation = information;
	}

	/** The privacy statement served at yinsishengming.html. */
	static final String PRIVACY_HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>隐私声明</title></head><body>"
			+ "<h1>隐私声明</h1><p>我们只收集提供服务所需的信息：手机号码、昵称、性别、城市和头像，以及您发布的活动、帖子和反馈。</p>"
			+ "<p>这些信息仅用于帐号登录、活动组织和改进服务，不会出售或提供给第三方，法律法规要求的情况除外。</p>"
			+ "<p>您可以在应用中修改个人资料、修改密码或退出登录。</p></body></html>";

	void register(BackendServer server) {
		final Store store = server.store;
		// 隐私声明网页和更新安装包，不是 JSON 应答
		server.onRaw("yinsishengming.html", file("text/html; charset=utf-8", PRIVACY_HTML.getBytes(StandardCharsets.UTF_8)));
		server.onRaw("release", file("application/vnd.android.package-archive", RELEASE_PACKAGE));
		server.on("setting", "feedback", p -> {
			String content = p.get("feedback_content");
			if (content == null || content.isEmpty()) {
				return BackendServer.fail("3001", "内容不能为空！");
			}
			store.insert("feedback", new JSONObject().put("user_guid", p.get("user_guid")).put("feedback_type", p.get("feedback_type"))
					.put("feedback_content", content));
			return BackendServer.ok();
		});
		server.on("setting", "version", p -> BackendServer.ok(new JSONObject().put("version_code", versionCode)
				.put("version_information", versionInformation).put("release_package", releasePackage)));
		server.on("setting", "get_city_last_update_time", p -> BackendServer.ok(new JSONObject().put("city_last_update_time", CITY_LAST_UPDATE_TIME)));
		server.on("setting", "get_city_list", p -> {
			JSONObject[] rows = new JSONObject[CITIES.length];
			for (int i = 0; i < CITIES.length; i++) {
				rows[i] = new JSONObject().put("city_id", String.valueOf(i)).put("city_name", CITIES[i]);
			}
			return BackendServer.ok((Object[]) rows);
		});
	}

	/** Serves a fixed file, not a JSON answer. */
	private static HttpHandler file(String type, byte[] body) {
		return exchange -> {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		};
	}
}
