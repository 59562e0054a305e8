/*
 * Shows a list of scheduled matches, each a RoundDataInfo row with time, address, both teams'
 * names and logos, and the score with a win marker. It also builds three popups for the row at
 * selectItemIndex: one edits the address, one picks a team from the activity's participants, and
 * one picks the time. Each popup writes into the shared list and then calls notifyDataSetChanged
 * to redraw. The participant list is fetched by a signed POST and fills memberList, which the team
 * grid reads. Deleting a match sends a signed request; on success the row is removed and the host
 * Handler gets a REMOVE_MODEL message.
 */
package com.action.hzzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.action.hzzq.common.URLString;
import com.action.hzzq.model.ParticipantsInfo;
import com.action.hzzq.model.RoundDataInfo;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.sporter.view.MyPopupWindows;
import com.action.hzzq.util.DateNumberPicker;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditScoreScheduleGroupAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private Activity activity;
	/**
	 * Holds the caller's list itself, so every edit and removal made here also changes the
	 * caller's data.
	 */
	private ArrayList<RoundDataInfo> list;
	private String activity_id;
	/**
	 * Receives a REMOVE_MODEL message with arg1 set to the removed row's index after a delete
	 * succeeds.
	 */
	private Handler handler;
	private static final int REMOVE_MODEL = 101;
	/**
	 * Set by deleteGroup before the request goes out; the success listener removes this index, so
	 * it must still name the target row when the response arrives.
	 */
	private int delete_index;

	private MyPopupWindows chooseAddressView;
	private EditText editText_selectaddress_schedule_content;
	private Button button_selectaddress_schedule_cancel;
	private Button button_selectaddress_schedule_ok;

	private MyPopupWindows chooseTeamView;
	private SelectScheduleTeamAdapter selectScheduleTeamAdapter;
	private Button button_selectteam_schedule_cancel;
	private Button button_selectteam_schedule_ok;
	private GridView gridView_selectteam_schedule_list;

	/**
	 * Row that all three popups edit. It starts at -1, so it must be set to a valid position
	 * before any popup confirms, or list.get fails.
	 */
	private int selectItemIndex = -1;
	/**
	 * When true, the team picker writes the home side's guid, name and logo; when false, it writes
	 * the away side's.
	 */
	private boolean selectHome = false;

	// 选择比赛时间
	private Calendar start_mDate;
	/**
	 * Three pickers: the date picker has seven fixed slots, the hour picker runs 0–23 and the
	 * minute picker runs 0–59.
	 */
	private DateNumberPicker start_mDateSpinner, start_mHourSpinner,
			start_mMinuteSpinner;
	private MyPopupWindows chooseTimeView;
	/**
	 * Hold the picked hour and minute until start_onDateTimeChanged copies them into start_mDate.
	 */
	private int start_mHour;
	private int start_mMinute;
	private Button button_select_schedule_cancel;
	private Button button_select_schedule_ok;
	/**
	 * Optional outside callback; it stays null until start_setOnDateTimeChangedListener is called.
	 */
	private start_OnDateTimeChangedListener start_mOnDateTimeChangedListener;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;

	/**
	 * Two listener instances, but both share the static displayedImages set in
	 * AnimateDisplayListener.
	 */
	private ImageLoadingListener animateFirstListener1 = new AnimateDisplayListener();
	private ImageLoadingListener animateFirstListener2 = new AnimateDisplayListener();
	// 删除赛程
	Response.Listener<JSONObject> deleteGroupResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// Removes the row first and then notifies the Handler, so the receiver sees a list
				// that already lacks the row; notifyDataSetChanged then redraws the remaining
				// rows.
				list.remove(delete_index);
				Message message = new Message();
				message.arg1 = delete_index;
				message.what = REMOVE_MODEL;
				handler.sendMessage(message);
				notifyDataSetChanged();
			} else {
				// When the server rejects the delete, the row stays in the list and only a toast
				// is shown.
				ErrorTipToast errorTipToast = new ErrorTipToast(context,
						R.string.tip_delete_error);
				errorTipToast.show();
			}
		}
	};

	/**
	 * Casts context to BaseActivity, so the context passed in must be one; transport errors go to
	 * ShowError with an empty code.
	 */
	Response.ErrorListener deleteGroupErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) context).ShowError("", error.getMessage());
		}
	};

	/**
	 * Filled by getActivityParticipantsListener. The same instance is handed to
	 * SelectScheduleTeamAdapter, so refilling it in place is enough for the grid.
	 */
	private ArrayList<ParticipantsInfo> memberList = new ArrayList<ParticipantsInfo>();

	/**
	 * Stores references only. The popups are not built here; each init method must run before its
	 * popup or fields are used.
	 */
	public EditScoreScheduleGroupAdapter(Activity activity, Context context,
			ArrayList<RoundDataInfo> list, String activity_id, Handler handler) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.activity = activity;
		this.activity_id = activity_id;
		this.handler = handler;
		// Both option sets are built the same way: a light grey colour for the loading stub, for
		// an empty URI and on failure, with memory and disk caching on.
		options1 = new DisplayImageOptions.Builder()
				.showStubImage(R.color.light_grey)
				.showImageForEmptyUri(R.color.light_grey)
				.showImageOnFail(R.color.light_grey).cacheInMemory(true)
				.cacheOnDisc(true).build();
		options2 = new DisplayImageOptions.Builder()
				.showStubImage(R.color.light_grey)
				.showImageForEmptyUri(R.color.light_grey)
				.showImageOnFail(R.color.light_grey).cacheInMemory(true)
				.cacheOnDisc(true).build();

	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Uses the position itself as the id, so ids shift when a row is deleted.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one match row. Every branch below sets the texts, colours and icon again, because a
	 * recycled view still carries the previous row's styling.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need to re-inflate it. We only inflate a new View when the
		// convertView supplied by ListView is null.
		if (convertView == null) {
			holder = new ViewHolder();
			// Creates a ViewHolder and store references to the children
			// views we want to bind data to.
			convertView = layoutInflater.inflate(
					R.layout.schedule_edit_score_list_item, parent, false);
			holder.textView_schedulegroup_item_time = (TextView) convertView
					.findViewById(R.id.textView_schedulegroup_item_time);
			holder.imageView_schedulegroup_item_home = (CircleImageView) convertView
					.findViewById(R.id.imageView_schedulegroup_item_home);
			holder.imageView_schedulegroup_item_away = (CircleImageView) convertView
					.findViewById(R.id.imageView_schedulegroup_item_away);
			holder.textView_schedulegroup_item_homename = (TextView) convertView
					.findViewById(R.id.textView_schedulegroup_item_homename);
			holder.textView_schedulegroup_item_awayname = (TextView) convertView
					.findViewById(R.id.textView_schedulegroup_item_awayname);
			holder.textView_schedulegroup_item_home_score = (TextView) convertView
					.findViewById(R.id.textView_schedulegroup_item_home_score);
			holder.textView_schedulegroup_item_away_score = (TextView) convertView
					.findViewById(R.id.textView_schedulegroup_item_away_score);
			holder.imageView_schedulegroup_item_win_icon = (ImageView) convertView
					.findViewById(R.id.imageView_schedulegroup_item_win_icon);
			holder.linearLayout_schedulegroup_item_score_layout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_schedulegroup_item_score_layout);
			holder.textView_schedulegroup_item_address = (TextView) convertView
					.findViewById(R.id.textView_schedulegroup_item_address);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.

		holder.textView_schedulegroup_item_address.setText(list.get(position)
				.getMatch_address());
		// Turns the space in a "yyyy-MM-dd HH:mm" time into a line break, so the date and the
		// clock time sit on two lines. A null time would throw here.
		holder.textView_schedulegroup_item_time.setText(list.get(position)
				.getMatch_time().replace(" ", "\n"));
		imageLoader.displayImage(list.get(position).getMatch_home_logo(),
				holder.imageView_schedulegroup_item_home, options1,
				animateFirstListener1);
		imageLoader.displayImage(list.get(position).getMatch_away_logo(),
				holder.imageView_schedulegroup_item_away, options2,
				animateFirstListener2);
		holder.textView_schedulegroup_item_homename.setText(list.get(position)
				.getMatch_home_name());
		holder.textView_schedulegroup_item_awayname.setText(list.get(position)
				.getMatch_away_name());
		// An empty or null winner guid means no result yet. Both scores then read "暂无" and all
		// four labels use the hint colour.
		if (TextUtils.isEmpty(list.get(position).getWinner_guid())) {
			// 无比分
			holder.linearLayout_schedulegroup_item_score_layout
					.setVisibility(View.VISIBLE);
			holder.textView_schedulegroup_item_home_score.setText("暂无");
			holder.textView_schedulegroup_item_away_score.setText("暂无");
			holder.textView_schedulegroup_item_home_score.setTextColor(context
					.getResources().getColor(R.color.activity_publicaction_hint));
			holder.textView_schedulegroup_item_away_score.setTextColor(context
					.getResources().getColor(R.color.activity_publicaction_hint));
			holder.textView_schedulegroup_item_homename.setTextColor(context
					.getResources().getColor(R.color.activity_publicaction_hint));
			holder.textView_schedulegroup_item_awayname.setTextColor(context
					.getResources().getColor(R.color.activity_publicaction_hint));
			holder.imageView_schedulegroup_item_win_icon
					.setImageResource(R.drawable.competitionactivities_lineargraph03);
		} else {
			// 有比分
			holder.linearLayout_schedulegroup_item_score_layout
					.setVisibility(View.VISIBLE);
			// 主队胜利
			if (list.get(position).getWinner_guid()
					.equals(list.get(position).getMatch_home_guid())) {
				// The winner matches the home guid: the winner's score goes on the home side, and
				// the home label and score are drawn in white.
				holder.textView_schedulegroup_item_home_score.setText(list.get(
						position).getWinner_score());
				holder.textView_schedulegroup_item_away_score.setText(list.get(
						position).getLoser_score());
				holder.textView_schedulegroup_item_home_score.setTextColor(context
						.getResources().getColor(R.color.white));
				holder.textView_schedulegroup_item_away_score.setTextColor(context
						.getResources().getColor(R.color.activity_publicaction_hint));
				holder.textView_schedulegroup_item_homename.setTextColor(context
						.getResources().getColor(R.color.white));
				holder.textView_schedulegroup_item_awayname.setTextColor(context
						.getResources().getColor(R.color.activity_publicaction_hint));
				holder.imageView_schedulegroup_item_win_icon
						.setImageResource(R.drawable.competitionactivities_lineargraph02);
				// 客队胜利
			} else {
				// Any other winner guid, including one that matches neither team, is drawn as an
				// away win with the loser's score on the home side.
				holder.textView_schedulegroup_item_home_score.setText(list.get(
						position).getLoser_score());
				holder.textView_schedulegroup_item_away_score.setText(list.get(
						position).getWinner_score());
				holder.textView_schedulegroup_item_home_score.setTextColor(context
						.getResources().getColor(R.color.activity_publicaction_hint));
				holder.textView_schedulegroup_item_away_score.setTextColor(context
						.getResources().getColor(R.color.white));
				holder.textView_schedulegroup_item_homename.setTextColor(context
						.getResources().getColor(R.color.activity_publicaction_hint));
				holder.textView_schedulegroup_item_awayname.setTextColor(context
						.getResources().getColor(R.color.white));
				holder.imageView_schedulegroup_item_win_icon
						.setImageResource(R.drawable.competitionactivities_lineargraph01);
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in the view tag, so a reused row skips findViewById.
	 */
	public class ViewHolder {
		public TextView textView_schedulegroup_item_time, textView_schedulegroup_item_homename, textView_schedulegroup_item_awayname, textView_schedulegroup_item_home_score,
				textView_schedulegroup_item_away_score, textView_schedulegroup_item_address;
		public LinearLayout linearLayout_schedulegroup_item_score_layout;
		public CircleImageView imageView_schedulegroup_item_home, imageView_schedulegroup_item_away;
		public ImageView imageView_schedulegroup_item_win_icon;
	}

	// 初始化编辑比赛地址界面
	private void initChooseAddressPopView() {
		// Inflated without a parent because the view goes into a popup window, not into the list.
		View view = layoutInflater.inflate(
				R.layout.pop_select_schedule_address, null, false);
		button_selectaddress_schedule_cancel = (Button) view
				.findViewById(R.id.button_selectaddress_schedule_cancel);
		button_selectaddress_schedule_ok = (Button) view
				.findViewById(R.id.button_selectaddress_schedule_ok);
		editText_selectaddress_schedule_content = (EditText) view
				.findViewById(R.id.editText_selectaddress_schedule_content);
		button_selectaddress_schedule_cancel
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						chooseAddressView.dismiss();
					}

				});
		button_selectaddress_schedule_ok
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Writes the typed text into the row at selectItemIndex; an empty field
						// stores an empty address.
						list.get(selectItemIndex).setMatch_address(
								editText_selectaddress_schedule_content
										.getText().toString());
						chooseAddressView.dismiss();
						notifyDataSetChanged();
					}

				});
		// The popup closes on an outside tap only because it has a background drawable, and it
		// must be focusable for the EditText to take input.
		chooseAddressView = new MyPopupWindows(view, activity);
		// 需要设置一下此参数，点击外边可消失
		chooseAddressView.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		chooseAddressView.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		chooseAddressView.setTouchable(true);
		chooseAddressView.setFocusable(true);
	}

	// 初始化选择队伍界面
	private void initChooseTeamPopView() {
		View view = layoutInflater.inflate(R.layout.pop_select_schedule_team,
				null, false);
		button_selectteam_schedule_cancel = (Button) view
				.findViewById(R.id.button_selectteam_schedule_cancel);
		button_selectteam_schedule_ok = (Button) view
				.findViewById(R.id.button_selectteam_schedule_ok);
		gridView_selectteam_schedule_list = (GridView) view
				.findViewById(R.id.gridView_selectteam_schedule_list);

		// The adapter is built on memberList, so getActivityParticipants must not deliver its
		// response before this runs, since the listener notifies this adapter.
		selectScheduleTeamAdapter = new SelectScheduleTeamAdapter(activity,
				memberList);
		gridView_selectteam_schedule_list.setAdapter(selectScheduleTeamAdapter);
		// The OK button is hidden, so the team is confirmed by tapping a grid cell; the OK
		// listener below only dismisses.
		button_selectteam_schedule_ok.setVisibility(View.GONE);
		button_selectteam_schedule_cancel
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						chooseTeamView.dismiss();
					}

				});
		button_selectteam_schedule_ok
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						chooseTeamView.dismiss();
					}

				});
		gridView_selectteam_schedule_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Copies the chosen participant's guid, nickname and logo onto one side of
						// the selected match, then closes the popup and redraws the list.
						if (selectHome) {
							list.get(selectItemIndex).setMatch_home_guid(
									memberList.get(position)
											.getParticipants_guid());
							list.get(selectItemIndex).setMatch_home_name(
									memberList.get(position)
											.getParticipants_nickname());
							list.get(selectItemIndex).setMatch_home_logo(
									memberList.get(position)
											.getParticipants_logo());
						} else {
							list.get(selectItemIndex).setMatch_away_guid(
									memberList.get(position)
											.getParticipants_guid());
							list.get(selectItemIndex).setMatch_away_logo(
									memberList.get(position)
											.getParticipants_logo());
							list.get(selectItemIndex).setMatch_away_name(
									memberList.get(position)
											.getParticipants_nickname());
						}
						chooseTeamView.dismiss();
						notifyDataSetChanged();
					}
				});
		chooseTeamView = new MyPopupWindows(view, activity);
		// 需要设置一下此参数，点击外边可消失
		chooseTeamView.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		chooseTeamView.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		chooseTeamView.setTouchable(true);
		chooseTeamView.setFocusable(true);
	}

	private void initChooseAgePopView() {
		// Starts from the current moment; start_mDate is the value that the pickers change and
		// that OK formats.
		start_mDate = Calendar.getInstance();
		start_mHour = start_mDate.get(Calendar.HOUR_OF_DAY);
		start_mMinute = start_mDate.get(Calendar.MINUTE);
		View view = layoutInflater.inflate(R.layout.pop_select_schedule_time,
				null, false);
		button_select_schedule_cancel = (Button) view
				.findViewById(R.id.button_select_schedule_cancel);
		button_select_schedule_ok = (Button) view
				.findViewById(R.id.button_select_schedule_ok);
		start_mDateSpinner = (DateNumberPicker) view
				.findViewById(R.id.np_selecttime_starttime_date);
		start_mDateSpinner
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Seven slots, 0–6. start_updateDateControl always puts the picker back on slot 3, the
		// current start_mDate.
		start_mDateSpinner.setMinValue(0);
		start_mDateSpinner.setMaxValue(6);
		start_updateDateControl();
		start_mDateSpinner.setOnValueChangedListener(start_mOnDateChangedListener);
		start_mHourSpinner = (DateNumberPicker) view
				.findViewById(R.id.np_selecttime_starttime_hour);
		start_mHourSpinner
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// The hour and minute pickers start on the current clock time read above.
		start_mHourSpinner.setMaxValue(23);
		start_mHourSpinner.setMinValue(0);
		start_mHourSpinner.setValue(start_mHour);
		start_mHourSpinner.setOnValueChangedListener(start_mOnHourChangedListener);
		start_mMinuteSpinner = (DateNumberPicker) view
				.findViewById(R.id.np_selecttime_starttime_minute);
		start_mMinuteSpinner
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		start_mMinuteSpinner.setMaxValue(59);
		start_mMinuteSpinner.setMinValue(0);
		start_mMinuteSpinner.setValue(start_mMinute);
		start_mMinuteSpinner.setOnValueChangedListener(start_mOnMinuteChangedListener);
		chooseTimeView = new MyPopupWindows(view, activity);
		// 需要设置一下此参数，点击外边可消失
		chooseTimeView.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		chooseTimeView.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		chooseTimeView.setTouchable(true);
		chooseTimeView.setFocusable(true);
		button_select_schedule_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						chooseTimeView.dismiss();
					}

				});
		button_select_schedule_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Formats start_mDate, which already holds the last applied hour and
						// minute, as "yyyy-MM-dd HH:mm", the same form that getView splits on its
						// space.
						Date date = start_mDate.getTime();
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						list.get(selectItemIndex).setMatch_time(
								formatter.format(date));
						chooseTimeView.dismiss();
						notifyDataSetChanged();
					}

				});
	}

	/**
	 * Reused on every rebuild; it always holds seven labels, one per date picker slot.
	 */
	private String[] start_mDateDisplayValues = new String[7];

	// 以当前日期为中心显示前后共7天
	private void start_updateDateControl() {
		// Works on a copy, so start_mDate itself is not moved. Stepping back 4 days and then
		// forward 1 day before each label makes slot i show start_mDate plus (i − 3) days: slot 0
		// is 3 days before, slot 3 is the date itself, slot 6 is 3 days after.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(start_mDate.getTimeInMillis());
		cal.add(Calendar.DAY_OF_YEAR, -4);
		start_mDateSpinner.setDisplayedValues(null);
		for (int i = 0; i < 7; ++i) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
			// Formats as "MM.dd EEEE", then turns "." into "月", the space into "日 " and "星期" into
			// "周". A label therefore reads "MM月dd日 周X" when weekday names are in Chinese.
			start_mDateDisplayValues[i] = (String) DateFormat.format(
					"MM.dd EEEE", cal);
			start_mDateDisplayValues[i] = start_mDateDisplayValues[i].replace(
					".", "月").replace(" ", "日 ").replace("星期", "周");
		}
		start_mDateSpinner.setDisplayedValues(start_mDateDisplayValues);
		// Re-centres on slot 3, so the next change is measured from the middle again.
		start_mDateSpinner.setValue(3);
		start_mDateSpinner.invalidate();
	}

	/**
	 * The callback used to indicate the user changes the date.
	 */
	public static interface start_OnDateTimeChangedListener {
		/**
		 * Month is passed as Calendar.MONTH gives it, counting from zero.
		 */
		void start_onDateTimeChanged(Context context, int year, int monthOfYear,
				int dayOfMonth, int hourOfDay, int minute);
	}

	private NumberPicker.OnValueChangeListener start_mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Moves the date by the slot difference. Scrolling from slot 3 to slot 4 adds one day;
			// the labels are then rebuilt around the new date and the picker returns to slot 3.
			start_mDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
			start_updateDateControl();
			start_onDateTimeChanged();
		}
	};

	private NumberPicker.OnValueChangeListener start_mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Reads from the picker instead of newVal; both give the same number here.
			start_mHour = start_mHourSpinner.getValue();
			start_onDateTimeChanged();
		}
	};
	private NumberPicker.OnValueChangeListener start_mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Keeps the minute; it is only applied to start_mDate in start_onDateTimeChanged.
			start_mMinute = start_mMinuteSpinner.getValue();

			start_onDateTimeChanged();
		}
	};

	/**
	 * Set the callback that indicates the date has been adjusted by the user.
	 * 
	 * @param callback
	 *            the callback.
	 */
	public void start_setOnDateTimeChangedListener(
			start_OnDateTimeChangedListener callback) {
		// Passing null turns the callback off; start_onDateTimeChanged checks for null.
		start_mOnDateTimeChangedListener = callback;
	}

	/**
	 * Notify the callback and apply the selected hour and minute to the
	 * current date.
	 */
	private void start_onDateTimeChanged() {
		// The callback receives the fields before this call's hour and minute are written, while
		// the values it receives already carry the new hour and minute.
		if (start_mOnDateTimeChangedListener != null) {
			start_mOnDateTimeChangedListener.start_onDateTimeChanged(activity,
					start_mDate.get(Calendar.YEAR),
					start_mDate.get(Calendar.MONTH),
					start_mDate.get(Calendar.DAY_OF_MONTH), start_mHour,
					start_mMinute);
		}
		start_mDate.set(Calendar.YEAR, start_mDate.get(Calendar.YEAR));
		start_mDate.set(Calendar.MONTH, start_mDate.get(Calendar.MONTH));
		start_mDate.set(Calendar.DAY_OF_MONTH,
				start_mDate.get(Calendar.DAY_OF_MONTH));
		// Applies the picked hour and minute to start_mDate, so OK formats the full choice.
		// Seconds stay at whatever the clock read when the popup was built.
		start_mDate.set(Calendar.HOUR_OF_DAY, start_mHour);
		start_mDate.set(Calendar.MINUTE, start_mMinute);
	}

	private void getActivityParticipants() {
		// Request parameters: the action code, user guid, activity id, a timestamp, and a token
		// made from the timestamp token and the user guid.
		HashMap<String, String> memberListMap = new HashMap<String, String>();
		memberListMap.put("actioncode", "activity_members_list");
		memberListMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
		memberListMap.put("activity_id", activity_id);
		String timeStampString = TimeInfo.getTimeString();
		memberListMap.put("timestamp", timeStampString);
		String timetokenString = MessageTokenEncode
				.getTimeStampToken(timeStampString);
		// The token ties the request to both this timestamp and this user, so the timestamp must
		// be the one put into the map.
		memberListMap.put(
				"token",
				MessageTokenEncode.getUserGuidToken(timetokenString,
						((BaseActivity) activity).getUserGUID()));
		((BaseActivity) activity).mUtilVolley.onRequestPost(memberListMap,
				activity, URLString.URL_ACTIVITY,
				getActivityParticipantsListener, errorListener);
	}

	Response.Listener<JSONObject> getActivityParticipantsListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// Cleared before parsing so that a repeated load replaces the participants instead
				// of adding duplicates.
				memberList.clear();
				try {
					// Expects a data array whose first object holds activity_type and a list of
					// entrants with id, logo, name and city_name; a missing key throws
					// JSONException.
					JSONObject jo = rh.getDataJsonArray().getJSONObject(0);
					String activity_type = jo.getString("activity_type");
					JSONArray entrant_list = jo.getJSONArray("list");
					for (int i = 0; i < entrant_list.length(); i++) {
						JSONObject entrantJo = entrant_list.getJSONObject(i);
						ParticipantsInfo info = new ParticipantsInfo();
						info.setActivity_type(activity_type);
						info.setParticipants_guid(entrantJo.getString("id"));
						info.setParticipants_logo(entrantJo
								.getString("logo"));
						info.setParticipants_nickname(entrantJo
								.getString("name"));
						info.setParticipants_loaction(entrantJo
								.getString("city_name"));
						memberList.add(info);
					}
					// Only reached when every entrant parsed; that is the only point where the
					// grid is told to refresh.
					selectScheduleTeamAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// Entrants parsed before the failing one remain in memberList, but the grid is
					// not notified.
					e.printStackTrace();
				}
			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(),
						rh.getErrorMessage());
			}

		}
	};

	/**
	 * Casts activity, unlike deleteGroupErrorListener, which casts context.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) activity).ShowError("", error.getMessage());
		}
	};

	/**
	 * Fades an image in over 500 ms only the first time its URI loads; later loads of the same URI
	 * appear without animation.
	 */
	private static class AnimateDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the seen URIs are shared by both listeners and by every
		 * adapter instance, and can be read from the loader's threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A null bitmap skips the check, so a failed load does not mark the URI as shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 删除赛程组
	 *
	 * @param position
	 */
	private void deleteGroup(final int position) {
		// Uses the same signed parameter scheme as getActivityParticipants, with match_id naming
		// the row to delete.
		HashMap<String, String> deleteMap = new HashMap<String, String>();
		deleteMap.put("actioncode", "activity_delete_match");
		deleteMap.put("user_guid", ((BaseActivity) context).getUserGUID());
		deleteMap.put("match_id", list.get(position).getMatch_id());
		// Recorded before the request is sent, because the response listener reads the index from
		// this field.
		delete_index = position;
		String timestampString = TimeInfo.getTimeString();
		deleteMap.put("timestamp", timestampString);
		String timetokenString = MessageTokenEncode.getTimeStampToken(timestampString);
		// Both the guid and the request go through context cast to BaseActivity, so context must
		// be that activity type.
		deleteMap.put("token", MessageTokenEncode.getUserGuidToken(timetokenString, ((BaseActivity) context).getUserGUID()));
		((BaseActivity) context).mUtilVolley.onRequestPost(deleteMap, activity,
				URLString.URL_ACTIVITY, deleteGroupResponseListener,
				deleteGroupErrorListener);
	}

}
