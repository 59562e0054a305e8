/*
 * Reads fields from a server reply with the opt getters, so a missing field gives an empty string
 * or a null array rather than an exception.
 */
package com.action.hzzq.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器应答：{"result":"success"|"fail","error_code":"","error_message":"","data":[...]}
 */
public class ResponseHelper {

	private JSONObject response;

	public ResponseHelper(JSONObject response) {
		// A null reply becomes an empty object, so isResponseOK is then false and every getter
		// returns its default.
		this.response = response == null ? new JSONObject() : response;
	}

	public boolean isResponseOK() {
		return "success".equals(response.optString("result"));
	}

	public String getErrorCode() {
		return response.optString("error_code");
	}

	public String getErrorMessage() {
		return response.optString("error_message");
	}

	public JSONArray getDataJsonArray() {
		return response.optJSONArray("data");
	}

	public JSONObject getMessage() {
		return response;
	}
}
