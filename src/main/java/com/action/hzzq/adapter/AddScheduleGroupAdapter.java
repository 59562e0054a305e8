/*
 * Adapter for a list of schedule rows (RoundDataInfo), each showing a match time, home and away
 * sides, an address and a delete control. Tapping a part of a row records that row in
 * selectItemIndex and opens one of three shared popups: a day/hour/minute picker, a grid of
 * participants, or an address editor. The popup's confirm action writes the choice into
 * list.get(selectItemIndex) and then calls notifyDataSetChanged to redraw. Participants are
 * fetched once, from the constructor, by a Volley POST whose reply refills memberList in place.
 * Deletions either drop a row locally or first ask the server, and then report the removed index
 * to the owner's Handler.
 */
package com.action.hzzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.common.URLString;
import com.action.hzzq.model.ParticipantsInfo;
import com.action.hzzq.model.RoundDataInfo;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.sporter.view.MyPopupWindows;
import com.action.hzzq.util.DateNumberPicker;
import com.action.hzzq.util.DialogHelper;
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

/**
 * Both the activity and the context given to it are cast to BaseActivity for the user GUID, the
 * Volley helper and error display, so each must be a BaseActivity or a ClassCastException follows.
 */
public class AddScheduleGroupAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Activity activity;
	private Context context;

	private Button button_select_schedule_cancel;
	private Button button_select_schedule_ok;

	private DateNumberPicker start_mDateSpinner;
	private DateNumberPicker start_mHourSpinner;
	private DateNumberPicker start_mMinuteSpinner;

	private Calendar start_mDate;
	private int start_mHour;
	private int start_mMinute;

	/**
	 * Optional callback; it stays null until start_setOnDateTimeChangedListener is called, and
	 * start_onDateTimeChanged skips it while null.
	 */
	private start_OnDateTimeChangedListener start_mOnDateTimeChangedListener;

	private MyPopupWindows chooseTimeView;
	private ArrayList<RoundDataInfo> list;
	/**
	 * Index of the row the open popup will edit; it is set by each click handler in getView before
	 * a popup is shown and read by every popup confirm action. It starts at -1, so it must be set
	 * before any confirm runs.
	 */
	private int selectItemIndex = -1;
	/**
	 * Tells the shared team popup which side of the selected row to fill: true for home, false for
	 * away.
	 */
	private boolean selectHome = false;

	private GridView gridView_selectteam_schedule_list;
	private Button button_selectteam_schedule_cancel;
	private Button button_selectteam_schedule_ok;
	private Button button_selectaddress_schedule_cancel;
	private Button button_selectaddress_schedule_ok;

	private EditText editText_selectaddress_schedule_content;

	private MyPopupWindows chooseTeamView;
	private MyPopupWindows chooseAddressView;

	private SelectScheduleTeamAdapter selectScheduleTeamAdapter;
	/**
	 * Shared loader singleton; it is the same instance every caller of getInstance gets.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options1;
	private DisplayImageOptions options2;
	/**
	 * Both listeners are instances of AnimateDisplayListener, whose record of shown URIs is
	 * static, so the two sides share it.
	 */
	private ImageLoadingListener animateFirstListener1 = new AnimateDisplayListener();
	private ImageLoadingListener animateFirstListener2 = new AnimateDisplayListener();

	private String activity_id;
	private Handler handler;
	/**
	 * Message.what code sent to the owner's Handler when a row is removed; arg1 then carries the
	 * removed index.
	 */
	private static final int REMOVE_MODEL = 101;

	/**
	 * Written by the delete dialog and overwritten in deleteGroup's response with the row's
	 * current index, which is the value deleteGroupResponseListener uses.
	 */
	private int delete_index;

	/**
	 * Reached only through the wrapper listener in deleteGroup, which sets delete_index first. On
	 * success the row is removed locally and the owner is told which index went; on a server-side
	 * failure a toast is shown and the list is left alone.
	 */
	Response.Listener<JSONObject> deleteGroupResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jo) {
			ResponseHelper rh = new ResponseHelper(jo);
			if (rh.isResponseOK()) {
				// delete_index is set from the row's current position just before this runs, and
				// is -1 when the row is no longer in the list.
				if (delete_index < 0) {
					return;
				}
				list.remove(delete_index);

				Message message = new Message();
				message.arg1 = delete_index;
				message.what = REMOVE_MODEL;
				handler.sendMessage(message);

				notifyDataSetChanged();
			} else {
				ErrorTipToast errorTipToast = new ErrorTipToast(context,
						R.string.tip_delete_error);
				errorTipToast.show();
			}
		}
	};

	/**
	 * Transport-level failures (no reply, timeouts and the like) for the delete request; the list
	 * is not changed.
	 */
	Response.ErrorListener deleteGroupErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			((BaseActivity) context).ShowError("", volleyError.getMessage());
		}
	};

	/**
	 * Participants offered in the team grid; the list object is never replaced, only cleared and
	 * refilled, so the grid adapter built on it in initChooseTeamPopView sees each update.
	 */
	private ArrayList<ParticipantsInfo> memberList = new ArrayList<ParticipantsInfo>();

	/**
	 * The list is edited in place (rows removed, fields set), so the caller's own list reflects
	 * every change. The popups are built here, before the first getView, because the row click
	 * handlers show them and fill their fields.
	 */
	public AddScheduleGroupAdapter(Activity activity, Context context,
			ArrayList<RoundDataInfo> list, String activity_id, Handler handler) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.activity = activity;
		this.activity_id = activity_id;
		this.handler = handler;

		// The two option sets are built the same way: a light grey placeholder while loading, for
		// an empty URI and on failure, with memory and disc caching.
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

		// The listeners and the label array used inside initChooseAgePopView are field
		// initialisers, which Java runs before this constructor body, so they are already set when
		// the pickers are wired.
		initChooseAgePopView();
		initChooseTeamPopView();
		initChooseAddressPopView();
		// Starts the asynchronous participant fetch; until it answers, memberList is empty and the
		// team grid shows nothing.
		getActivityParticipants();
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebinds every view and every click listener on each call, because a recycled row may have
	 * belonged to another position. Each listener captures this call's position, which is how the
	 * popups know which row to edit.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up only when a row is first inflated; the holder stored as the tag
		// serves recycled rows after that.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.scheduleaddgroup_list_item, parent, false);
			
			
			holder.relativeLayout_scheduleaddgroup_item_time = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_scheduleaddgroup_item_time);
			holder.textView_scheduleaddgroup_item_time = (TextView) convertView
					.findViewById(R.id.textView_scheduleaddgroup_item_time);
			holder.linearLayout_scheduleaddgroup_item_home = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_scheduleaddgroup_item_home);
			holder.linearLayout_scheduleaddgroup_item_away = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_scheduleaddgroup_item_away);
			holder.imageView_scheduleaddgroup_item_home = (CircleImageView) convertView
					.findViewById(R.id.imageView_scheduleaddgroup_item_home);
			holder.imageView_scheduleaddgroup_item_away = (CircleImageView) convertView
					.findViewById(R.id.imageView_scheduleaddgroup_item_away);
			holder.textView_scheduleaddgroup_item_homename = (TextView) convertView
					.findViewById(R.id.textView_scheduleaddgroup_item_homename);
			holder.textView_scheduleaddgroup_item_awayname = (TextView) convertView
					.findViewById(R.id.textView_scheduleaddgroup_item_awayname);
			holder.button_scheduleaddgroup_item_time = (Button) convertView
					.findViewById(R.id.button_scheduleaddgroup_item_time);
			holder.linearLayout_scheduleaddgroup_item_address = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_scheduleaddgroup_item_address);
			holder.textView_scheduleaddgroup_item_address = (TextView) convertView
					.findViewById(R.id.textView_scheduleaddgroup_item_address);
			holder.relativeLayout_scheduleaddgroup_item_delete = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_scheduleaddgroup_item_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An empty or null match time hides the time text rather than showing an empty label.
		if(TextUtils.isEmpty(list.get(position).getMatch_time())){
			holder.textView_scheduleaddgroup_item_time.setVisibility(View.GONE);
		}else{
			holder.textView_scheduleaddgroup_item_time.setVisibility(View.VISIBLE);
			holder.textView_scheduleaddgroup_item_time.setText(list.get(position)
					.getMatch_time());
		}
		// The time picker is one shared popup and is not reset per row, so it opens on whatever
		// day and time was last picked.
		holder.button_scheduleaddgroup_item_time
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						selectItemIndex = position;
						chooseTimeView.showAtLocation(holder.relativeLayout_scheduleaddgroup_item_time,
								Gravity.BOTTOM, 0, 0);
					}
				});
		

		// A row with no home GUID gets a fixed drawable and the add-prompt string; once a
		// participant is chosen, its logo and nickname are shown.
		if (TextUtils.isEmpty(list.get(position).getMatch_home_guid())) {
			imageLoader.displayImage("drawable://2130837604",
					holder.imageView_scheduleaddgroup_item_home, options1,
					animateFirstListener1);
			holder.textView_scheduleaddgroup_item_homename
					.setText(R.string.PhoneContactsActivity_imageButton_newsfriend_list_add);
		} else {
			imageLoader.displayImage(list.get(position)
					.getMatch_home_logo(), holder.imageView_scheduleaddgroup_item_home,
					options1, animateFirstListener1);
			holder.textView_scheduleaddgroup_item_homename
					.setText(list.get(position).getMatch_home_name());
		}
		// Marks the home side before opening the shared team popup; the grid's item click reads
		// selectHome to decide which fields to set.
		holder.linearLayout_scheduleaddgroup_item_home
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selectItemIndex = position;
						selectHome = true;
						chooseTeamView
								.showAtLocation(holder.relativeLayout_scheduleaddgroup_item_time,
										Gravity.BOTTOM, 0, 0);
					}
				});

		// The away side mirrors the home side, but uses the second option set and listener.
		if (TextUtils.isEmpty(list.get(position).getMatch_away_guid())) {
			imageLoader.displayImage("drawable://2130837604",
					holder.imageView_scheduleaddgroup_item_away, options2,
					animateFirstListener2);

			holder.textView_scheduleaddgroup_item_awayname
					.setText(R.string.PhoneContactsActivity_imageButton_newsfriend_list_add);
		} else {
			imageLoader.displayImage(list.get(position)
					.getMatch_away_logo(), holder.imageView_scheduleaddgroup_item_away,
					options2, animateFirstListener2);

			holder.textView_scheduleaddgroup_item_awayname
					.setText(list.get(position).getMatch_away_name());
		}

		// Same popup as the home side, with selectHome cleared so the pick goes to the away
		// fields.
		holder.linearLayout_scheduleaddgroup_item_away
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selectItemIndex = position;
						selectHome = false;
						chooseTeamView
								.showAtLocation(holder.relativeLayout_scheduleaddgroup_item_time,
										Gravity.BOTTOM, 0, 0);
					}
				});
		
		if(TextUtils.isEmpty(list.get(position).getMatch_address())){
			holder.textView_scheduleaddgroup_item_address.setText(R.string.click_to_address);
		}else{
			holder.textView_scheduleaddgroup_item_address.setText(list.get(position).getMatch_address());
		}
		

		// The address editor is shared by all rows, so it is pre-filled with this row's address,
		// or cleared, to keep text from another row out of it.
		holder.linearLayout_scheduleaddgroup_item_address
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selectItemIndex = position;
						if (TextUtils.isEmpty(list.get(position)
								.getMatch_address())) {
							editText_selectaddress_schedule_content.setText("");
						} else {
							editText_selectaddress_schedule_content
									.setText(list.get(position)
											.getMatch_address());
						}
						chooseAddressView
								.showAtLocation(holder.linearLayout_scheduleaddgroup_item_address,
										Gravity.BOTTOM, 0, 0);
					}
				});

		// A row without a match ID has not been stored on the server and is removed at once after
		// confirmation; a row with one is removed only after the server confirms the delete.
		holder.relativeLayout_scheduleaddgroup_item_delete
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if (TextUtils.isEmpty(list.get(position).getMatch_id())) {
							DialogHelper dh = new DialogHelper(context);
							dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
							dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The position captured when the row was bound is used here;
									// the list is redrawn first and the owner is then told the
									// removed index.
									list.remove(position);
									notifyDataSetChanged();

									Message message = new Message();
									message.arg1 = position;
									message.what = REMOVE_MODEL;
									handler.sendMessage(message);

									dialog.cancel();
								}
							});
							dh.show("确定删除赛事？");
						} else {
							DialogHelper dh = new DialogHelper(context);
							dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
							dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Set before the request; deleteGroup's response handler
									// replaces it with the row's current index.
									delete_index = position;
									deleteGroup(position);
									dialog.cancel();
								}
							});
							dh.show("确定删除赛事？");
						}
					}
				});

		return convertView;
	}

	/**
	 * Holds a reference to the row object rather than its index, because other rows may be removed
	 * while the request is in flight. The reply handler looks the row up again and gets -1 if it
	 * is gone, and the shared listener then skips the removal.
	 */
	private void deleteGroup(int i) {
		final RoundDataInfo item = list.get(i);
		HashMap<String, String> deleteMap = new HashMap<String, String>();

		deleteMap.put("actioncode", "activity_delete_match");
		deleteMap.put("user_guid", ((BaseActivity) context).getUserGUID());
		deleteMap.put("match_id", list.get(i).getMatch_id());
		// The token is built from this same timestamp and then combined with the user GUID, so the
		// timestamp and token sent always match each other.
		String timeStamp = TimeInfo.getTimeString();
		deleteMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		deleteMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString,
				((BaseActivity) context).getUserGUID()));

		((BaseActivity) context).mUtilVolley.onRequestPost(deleteMap, activity,
				URLString.URL_ACTIVITY, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						// Example: if row 2 is deleted here and row 0 is removed locally before
						// the reply, indexOf now gives 1, so the right row is removed.
						delete_index = list.indexOf(item);
						deleteGroupResponseListener.onResponse(jo);
					}
				},
				deleteGroupErrorListener);
	}

	/**
	 * Builds the address editor popup once; its confirm action writes the edited text into the row
	 * at selectItemIndex.
	 */
	private void initChooseAddressPopView() {
		final InputMethodManager inputMgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View pop_view = layoutInflater.inflate(
				R.layout.pop_select_schedule_address, null, false);

		button_selectaddress_schedule_cancel = (Button) pop_view
				.findViewById(R.id.button_selectaddress_schedule_cancel);
		button_selectaddress_schedule_ok = (Button) pop_view
				.findViewById(R.id.button_selectaddress_schedule_ok);
		editText_selectaddress_schedule_content = (EditText) pop_view
				.findViewById(R.id.editText_selectaddress_schedule_content);
	

		button_selectaddress_schedule_cancel
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Hide the keyboard while the editor is still attached to the popup window.
						inputMgr.hideSoftInputFromWindow(
								editText_selectaddress_schedule_content.getWindowToken(), 0);
						chooseAddressView.dismiss();
					}
				});

		button_selectaddress_schedule_ok
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// An empty text is stored as an empty string, which getView then shows as
						// the tap-to-add-address prompt.
						list.get(selectItemIndex)
								.setMatch_address(
										editText_selectaddress_schedule_content
												.getText().toString());
						inputMgr.hideSoftInputFromWindow(
								editText_selectaddress_schedule_content.getWindowToken(), 0);
						chooseAddressView.dismiss();
						notifyDataSetChanged();
					}
				});
		chooseAddressView = new MyPopupWindows(pop_view, activity);
		chooseAddressView.setBackgroundDrawable(new BitmapDrawable());
		chooseAddressView.setOutsideTouchable(true);
		// Resizes the popup's window when the soft keyboard opens, so the editor stays in view.
		chooseAddressView.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		chooseAddressView.setTouchable(true);
		chooseAddressView.setFocusable(true);
	}
	
	/**
	 * Builds the participant grid popup once; a choice is made by tapping a grid item, which also
	 * closes the popup.
	 */
	private void initChooseTeamPopView() {
		View choosePhotoPopView = layoutInflater.inflate(
				R.layout.pop_select_schedule_team, null, false);

		button_selectteam_schedule_cancel = (Button) choosePhotoPopView
				.findViewById(R.id.button_selectteam_schedule_cancel);
		button_selectteam_schedule_ok = (Button) choosePhotoPopView
				.findViewById(R.id.button_selectteam_schedule_ok);
		gridView_selectteam_schedule_list = (GridView) choosePhotoPopView
				.findViewById(R.id.gridView_selectteam_schedule_list);

		selectScheduleTeamAdapter = new SelectScheduleTeamAdapter(activity,
				memberList);
		gridView_selectteam_schedule_list.setAdapter(selectScheduleTeamAdapter);

		// The confirm button is hidden, so the item click below is the only way to pick a team;
		// cancel just closes the popup.
		button_selectteam_schedule_ok.setVisibility(View.GONE);

		button_selectteam_schedule_cancel
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						chooseTeamView.dismiss();
					}
				});

		button_selectteam_schedule_ok
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						chooseTeamView.dismiss();
					}
				});

		gridView_selectteam_schedule_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Copies the chosen participant's GUID, nickname and logo into the side
						// picked when the popup was opened; the position here indexes memberList,
						// not the schedule list.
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

		// The popup is created after its view is fully wired, and the listeners above reach it
		// only when clicked, by which time this field is set.
		chooseTeamView = new MyPopupWindows(choosePhotoPopView, activity);
		chooseTeamView.setBackgroundDrawable(new BitmapDrawable());
		chooseTeamView.setOutsideTouchable(true);
		chooseTeamView.setTouchable(true);
		chooseTeamView.setFocusable(true);

	}

	/**
	 * Builds the time popup: a seven-entry day picker kept centred on start_mDate, plus hour (0 to
	 * 23) and minute (0 to 59) pickers. Confirm formats start_mDate and stores it as the selected
	 * row's match time.
	 */
	private void initChooseAgePopView() {
		// Starts from the current day and time; hour and minute are copied into their own fields,
		// which are folded back into start_mDate whenever a picker changes.
		start_mDate = Calendar.getInstance();
		start_mHour = start_mDate.get(Calendar.HOUR_OF_DAY);
		start_mMinute = start_mDate.get(Calendar.MINUTE);
        
		View choosePhotoPopView = layoutInflater.inflate(
				R.layout.pop_select_schedule_time, null, false);

		button_select_schedule_cancel = (Button) choosePhotoPopView
				.findViewById(R.id.button_select_schedule_cancel);
		button_select_schedule_ok = (Button) choosePhotoPopView
				.findViewById(R.id.button_select_schedule_ok);

		start_mDateSpinner = (DateNumberPicker) choosePhotoPopView
				.findViewById(R.id.np_selecttime_starttime_date);
		// Keeps the picker's inner text field from taking focus, so the value can only be changed
		// by scrolling.
		start_mDateSpinner.setDescendantFocusability(DateNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Indices 0 to 6 match the seven day labels, with index 3 standing for the day in
		// start_mDate.
		start_mDateSpinner.setMinValue(0);
		start_mDateSpinner.setMaxValue(6);
		// Fills the labels and puts the picker on index 3 before the listener is attached, so this
		// setup does not fire it.
		start_updateDateControl();
		start_mDateSpinner.setOnValueChangedListener(start_mOnDateChangedListener);

		start_mHourSpinner = (DateNumberPicker) choosePhotoPopView
				.findViewById(R.id.np_selecttime_starttime_hour);
		start_mHourSpinner.setDescendantFocusability(DateNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		start_mHourSpinner.setMaxValue(23);
		start_mHourSpinner.setMinValue(0);
		start_mHourSpinner.setValue(start_mHour);
		start_mHourSpinner.setOnValueChangedListener(start_mOnHourChangedListener);

		start_mMinuteSpinner = (DateNumberPicker) choosePhotoPopView
				.findViewById(R.id.np_selecttime_starttime_minute);
		start_mMinuteSpinner.setDescendantFocusability(DateNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		start_mMinuteSpinner.setMaxValue(59);
		start_mMinuteSpinner.setMinValue(0);
		start_mMinuteSpinner.setValue(start_mMinute);
		start_mMinuteSpinner.setOnValueChangedListener(start_mOnMinuteChangedListener);

		chooseTimeView = new MyPopupWindows(choosePhotoPopView, activity);
		chooseTimeView.setBackgroundDrawable(new BitmapDrawable());
		chooseTimeView.setOutsideTouchable(true);
		chooseTimeView.setTouchable(true);
		chooseTimeView.setFocusable(true);

		button_select_schedule_cancel
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						chooseTimeView.dismiss();
					}
				});

		// Only the day, hour and minute chosen reach the text; example: hour 9 and minute 5 come
		// out as 09:05 after the date part, since HH and mm pad to two digits.
		button_select_schedule_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Date date = start_mDate.getTime();
				// Uses the device's default locale and time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				list.get(selectItemIndex).setMatch_time(sdf.format(date));
				chooseTimeView.dismiss();
				notifyDataSetChanged();
				
			}
		});
	}

	/**
	 * Labels for the day picker; the same array is refilled by every call to
	 * start_updateDateControl.
	 */
	private String[] start_mDateDisplayValues = new String[7];
	
	/**
	 * The picker always sits at the middle index between changes, so the difference is the number
	 * of days moved. Example: a scroll from 3 to 4 adds one day, and the labels are then rebuilt
	 * and the picker set back to 3.
	 */
	private NumberPicker.OnValueChangeListener start_mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {
		@SuppressWarnings("deprecation")
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			start_mDate.add(Calendar.DATE, newVal - oldVal);
			start_updateDateControl();
			start_onDateTimeChanged();
		}
	};

	/**
	 * Only start_mHour changes here; start_onDateTimeChanged then copies it into start_mDate.
	 */
	private NumberPicker.OnValueChangeListener start_mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			start_mHour = start_mHourSpinner.getValue();
			
			start_onDateTimeChanged();
		}
	};

	/**
	 * Same pattern as the hour picker, for start_mMinute.
	 */
	private NumberPicker.OnValueChangeListener start_mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			start_mMinute = start_mMinuteSpinner.getValue();
			start_onDateTimeChanged();
		}
	};

	// Shows seven days centred on the selected date; the selection stays at the middle entry
	@SuppressWarnings("deprecation")
	private void start_updateDateControl() {
		// A copy is used so that building the labels leaves start_mDate unchanged.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(start_mDate.getTimeInMillis());
		// The start is four days back and each pass adds one day before formatting, so the seven
		// labels run from three days before to three days after, with the selected day at index 3.
		cal.add(Calendar.DAY_OF_YEAR, -4);
		// The array is refilled in place, so the old labels are cleared first and the array is
		// installed again after it is rebuilt.
		start_mDateSpinner.setDisplayedValues(null);
		for (int i = 0; i < 7; ++i) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
			start_mDateDisplayValues[i] = (String) DateFormat.format(
					"MM.dd EEEE", cal);
			start_mDateDisplayValues[i] = start_mDateDisplayValues[i].replace(
					".", "月").replace(" ", "日 ").replace("星期", "周");
		}
		start_mDateSpinner.setDisplayedValues(start_mDateDisplayValues);
		start_mDateSpinner.setValue(3);
		start_mDateSpinner.invalidate();
	}

	/**
	 * Receives the picked date and time each time a picker changes; month comes from
	 * Calendar.MONTH, so it counts from 0.
	 */
	public interface start_OnDateTimeChangedListener {
		void start_onDateTimeChanged(Context context, int year, int month,
				int day, int hour, int minute);
	}

	public void start_setOnDateTimeChangedListener(
			start_OnDateTimeChangedListener callback) {
		start_mOnDateTimeChangedListener = callback;
	}

	/**
	 * The callback is run before start_mDate is updated, so it gets the new hour and minute from
	 * their fields together with the day already in start_mDate. The set then writes the hour and
	 * minute into start_mDate and leaves seconds and milliseconds as they were.
	 */
	private void start_onDateTimeChanged() {
		if (start_mOnDateTimeChangedListener != null) {
			start_mOnDateTimeChangedListener.start_onDateTimeChanged(activity,
					start_mDate.get(Calendar.YEAR),
					start_mDate.get(Calendar.MONTH),
					start_mDate.get(Calendar.DAY_OF_MONTH), start_mHour,
					start_mMinute);
		}
		start_mDate.set(start_mDate.get(Calendar.YEAR),
				start_mDate.get(Calendar.MONTH),
				start_mDate.get(Calendar.DAY_OF_MONTH), start_mHour,
				start_mMinute);

	}

	/**
	 * Called once from the constructor; its reply fills memberList for the team grid. The request
	 * is built the same way as in deleteGroup, but uses the activity rather than the context for
	 * the user GUID and the Volley helper.
	 */
	private void getActivityParticipants() {
		HashMap<String, String> memberListMap = new HashMap<String, String>();

		memberListMap.put("actioncode", "activity_members_list");
		memberListMap.put("user_guid", ((BaseActivity) activity).getUserGUID());

		memberListMap.put("activity_id", activity_id);

		String timeStamp = TimeInfo.getTimeString();
		memberListMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		memberListMap.put("token", MessageTokenEncode.getUserGuidToken(
				tokenString, ((BaseActivity) activity).getUserGUID()));

		((BaseActivity) activity).mUtilVolley.onRequestPost(memberListMap,
				activity, URLString.URL_ACTIVITY,
				getActivityParticipantsListener, errorListener);
	}

	/**
	 * Per-row view cache stored as the row's tag, so getView looks each child view up only once
	 * per inflated row.
	 */
	public class ViewHolder {
		public RelativeLayout relativeLayout_scheduleaddgroup_item_time;
		public TextView textView_scheduleaddgroup_item_time;
		public LinearLayout linearLayout_scheduleaddgroup_item_home;
		public LinearLayout linearLayout_scheduleaddgroup_item_away;
		public CircleImageView imageView_scheduleaddgroup_item_home;
		public CircleImageView imageView_scheduleaddgroup_item_away;
		public TextView textView_scheduleaddgroup_item_homename;
		public TextView textView_scheduleaddgroup_item_awayname;
		public Button button_scheduleaddgroup_item_time;
		public LinearLayout linearLayout_scheduleaddgroup_item_address;
		public TextView textView_scheduleaddgroup_item_address;
		public RelativeLayout relativeLayout_scheduleaddgroup_item_delete;

	}

	/**
	 * Fades in an image only the first time its URI finishes loading anywhere in the app process;
	 * later loads of the same URI appear at once.
	 */
	private static class AnimateDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so every instance and both sides of every row share one record of which URIs
		 * have been shown; the list is wrapped in a synchronized view.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Null bitmaps are ignored; a URI is recorded only after its first fade, so the
				// animation runs once per URI.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Success handler for the participant request; a reply not marked OK is shown through
	 * ShowError and leaves memberList unchanged.
	 */
	Response.Listener<JSONObject> getActivityParticipantsListener = new Response.Listener<JSONObject>() {
		public void onResponse(JSONObject jo) {
			ResponseHelper rh = new ResponseHelper(jo);
			if (rh.isResponseOK()) {
				memberList.clear();
				try {
					// Only the first element of the data array is read; its activity_type is
					// copied onto every participant, and its list supplies the id, logo, name and
					// city of each one.
					JSONObject jo1 = rh.getDataJsonArray().getJSONObject(0);
					String activity_type = jo1.getString("activity_type");
					JSONArray jsonArray = jo1.getJSONArray("list");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo2 = jsonArray.getJSONObject(i);
						ParticipantsInfo info = new ParticipantsInfo();
						info.setActivity_type(activity_type);
						info.setParticipants_guid(jo2.getString("id"));
						info.setParticipants_logo(jo2.getString("logo"));
						info.setParticipants_nickname(jo2.getString("name"));
						info.setParticipants_loaction(jo2
								.getString("city_name"));

						memberList.add(info);
					}
					selectScheduleTeamAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(),
						rh.getErrorMessage());
			}
		}
	};

	/**
	 * Transport-level failure of the participant request; memberList stays empty, and the team
	 * grid stays empty with it.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) activity).ShowError("", error.getMessage());
		}
	};

}
