/*
 * Shows the signed-in user's own profile as a six-axis spider-web chart with up to three tag
 * labels. When the host activity is created, the fragment posts a get_user_info request through
 * the activity's Volley helper and immediately fills the chart with zeros. The response listener
 * later reads the first data entry, shows the comma-separated tags and redraws the chart with the
 * first sport's six attributes. The host must be a BaseActivity, because the request, the user
 * GUID and error display are all reached through that cast.
 */
package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.limc.androidcharts.entity.TitleValueEntity;
import cn.limc.androidcharts.view.SpiderWebChart;

import com.action.hzzq.common.URLString;
import com.action.hzzq.model.SpiderInfo;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPowerFragment extends BaseFragment {

	// 实例化对象
	private SpiderWebChart spiderwebchart_personal_user;
	/**
	 * Rebuilt from scratch on each successful response; until then it holds an empty instance that
	 * nothing reads.
	 */
	private SpiderInfo spiderInfo = new SpiderInfo();

	/**
	 * Raw comma-separated tag string from the last response; stays empty until a response with
	 * user_tags arrives.
	 */
	private String user_tags = "";
	/**
	 * Each label row pairs with the TextView of the same number; a row is made visible only when
	 * its tag exists.
	 */
	private LinearLayout linearLayout_personal_label01;
	private LinearLayout linearLayout_personal_label02;
	private LinearLayout linearLayout_personal_label03;
	private TextView textView_personal_label02;
	private TextView textView_personal_label01;
	private TextView textView_personal_label03;

	/**
	 * Cached in onCreate so the listeners and initSpiderWebChart can reach resources and cast it
	 * to BaseActivity.
	 */
	private Activity activity;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_personal_power, container, false);
		spiderwebchart_personal_user = (SpiderWebChart) view.findViewById(R.id.spiderwebchart_personal_user);
		linearLayout_personal_label01 = (LinearLayout) view.findViewById(R.id.linearLayout_personal_label01);
		linearLayout_personal_label02 = (LinearLayout) view.findViewById(R.id.linearLayout_personal_label02);
		linearLayout_personal_label03 = (LinearLayout) view.findViewById(R.id.linearLayout_personal_label03);
		textView_personal_label02 = (TextView) view.findViewById(R.id.textView_personal_label02);
		textView_personal_label01 = (TextView) view.findViewById(R.id.textView_personal_label01);
		textView_personal_label03 = (TextView) view.findViewById(R.id.textView_personal_label03);

		// Rows start hidden, so a user without tags, or a response that never arrives, shows no
		// empty labels.
		linearLayout_personal_label01.setVisibility(View.INVISIBLE);
		linearLayout_personal_label02.setVisibility(View.INVISIBLE);
		linearLayout_personal_label03.setVisibility(View.INVISIBLE);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// The request is only queued here and initSpiderWebChart runs right after it, so the chart
		// shows all-zero axes until the response listener replaces the data.
		super.onActivityCreated(savedInstanceState);
		// 获取雷达的数据
		getUserInfo();
		// 初始化雷达
		initSpiderWebChart();
	}

	/**
	 * Network failures go to the host's error display with an empty code and the Volley message;
	 * the chart keeps its zero values and the labels stay hidden.
	 */
	Response.ErrorListener getUserInfoErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) activity).ShowError("", error.getMessage());
		}
	};

	/**
	 * Handles the reply in two independent steps: tags first, inside their own catch-all, then the
	 * chart attributes, where a JSONException or NumberFormatException is only printed.
	 */
	Response.Listener<JSONObject> getUserInfoResponseListerner = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);

			if (rh.isResponseOK()) {
				try {
					// Only the first element of the data array is read; an empty array or a
					// missing user_tags key throws JSONException, which skips both the tags and
					// the chart.
					JSONObject object = rh.getDataJsonArray().getJSONObject(0);
					user_tags = object.getString("user_tags");

					try {
						// String.split drops trailing empty strings, so a value made only of
						// commas such as ",," yields length 0, while "run,swim" yields two labels.
						String[] label = user_tags.split(",");
						// An empty tag string leaves the rows untouched, because "".split(",")
						// would give one empty label rather than none.
						if (!user_tags.isEmpty()) {
							// More than three tags matches no branch, so the rows keep their
							// earlier state and none of those tags is shown.
							if (label.length == 0) {

								linearLayout_personal_label01.setVisibility(View.INVISIBLE);
								linearLayout_personal_label02.setVisibility(View.INVISIBLE);
								linearLayout_personal_label03.setVisibility(View.INVISIBLE);

							} else if (label.length == 1) {

								linearLayout_personal_label01.setVisibility(View.VISIBLE);
								linearLayout_personal_label02.setVisibility(View.INVISIBLE);
								linearLayout_personal_label03.setVisibility(View.INVISIBLE);
								textView_personal_label01.setText(label[0]);

							} else if (label.length == 2) {

								linearLayout_personal_label01.setVisibility(View.VISIBLE);
								linearLayout_personal_label02.setVisibility(View.VISIBLE);
								linearLayout_personal_label03.setVisibility(View.INVISIBLE);
								textView_personal_label01.setText(label[0]);
								textView_personal_label02.setText(label[1]);

							} else if (label.length == 3) {

								linearLayout_personal_label01.setVisibility(View.VISIBLE);
								linearLayout_personal_label02.setVisibility(View.VISIBLE);
								linearLayout_personal_label03.setVisibility(View.VISIBLE);

								textView_personal_label01.setText(label[0]);
								textView_personal_label02.setText(label[1]);
								textView_personal_label03.setText(label[2]);

							}
						}

					} catch (Exception e) {

					}
					// Tag errors were swallowed above, so the labels may already be updated when
					// this path fails; attributes come from the first entry of user_attribute and
					// the first entry of its sport array.
					JSONArray attribute_arr = object.getJSONArray("user_attribute");
					JSONObject attribute_obj = attribute_arr.getJSONObject(0);
					JSONArray info_arr = attribute_obj.getJSONArray("sport");
					JSONObject info_obj = info_arr.getJSONObject(0);
					spiderInfo = new SpiderInfo();
					spiderInfo.setAttr_atk(info_obj.getString("attr_atk"));
					spiderInfo.setAttr_def(info_obj.getString("attr_def"));
					spiderInfo.setAttr_in(info_obj.getString("attr_in"));
					spiderInfo.setAttr_out(info_obj.getString("attr_out"));
					spiderInfo.setAttr_pow(info_obj.getString("attr_pow"));
					spiderInfo.setAttr_tec(info_obj.getString("attr_tec"));
					spiderInfo.setSport_id(info_obj.getString("sport_id"));
					spiderInfo.setSport_name(info_obj.getString("sport_name"));

					// Axes are added in the same order as in initSpiderWebChart (title1, title6,
					// title5, title4, title3, title2), so each attribute replaces the zero on the
					// axis already labelled with that title.
					List<TitleValueEntity> data1 = new ArrayList<TitleValueEntity>();
					// Each raw attribute is divided by 10 before it reaches the chart; a server
					// value of 75 is drawn as 7.5. Float.parseFloat throws NumberFormatException
					// on a non-numeric string, which the catch below handles like JSONException.
					data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title1), Float.parseFloat(spiderInfo.getAttr_atk()) / 10));
					data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title6), Float.parseFloat(spiderInfo.getAttr_out()) / 10));
					data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title5), Float.parseFloat(spiderInfo.getAttr_pow()) / 10));
					data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title4), Float.parseFloat(spiderInfo.getAttr_def()) / 10));
					data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title3), Float.parseFloat(spiderInfo.getAttr_in()) / 10));
					data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title2), Float.parseFloat(spiderInfo.getAttr_tec()) / 10));
					List<List<TitleValueEntity>> data = new ArrayList<List<TitleValueEntity>>();
					data.add(data1);
					spiderwebchart_personal_user.setData(data);
					// Six rings and six spokes, one per attribute, matching the zero chart's
					// setup.
					spiderwebchart_personal_user.setLatitudeNum(6);
					spiderwebchart_personal_user.setLongtitudeNum(6);
					// The chart is already showing the zero data when a response arrives, so it
					// must be told to redraw with the new list.
					spiderwebchart_personal_user.invalidate();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	/**
	 * Gives the chart six titled axes at zero so it has data before the server values arrive;
	 * titles come from the activity's resources, so this depends on onCreate having cached the
	 * activity.
	 */
	private void initSpiderWebChart() {
		List<TitleValueEntity> data1 = new ArrayList<TitleValueEntity>();
		data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title1), 0f));
		data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title6), 0f));
		data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title5), 0f));
		data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title4), 0f));
		data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title3), 0f));
		data1.add(new TitleValueEntity(activity.getResources().getString(R.string.spiderwebchart_title2), 0f));
		List<List<TitleValueEntity>> data = new ArrayList<List<TitleValueEntity>>();
		data.add(data1);
		spiderwebchart_personal_user.setData(data);
		spiderwebchart_personal_user.setLatitudeNum(6);
		spiderwebchart_personal_user.setLongtitudeNum(6);
	}

	// 获取用户信息
	private void getUserInfo() {

		// Both user_guid and target_user_guid are the signed-in user's GUID, so the request always
		// asks for the viewer's own profile.
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("actioncode", "get_user_info");
		dataMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
		dataMap.put("target_user_guid", ((BaseActivity) activity).getUserGUID());
		// The same timestamp string is sent as a parameter and fed into the token, so both must
		// come from this single call.
		String timeStamp = TimeInfo.getTimeString();
		dataMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		// The token is built in two steps: first a token from the timestamp, then that result
		// combined with the user GUID.
		dataMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));

		((BaseActivity) activity).mUtilVolley.onRequestPost(dataMap, activity, URLString.URL_USER, getUserInfoResponseListerner, getUserInfoErrorListener);
	}

}
