/*
 * Part of the backend stand-in (see BackendServer): the setting path's city list.
 */
package server;

import org.json.JSONObject;

public class SettingActions {

	/** The city list that the stand-in ships, and the time it was last changed. */
	static final String[] CITIES = { "全国", "北京", "上海", "广州", "深圳", "杭州", "南京", "苏州", "成都", "武汉", "西安", "重庆", "天津", "长沙", "厦门" };
	static final String CITY_LAST_UPDATE_TIME = "20261201";

	void register(BackendServer server) {
		server.on("setting", "get_city_last_update_time", p -> BackendServer.ok(new JSONObject().put("city_last_update_time", CITY_LAST_UPDATE_TIME)));
		server.on("setting", "get_city_list", p -> {
			JSONObject[] rows = new JSONObject[CITIES.length];
			for (int i = 0; i < CITIES.length; i++) {
				rows[i] = new JSONObject().put("city_id", String.valueOf(i)).put("city_name", CITIES[i]);
			}
			return BackendServer.ok((Object[]) rows);
		});
	}
}
