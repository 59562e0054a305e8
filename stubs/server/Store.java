/*
 * Part of the backend stand-in (see BackendServer): its in-memory tables. Each table is a list of
 * JSON rows; insert gives a row the next "id" of its table. Access is serialised by BackendServer.
 */
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, Integer> lastIds = new HashMap<String, Integer>();

	public List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	public JSONObject insert(String table, JSONObject row) throws Exception {
		int id = (lastIds.containsKey(table) ? lastIds.get(table) : 0) + 1;
		lastIds.put(table, id);
		row.put("id", String.valueOf(id));
		table(table).add(row);
		return row;
	}

	/** The rows whose field equals the value (compared as strings). */
	public List<JSONObject> find(String table, String field, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (String.valueOf(value).equals(row.optString(field, null))) {
				found.add(row);
			}
		}
		return found;
	}

	public JSONObject first(String table, String field, String value) {
		List<JSONObject> found = find(table, field, value);
		return found.isEmpty() ? null : found.get(0);
	}
}
