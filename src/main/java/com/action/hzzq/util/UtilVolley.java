/*
 * Sends form-encoded POST requests through a Volley queue owned by each instance and parses the
 * replies as JSON objects. Both post methods end in onRequestPost, which counts the request in
 * pending, and the queue's finish listener counts it down. dismiss marks the instance as done, and
 * the queue stops once pending reaches zero, either in dismiss or in the listener; both run under
 * the instance lock.
 */
package com.action.hzzq.util;

import android.app.Activity;

import com.action.hzzq.sporter.BaseActivity;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 以表单方式向服务器发送请求，应答解析为JSON。
 */
public class UtilVolley {

	private RequestQueue mQueue;
	/** 还未送达的请求数 */
	private int pending;
	/**
	 * Set once by dismiss; after that, the last request to finish stops the queue.
	 */
	private boolean dismissed;

	public UtilVolley(BaseActivity activity) {
		mQueue = Volley.newRequestQueue(activity.getApplicationContext());
		mQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				synchronized (UtilVolley.this) {
					if (--pending == 0 && dismissed) {
						mQueue.stop();
					}
				}
			}
		});
	}

	public void onRequestPost(HashMap<String, String> params, Activity activity, String url,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		HashMap<String, String> form = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// 空值按空文本发送
			form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		synchronized (this) {
			// Counted before add, so the finish listener cannot count down a request that was not
			// yet counted.
			pending++;
		}
		mQueue.add(new FormRequest(form, activity, url, listener, errorListener));
	}

	/**
	 * 参数值可为任意对象（如赛程的JSONArray），按其文本发送
	 */
	public void onRequestPost2(HashMap<String, Object> params, Activity activity, String url,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		HashMap<String, String> form = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// String.valueOf gives the value's text, e.g. a JSONArray's JSON; null stays null
			// here, and onRequestPost turns it into an empty string.
			form.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
		}
		onRequestPost(form, activity, url, listener, errorListener);
	}

	/**
	 * 界面销毁时：已发出的请求仍送达应答（界面结束后其代码可能还在等待），全部送达后停止队列
	 */
	public synchronized void dismiss() {
		dismissed = true;
		if (pending == 0) {
			mQueue.stop();
		}
	}

	private static class FormRequest extends Request<JSONObject> {

		private final Map<String, String> params;
		private final Response.Listener<JSONObject> listener;

		FormRequest(Map<String, String> params, Activity activity, String url,
				Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(Method.POST, url, errorListener);
			this.params = params;
			this.listener = listener;
			// Tagged with the activity so that Volley's cancelAll(tag) can select its requests.
			setTag(activity);
			setShouldCache(false);
		}

		@Override
		protected Map<String, String> getParams() {
			return params;
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			try {
				// The charset comes from the Content-Type header, or UTF-8 if none is given; text
				// that is not a JSON object becomes a ParseError sent to the error listener.
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			listener.onResponse(response);
		}
	}
}
