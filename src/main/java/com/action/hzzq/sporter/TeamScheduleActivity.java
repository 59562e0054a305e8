/*
 * Shows one team's schedule as a month calendar grid above a list of that team's activities for a
 * chosen day. On create, the team id comes from the launching intent. Today's month is built into
 * calendar cells, then today's activity list and the month's marks are requested from URL_TEAM. A
 * tapped day cell is highlighted and, if its mark is "1", that day's activities are fetched. The
 * arrows shift the shown month, rebuild the cells and fetch the marks again. The Volley listeners
 * fill the shared lists `actList` and `marklist`, then notify the adapters that read them.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.adapter.ClanderAdapter;
import com.action.hzzq.clander.ClandarInfo;
import com.action.hzzq.clander.LunarCalendar;
import com.action.hzzq.clander.SpecialCalendar;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.MineActivityAdapter;
import com.action.hzzq.model.MineActivityInfo;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.action.hzzq.util.Tool;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 球队日程安排页面
 */
public class TeamScheduleActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;

	private ActionBar actionBar;

	private View headView01;         // 日历头
	private View headView02;         // 无数据头

	private TextView textView_team_chedule_date;
	private ImageView imageView_team_chedule_last;
	private ImageView imageView_team_chedule_next;
	private GridView gridView_team_chedule_datelist;
	private ListView listView_team_chedule_datalist;   // list

	private LoadingDialog loadwindows;      // 加载动画
	private RelativeLayout relativeLayout_schedule_management_networkerror;

	private ClanderAdapter adapter;         // 日历适配器
	private MineActivityAdapter mineAdapter; // 比赛适配器

	/**
	 * Filled by `getSystemTime` in yyyy-M-d form without zero padding. So month 3 is "3", which
	 * compares equal to `String.valueOf(3)` in `getweek`.
	 */
	private String sysDate = "";
	private String sys_year = "";
	private String sys_month = "";
	private String sys_day = "";

	/**
	 * The month and year currently shown, kept in the same unpadded form. They are sent with the
	 * marks request.
	 */
	private String tit_month = "";
	private String tit_year = "";

	/**
	 * Index in `list` of the highlighted cell. It stays -1 until `getweek` finds today in the
	 * shown month, and a tap on a cell moves it there.
	 */
	private int todayPosition = -1;

	/** Counts marks requests; only the response to the latest one is applied. */
	private int marksRequestSeq = 0;

	/**
	 * Both flags come from the intent and default to false when the extras are absent.
	 */
	private boolean is_member; // 是否为此球队成员
	private boolean is_leader; // 是否为此球队队长

	private String team_id;

	/**
	 * Holds only the shown month's own days; padding days from the neighbouring months are never
	 * added. So position n is day n+1, and `marklist` is read with the same position.
	 */
	private ArrayList<ClandarInfo> list = new ArrayList<ClandarInfo>();
	/**
	 * One entry per day of the shown month, split from the server's comma list. "1" marks a day
	 * that has activities.
	 */
	private ArrayList<String> marklist = new ArrayList<String>();
	private ArrayList<MineActivityInfo> actList = new ArrayList<MineActivityInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_schedule);
		activity = this;
		actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		if (intent != null) {
			team_id = intent.getStringExtra("team_id");
			is_member = intent.getBooleanExtra("is_member", false);
			is_leader = intent.getBooleanExtra("is_leader", false);
		}
		// `initView` builds the calendar and already sends the day request. Volley delivers
		// responses on the main thread, so they arrive only after `onCreate` returns and
		// `initLoadingView` has created the `loadwindows` they dismiss.
		initView();
		initLoadingView();

		getMarks();

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		headView01 = getLayoutInflater().inflate(R.layout.team_schedule_head, null);
		headView02 = getLayoutInflater().inflate(R.layout.no_data_head, null);

		// 日历部分
		textView_team_chedule_date = (TextView) headView01.findViewById(R.id.textView_team_chedule_date);
		imageView_team_chedule_last = (ImageView) headView01.findViewById(R.id.imageView_team_chedule_last);
		imageView_team_chedule_next = (ImageView) headView01.findViewById(R.id.imageView_team_chedule_next);
		gridView_team_chedule_datelist = (GridView) headView01.findViewById(R.id.gridView_team_chedule_datelist);

		// 无数据部分
		relativeLayout_schedule_management_networkerror = (RelativeLayout) headView02.findViewById(R.id.relativeLayout_schedule_management_networkerror);

		listView_team_chedule_datalist = (ListView) findViewById(R.id.listView_team_chedule_datalist);
		// Both headers are non-selectable and sit at list positions 0 and 1, which is why
		// `listViewLinstener` subtracts 2.
		listView_team_chedule_datalist.addHeaderView(headView01, null, false);
		listView_team_chedule_datalist.addHeaderView(headView02, null, false);

		mineAdapter = new MineActivityAdapter(activity, actList);
		listView_team_chedule_datalist.setAdapter(mineAdapter);

		// Must run before the adapter is created and before the title is set, because it fills
		// `list` and `tit_month`/`tit_year`.
		getSystemTime();
		adapter = new ClanderAdapter(activity, list, marklist);
		gridView_team_chedule_datelist.setAdapter(adapter);

		// Pads a one-digit month to two digits, so month "3" is shown as "03", two spaces, then
		// the year.
		if (tit_month.length() == 1) {
			textView_team_chedule_date.setText("0" + tit_month + "  " + tit_year);
		} else {
			textView_team_chedule_date.setText(tit_month + "  " + tit_year);
		}

		// The first load always asks for today, without showing the loading dialog and without
		// checking marks.
		getDateActivityList(sysDate);
		gridView_team_chedule_datelist.setOnItemClickListener(gridViewLinstener);
		listView_team_chedule_datalist.setOnItemClickListener(listViewLinstener);
		imageView_team_chedule_last.setOnClickListener(this);
		imageView_team_chedule_next.setOnClickListener(this);
	}

	/**
	 * 初始化加载动画界面
	 */
	private void initLoadingView() {
		View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadwindows = new LoadingDialog(view, activity);
	}

	/** GridView点击事件 */
	private AdapterView.OnItemClickListener gridViewLinstener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clears the previous highlight before flagging the tapped cell. The today flag
			// doubles as the selection mark.
			if (todayPosition < list.size()) {
				list.get(todayPosition).setToDayFlag(false);
			}
			list.get(position).setToDayFlag(true);
			todayPosition = position;
			adapter.notifyDataSetChanged();
			// The network is called only when the day is marked "1". An unmarked day, or a
			// position beyond a shorter `marklist`, empties the list and shows the no-data header
			// instead.
			if (marklist.size() > position && marklist.get(position).equals("1")) {
				loadwindows.showAtLocation(listView_team_chedule_datalist, Gravity.CENTER, 0, 0);
				// Built from the cell's own fields, so it has the same unpadded yyyy-M-d form as
				// `sysDate`, for example year + "-3-7".
				String date = list.get(position).getYear() + "-" + list.get(position).getMonth() + "-" + list.get(position).getDate();
				getDateActivityList(date);
			} else {
				actList.clear();
				mineAdapter.notifyDataSetChanged();
				relativeLayout_schedule_management_networkerror.setVisibility(View.VISIBLE);
				loadwindows.dismiss();
			}

		}
	};

	/** list点击事件 */
	private AdapterView.OnItemClickListener listViewLinstener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表前有两个头部视图
			Intent intent = new Intent(activity, ActionDetailsActivity.class);
			// The two headers take positions 0 and 1, so list position 2 is `actList` index 0.
			intent.putExtra("activity_id", actList.get(position - 2).getActivity_id());
			startActivity(intent);
		}
	};

	/**
	 * 获取某一天的比赛列表
	 * 
	 * @param date
	 *            日期，格式为 yyyy-M-d
	 */
	private void getDateActivityList(String date) {
		// The token is derived from the timestamp and then combined with the user GUID. Both are
		// sent with the team id and day.
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("actioncode", "team_activity_list_with_day");
		dataMap.put("team_id", team_id);
		dataMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
		dataMap.put("date", date);
		String timeStamp = TimeInfo.getTimeString();
		dataMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		dataMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));
		final String reqYear = tit_year;
		final String reqMonth = tit_month;
		// 翻月后到达的旧回答不用
		Response.Listener<JSONObject> monthListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (reqYear.equals(tit_year) && reqMonth.equals(tit_month)) {
					getDateActivityListResponseListerner.onResponse(response);
				}
			}
		};
		((BaseActivity) activity).mUtilVolley.onRequestPost(dataMap, activity, URLString.URL_TEAM, monthListener, ErrorListener);
	}

	/** list请求成功事件 */
	Response.Listener<JSONObject> getDateActivityListResponseListerner = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// The old items are cleared only on an OK response; an error response leaves the
				// previous day's items showing.
				actList.clear();
				try {
					JSONArray objectArray = rh.getDataJsonArray();
					for (int i = 0; i < objectArray.length(); i++) {
						JSONObject object;
						// Every element must carry all ten keys. If one is missing, `getString`
						// throws and the loop stops with the earlier items already added. The
						// catch prints the trace, notifies the adapter with those items and
						// closes the dialog.
						object = (JSONObject) objectArray.get(i);
						MineActivityInfo info = new MineActivityInfo();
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

					// The no-data header also acts as the empty-day indicator.
					if (actList.size() == 0) {
						relativeLayout_schedule_management_networkerror.setVisibility(View.VISIBLE);
					} else {
						relativeLayout_schedule_management_networkerror.setVisibility(View.GONE);
					}

					mineAdapter.notifyDataSetChanged();
					loadwindows.dismiss();

				} catch (JSONException e) {
					e.printStackTrace();
					mineAdapter.notifyDataSetChanged();
					loadwindows.dismiss();
				}
			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
				loadwindows.dismiss();
			}
		}
	};

	/** 请求失败事件 */
	Response.ErrorListener ErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) activity).ShowError("", error.getMessage());
			loadwindows.dismiss();
		}
	};

	/** 获取当前日期 */
	private void getSystemTime() {
		Date date = new Date();
		// The pattern has no padding, so splitting on "-" always gives year, month and day as
		// three parts.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		sysDate = sdf.format(date); // 当期日期
		sys_year = sysDate.split("-")[0];
		sys_month = sysDate.split("-")[1];
		sys_day = sysDate.split("-")[2];

		// The shown month starts as the current month.
		tit_month = sys_month;
		tit_year = sys_year;

		getCalendar(Integer.parseInt(sys_year), Integer.parseInt(sys_month));
	}

	/**
	 * 
	 * 获取某一月份的日历
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 */
	private void getCalendar(int year, int month) {
		SpecialCalendar sc = new SpecialCalendar();
		LunarCalendar lc = new LunarCalendar();
		boolean isLeapyear = sc.isLeapYear(year); // 是否为闰年
		int daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数
		int dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
		// The previous month's length is only used for the leading padding cells in `getweek`.
		int lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1); // 上一个月的总天数
		getweek(year, month, daysOfMonth, dayOfWeek, lastDaysOfMonth, isLeapyear, sc, lc);

	}

	/**
	 * 逐个对日历表格中的天数进行赋值
	 * 
	 * @param year
	 * @param month
	 * @param daysOfMonth
	 * @param dayOfWeek
	 * @param lastDaysOfMonth
	 * @param isLeapyear
	 * @param sc
	 * @param lc
	 */
	private void getweek(int year, int month, int daysOfMonth, int dayOfWeek, int lastDaysOfMonth, Boolean isLeapyear, SpecialCalendar sc, LunarCalendar lc) {
		String lunarDay;
		// 42 cells is six rows of seven. Column 0 is Sunday, matching the week labels below.
		String[] dayNumber = new String[42]; // 日历天数
		String week = "";
		int j = 1;
		for (int i = 0; i < dayNumber.length; i++) {
			week = "";
			if ((i + 1) % 7 == 1) {
				week = "周日";
			} else if ((i + 1) % 7 == 2) {
				week = "周一";
			} else if ((i + 1) % 7 == 3) {
				week = "周二";
			} else if ((i + 1) % 7 == 4) {
				week = "周三";
			} else if ((i + 1) % 7 == 5) {
				week = "周四";
			} else if ((i + 1) % 7 == 6) {
				week = "周五";
			} else if ((i + 1) % 7 == 0) {
				week = "周六";
			}
			// `dayOfWeek` is the number of leading cells. If the previous month has 31 days and
			// `dayOfWeek` is 3, then temp is 29 and cells 0 to 2 hold 29, 30 and 31.
			if (i < dayOfWeek) { // 前一个月
				int temp = lastDaysOfMonth - dayOfWeek + 1;
				lunarDay = lc.getLunarDate(year, month - 1, temp + i, false);
				dayNumber[i] = (temp + i) + "." + lunarDay;
			} else if (i < daysOfMonth + dayOfWeek) { // 本月
				ClandarInfo info = new ClandarInfo();
				String day = String.valueOf(i - dayOfWeek + 1);
				lunarDay = lc.getLunarDate(year, month, i - dayOfWeek + 1, false);
				dayNumber[i] = (i - dayOfWeek + 1) + "." + lunarDay;
				// Compared as strings, which works because `sys_*` and `String.valueOf` are both
				// unpadded.
				if (sys_year.equals(String.valueOf(year)) && sys_month.equals(String.valueOf(month)) && sys_day.equals(day)) {
					// Taken before the add, so it is the index this entry will get.
					todayPosition = list.size();
					info.setToDayFlag(true);
				} else {
					info.setToDayFlag(false);
				}
				info.setDate(day);
				info.setLunar(lunarDay);
				info.setWeek(week);
				info.setYear(String.valueOf(year));
				info.setMonth(String.valueOf(month));
				list.add(info);

			} else { // 下一个月
				lunarDay = lc.getLunarDate(year, month + 1, j, false);
				dayNumber[i] = j + "." + lunarDay;
				j++;
			}
		}
		// The padded 42-cell layout only goes to this debug log; the grid itself gets only `list`.
		String dayNumbersLog = "";
		for (int i = 0; i < dayNumber.length; i++) {
			dayNumbersLog = dayNumbersLog + dayNumber[i] + ":";
		}
		Log.d("DAYNUMBER", dayNumbersLog);

		int k = list.size();
		Tool tool = new Tool(activity);
		LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) gridView_team_chedule_datelist.getLayoutParams();
		// The row count is k/7 rounded up, at 60 dp per row. For 31 days, 31/7 = 4 with remainder
		// 3, so 5 rows and 300 dp converted to pixels. For 28 days it is 4 rows and 240 dp.
		linearParams.height = tool.dip2px((k % 7 == 0 ? k / 7 : (k / 7 + 1)) * 60);
		gridView_team_chedule_datelist.setLayoutParams(linearParams);
	}

	@Override
	public void onClick(View v) {
		int int_tit_month;
		switch (v.getId()) {
		case R.id.imageView_team_chedule_last:
			// May reach 0 or 13; `jumpMonth` wraps that into the next or previous year.
			int_tit_month = Integer.parseInt(tit_month);
			int_tit_month--;
			jumpMonth(int_tit_month);
			actList.clear();
			mineAdapter.notifyDataSetChanged();
			// When the shown month is this month, today's activities are reloaded; otherwise the
			// list stays empty until a marked day is tapped.
			if (tit_month.equals(sys_month) && tit_year.equals(sys_year)) {
				getDateActivityList(sysDate);
			}

			break;
		case R.id.imageView_team_chedule_next:
			int_tit_month = Integer.parseInt(tit_month);
			int_tit_month++;
			jumpMonth(int_tit_month);
			actList.clear();
			mineAdapter.notifyDataSetChanged();
			if (tit_month.equals(sys_month) && tit_year.equals(sys_year)) {
				getDateActivityList(sysDate);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 月份切换
	 * 
	 * @param jumpMonth
	 */
	private void jumpMonth(int jumpMonth) {
		int year_num;

		// Month 0 wraps to December of the previous year.
		if (jumpMonth < 1) {
			tit_month = "12";
			year_num = Integer.parseInt(tit_year);
			year_num--;
			// Years are kept within 1900 to 2099. At the lower edge the month is restored to "1"
			// and the method returns early, so the title, cells and marks are left unchanged. The
			// upper edge does the same with "12".
			if (year_num < 1900) {
				tit_month = "1";
				return;
			} else {
				tit_year = String.valueOf(year_num);
			}
		} else if (jumpMonth > 12) {
			tit_month = "1";
			year_num = Integer.parseInt(tit_year);
			year_num++;
			if (year_num > 2099) {
				tit_month = "12";
				return;
			} else {
				tit_year = String.valueOf(year_num);
			}

		} else {
			tit_month = String.valueOf(jumpMonth);
		}
		if (tit_month.length() == 1) {
			textView_team_chedule_date.setText("0" + tit_month + "  " + tit_year);
		} else {
			textView_team_chedule_date.setText(tit_month + "  " + tit_year);
		}
		// Both lists are cleared so positions line up with the new month. Until the marks response
		// arrives, every cell is unmarked.
		list.clear();
		marklist.clear();
		getCalendar(Integer.parseInt(tit_year), Integer.parseInt(tit_month));
		adapter.notifyDataSetChanged();
		getMarks();
	}

	/**
	 * 根据月份切换返回有比赛的日期集合，有比赛的日子则代号为 1
	 */
	private void getMarks() {
		// Asks for the marks of `tit_year`/`tit_month`, so it must run after `jumpMonth` has
		// updated them.
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("actioncode", "team_activity_marks_of_month");
		dataMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
		dataMap.put("year", tit_year);
		dataMap.put("month", tit_month);
		dataMap.put("team_id", team_id);
		String timeStamp = TimeInfo.getTimeString();
		dataMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		dataMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));
		final int seq = ++marksRequestSeq;
		((BaseActivity) activity).mUtilVolley.onRequestPost(dataMap, activity, URLString.URL_TEAM, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (seq == marksRequestSeq) {
					getMarksResponseListerner.onResponse(response);
				}
			}
		}, ErrorListener);

	}

	/** 获取月份标记请求成功事件 */
	Response.Listener<JSONObject> getMarksResponseListerner = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				try {
					JSONArray objectArray = rh.getDataJsonArray();
					JSONObject object;
					// Reads the first data element's "days" string; for example, "0,1,0" marks
					// only position 1, which is day 2. An empty data array makes `get(0)` throw,
					// and `marklist` is left as it was.
					object = (JSONObject) objectArray.get(0);
					String[] daylist = object.getString("days").split(",");
					marklist.clear();
					for (int i = 0; i < daylist.length; i++) {
						marklist.add(daylist[i]);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultValue;
		// The up arrow hides the keyboard and closes the screen.
		if (item.getItemId() == android.R.id.home) {
			keyboardForces();
			finish();
			resultValue = true;
		} else {
			resultValue = super.onOptionsItemSelected(item);
		}
		return resultValue;
	}

}
