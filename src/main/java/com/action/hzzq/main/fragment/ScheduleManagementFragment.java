/*
 * Shows one month of days as a horizontal strip and, below it, the signed-in user's activities for
 * the picked day, both loaded by POST requests through the host activity's Volley helper.
 * showMonth rebuilds the day list for tit_year and tit_month and then asks for that month's marks;
 * tapping a day fetches its activities only when its mark is "1"; the arrow buttons shift the
 * month and call showMonth again. The day, mark and activity lists are shared by the adapters and
 * the response listeners. Both month-scoped replies are dropped if the shown month has changed
 * before they arrive.
 */
package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.adapter.ClanderAdapter;
import com.action.hzzq.clander.ClandarInfo;
import com.action.hzzq.clander.SpecialCalendar;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.MineActivityAdapter;
import com.action.hzzq.model.MineActivityInfo;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.HorizontalListView;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心--我的日程：按月横排的日期（有活动的日子带标记），下面是选中那天我的活动
 */
public class ScheduleManagementFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	/**
	 * Host activity, captured in onCreateView and cast to BaseActivity for the user GUID, the
	 * Volley helper and error display, so the fragment only works inside a BaseActivity.
	 */
	private Activity activity;

	private ImageView imageView_schedule_management_last;
	private ImageView imageView_schedule_management_next;
	private TextView textView_schedule_management_date;
	private HorizontalListView horizontallistview_schedule_management_datelist;
	private ListView listView_schedule_management_datalist;

	private ClanderAdapter adapter;
	private MineActivityAdapter mineAdapter;

	/**
	 * One entry per day of the shown month, so a day's position in the strip is its day number
	 * minus one.
	 */
	private ArrayList<ClandarInfo> list = new ArrayList<ClandarInfo>();
	/**
	 * Marks kept parallel to list by index, filled from the server's comma-separated days string;
	 * empty until the month's marks arrive.
	 */
	private ArrayList<String> marklist = new ArrayList<String>();
	/**
	 * Activities of the selected day, shown through mineAdapter.
	 */
	private ArrayList<MineActivityInfo> actList = new ArrayList<MineActivityInfo>();

	// 当前显示的年月
	private int tit_year;
	/**
	 * Held in the range 1 to 12 by the wrap in onClick.
	 */
	private int tit_month;
	// 今天
	private int sys_year;
	/**
	 * Taken once in onActivityCreated, so the today flag is not moved later while the fragment
	 * lives.
	 */
	private int sys_month;
	private int sys_day;

	/**
	 * Sunday is at index 0, matching the modulo-7 index in showMonth.
	 */
	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_schedule_management, container, false);
		activity = getActivity();
		imageView_schedule_management_last = (ImageView) view.findViewById(R.id.imageView_schedule_management_last);
		imageView_schedule_management_next = (ImageView) view.findViewById(R.id.imageView_schedule_management_next);
		textView_schedule_management_date = (TextView) view.findViewById(R.id.textView_schedule_management_date);
		horizontallistview_schedule_management_datelist = (HorizontalListView) view.findViewById(R.id.horizontallistview_schedule_management_datelist);
		listView_schedule_management_datalist = (ListView) view.findViewById(R.id.listView_schedule_management_datalist);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Calendar calendar = Calendar.getInstance();
		sys_year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added and the rest of the class works with months
		// 1 to 12.
		sys_month = calendar.get(Calendar.MONTH) + 1;
		sys_day = calendar.get(Calendar.DAY_OF_MONTH);
		tit_year = sys_year;
		tit_month = sys_month;

		// The three lists are changed in place and never reassigned, so the adapters only need
		// notifyDataSetChanged after each change.
		adapter = new ClanderAdapter(activity, list, marklist);
		horizontallistview_schedule_management_datelist.setAdapter(adapter);
		mineAdapter = new MineActivityAdapter(activity, actList);
		listView_schedule_management_datalist.setAdapter(mineAdapter);

		horizontallistview_schedule_management_datelist.setOnItemClickListener(dateListener);
		imageView_schedule_management_last.setOnClickListener(this);
		imageView_schedule_management_next.setOnClickListener(this);

		showMonth();
		// Today's activities are requested straight away without checking its mark, because the
		// marks arrive later.
		getDateActivityList(sys_year + "-" + sys_month + "-" + sys_day);
	}

	/**
	 * 生成当前年月的日期列表，并取这个月的活动标记
	 */
	private void showMonth() {
		// The month is zero-padded and followed by two spaces and the year: month 3 shows "03",
		// month 11 stays "11".
		textView_schedule_management_date.setText((tit_month < 10 ? "0" + tit_month : String.valueOf(tit_month)) + "  " + tit_year);
		SpecialCalendar sc = new SpecialCalendar();
		int daysOfMonth = sc.getDaysOfMonth(sc.isLeapYear(tit_year), tit_month);
		// Used as the WEEKS index of day 1.
		int dayOfWeek = sc.getWeekdayOfMonth(tit_year, tit_month);
		list.clear();
		// Old marks are cleared so taps made before the new marks arrive find no "1" and fetch
		// nothing.
		marklist.clear();
		for (int i = 1; i <= daysOfMonth; i++) {
			ClandarInfo info = new ClandarInfo();
			info.setYear(String.valueOf(tit_year));
			info.setMonth(String.valueOf(tit_month));
			info.setDate(String.valueOf(i));
			// The weekday counts on from day 1: if dayOfWeek is 3, day 1 gets index 3 and day 5
			// gets (3+5-1)%7 = 0, Sunday.
			info.setWeek(WEEKS[(dayOfWeek + i - 1) % 7]);
			// The today flag also serves as the selection highlight; in any other month no day
			// starts highlighted.
			info.setToDayFlag(tit_year == sys_year && tit_month == sys_month && i == sys_day);
			list.add(info);
		}
		adapter.notifyDataSetChanged();
		// Marks come back later through marksListener.
		getMarks();
	}

	private AdapterView.OnItemClickListener dateListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clears every flag so only the tapped day is highlighted, which also drops the real
			// today's highlight.
			for (ClandarInfo info : list) {
				info.setToDayFlag(false);
			}
			list.get(position).setToDayFlag(true);
			adapter.notifyDataSetChanged();
			// The size check covers taps made before the marks arrive or a days string shorter
			// than the month; such days, and days not marked "1", just empty the activity list.
			if (marklist.size() > position && marklist.get(position).equals("1")) {
				getDateActivityList(list.get(position).getYear() + "-" + list.get(position).getMonth() + "-" + list.get(position).getDate());
			} else {
				actList.clear();
				mineAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_schedule_management_last:
			// Going back from month 1 wraps to month 12 of the previous year.
			tit_month--;
			if (tit_month < 1) {
				tit_month = 12;
				tit_year--;
			}
			break;
		case R.id.imageView_schedule_management_next:
			// Going forward from month 12 wraps to month 1 of the next year.
			tit_month++;
			if (tit_month > 12) {
				tit_month = 1;
				tit_year++;
			}
			break;
		default:
			// Any other view returns before the activity list is touched.
			return;
		}
		// The new month starts with no day picked, so the previous day's activities are cleared.
		actList.clear();
		mineAdapter.notifyDataSetChanged();
		showMonth();
	}

	/**
	 * Builds the fields every request needs: action code, user GUID, a fresh timestamp, and a
	 * token made from that timestamp and then combined with the GUID, so each token matches its
	 * own timestamp.
	 */
	private HashMap<String, String> newRequest(String actioncode) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("actioncode", actioncode);
		dataMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
		String timeStamp = TimeInfo.getTimeString();
		dataMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		dataMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));
		return dataMap;
	}

	/**
	 * 这个月每天是否有我的活动，"1" 为有
	 */
	private void getMarks() {
		HashMap<String, String> dataMap = newRequest("mine_activity_marks_of_month");
		// Sent as unpadded numbers, which marksListener compares with the year and month in the
		// reply.
		dataMap.put("year", String.valueOf(tit_year));
		dataMap.put("month", String.valueOf(tit_month));
		((BaseActivity) activity).mUtilVolley.onRequestPost(dataMap, activity, URLString.URL_MINEINFORMATION, marksListener, errorListener);
	}

	/**
	 * 某一天我的活动，date 为 yyyy-M-d
	 */
	private void getDateActivityList(String date) {
		HashMap<String, String> dataMap = newRequest("mine_activity_list_with_day");
		dataMap.put("date", date);
		// Month shown when the request is made; the listener below compares it with the month
		// shown when the reply arrives.
		final int reqYear = tit_year;
		final int reqMonth = tit_month;
		// 翻月后到达的旧回答不用
		Response.Listener<JSONObject> monthListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Drops the reply if the user turned to another month in the meantime.
				if (reqYear == tit_year && reqMonth == tit_month) {
					listListener.onResponse(response);
				}
			}
		};
		((BaseActivity) activity).mUtilVolley.onRequestPost(dataMap, activity, URLString.URL_MINEINFORMATION, monthListener, errorListener);
	}

	Response.Listener<JSONObject> marksListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				try {
					// Only the first data element is read; an empty array makes getJSONObject(0)
					// throw JSONException, which is only printed, leaving the marks empty.
					JSONObject object = rh.getDataJsonArray().getJSONObject(0);
					// 只取当前显示的月份的标记，翻月后到达的旧回答不用
					if (object.optString("year").equals(String.valueOf(tit_year)) && object.optString("month").equals(String.valueOf(tit_month))) {
						// The reply's month must be unpadded to match: String.valueOf(3) is "3",
						// so "03" would never match and the marks would stay empty.
						marklist.clear();
						// One entry per day in order: "1,0,1" marks days 1 and 3.
						for (String day : object.getString("days").split(",")) {
							marklist.add(day);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	Response.Listener<JSONObject> listListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// Cleared only on success, so a server error leaves the previous list on screen.
				actList.clear();
				try {
					JSONArray objectArray = rh.getDataJsonArray();
					for (int i = 0; i < objectArray.length(); i++) {
						JSONObject object = objectArray.getJSONObject(i);
						MineActivityInfo info = new MineActivityInfo();
						// Every key is required; a missing one throws and stops parsing, keeping
						// the items already added.
						info.setActivity_id(object.getString("activity_id"));
						info.setActivity_name(object.getString("activity_name"));
						info.setActivity_start_time(object.getString("activity_start_time"));
						info.setActivity_status_title(object.getString("activity_status_title"));
						info.setMatch_day(object.getString("match_day"));
						info.setActivity_type(object.getString("activity_type"));
						info.setAway_score(object.getString("away_score"));
						info.setAway_team_name(object.getString("away_team_name"));
						info.setHome_score(object.getString("home_score"));
						info.setHome_team_name(object.getString("home_team_name"));
						actList.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the catch, so a partly parsed list is still shown.
				mineAdapter.notifyDataSetChanged();
			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	/**
	 * Network failures are shown with an empty error code and Volley's message.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) activity).ShowError("", error.getMessage());
		}
	};
}
