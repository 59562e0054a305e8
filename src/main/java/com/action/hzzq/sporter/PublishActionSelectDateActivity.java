/*
 * Lets the user pick three date-times (start, closing and end), each in a collapsible section that
 * holds a seven-day date wheel plus hour and minute wheels. Each section keeps a Calendar for the
 * day and separate hour and minute ints. The pickers' change listeners merge these into the
 * Calendar and rewrite that section's summary text view as "yyyy-MM-dd HH:mm". Initial values come
 * from the launching intent. The OK menu item returns the three summary texts, so those text views
 * are the real output and must stay current even while hidden.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.util.DateNumberPicker;
import com.action.hzzq.util.Tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PublishActionSelectDateActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Result code passed to setResult when the user confirms. The launching screen must match on
	 * this value, 9, rather than on RESULT_OK.
	 */
	private final static int RETRUE_SELECT_TIME = 9;
	private RelativeLayout relativeLayout_selecttime_starttime, relativeLayout_selecttime_endtime, relativeLayout_selecttime_closingtime;
	private LinearLayout linearLayout_selecttime_starttime, linearLayout_selecttime_endtime, linearLayout_selecttime_closingtime;
	private ImageView imageView_selecttime_starttime, imageView_selecttime_closingtime, imageView_selecttime_endtime;
	private TextView textView_selecttime_starttime_date, textView_selecttime_closingtime_date, textView_selecttime_endtime_date;

	private ActionBar ab;
	private Activity activity;
	//starttime日期控制
	private DateNumberPicker start_mDateSpinner, start_mHourSpinner, start_mMinuteSpinner;
	/**
	 * Holds the chosen start day. Its hour and minute are only brought in line with start_mHour
	 * and start_mMinute when start_onDateTimeChanged or initDateItemView runs, so between those
	 * calls the ints, not the Calendar, are authoritative for the time.
	 */
	private Calendar start_mDate;
	/**
	 * One label per date-wheel slot, matching the wheel's range 0..6. Slot 3 is always
	 * start_mDate's own day and slots 0..2 and 4..6 are the three days before and after it.
	 */
	private String[] start_mDateDisplayValues = new String[7];
	/**
	 * The hour (0..23) and minute (0..59) currently shown on the start wheels, kept apart from
	 * start_mDate until they are merged.
	 */
	private int start_mHour, start_mMinute;
	private start_OnDateTimeChangedListener start_mOnDateTimeChangedListener;
	//endtime日期控制
	private DateNumberPicker end_mDateSpinner, end_mHourSpinner, end_mMinuteSpinner;
	private Calendar end_mDate;
	private String[] end_mDateDisplayValues = new String[7];
	private int end_mHour, end_mMinute;
	private end_OnDateTimeChangedListener end_mOnDateTimeChangedListener;
	//closingtime日期控制
	private DateNumberPicker closing_mDateSpinner, closing_mHourSpinner, closing_mMinuteSpinner;
	private Calendar closing_mDate;
	private String[] closing_mDateDisplayValues = new String[7];
	private int closing_mHour, closing_mMinute;
	private closing_OnDateTimeChangedListener closing_mOnDateTimeChangedListener;
	
	/**
	 * These are overwritten in onCreate by getStringExtra, which yields null when an extra is
	 * absent. initDateView therefore tests them with TextUtils.isEmpty, which treats null and ""
	 * alike.
	 */
	private String startTime = "", endTime = "", closeTime = "";
	/**
	 * Expanded state of each section. The start values must agree with the visibilities set in
	 * initView, where only the start pickers are shown; otherwise onClick would toggle a section
	 * into the state it already has.
	 */
	private boolean startDateItem = true, closingDateItem = false, endDateItem = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_action_selectdate);
		activity = this;
		Intent intent = getIntent();
		// Each extra is expected to be in "yyyy-MM-dd HH:mm" form, the same form this screen hands
		// back, so a value returned earlier can be passed in again to restore the pickers.
		if(intent != null){
			startTime = intent.getStringExtra("start");
			endTime = intent.getStringExtra("end");
			closeTime = intent.getStringExtra("closing");
		}
		ab = this.getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		// Must run after setContentView, because initView and initDateView look up views from this
		// layout.
		initView();
	}
	
	private void initView(){
		linearLayout_selecttime_starttime = (LinearLayout)findViewById(R.id.linearLayout_selecttime_starttime);
		linearLayout_selecttime_endtime = (LinearLayout)findViewById(R.id.linearLayout_selecttime_endtime);
		linearLayout_selecttime_closingtime = (LinearLayout)findViewById(R.id.linearLayout_selecttime_closingtime);
		imageView_selecttime_starttime = (ImageView)findViewById(R.id.imageView_selecttime_starttime);
		imageView_selecttime_closingtime = (ImageView)findViewById(R.id.imageView_selecttime_closingtime);
		imageView_selecttime_endtime = (ImageView)findViewById(R.id.imageView_selecttime_endtime);
		
		relativeLayout_selecttime_starttime = (RelativeLayout)findViewById(R.id.relativeLayout_selecttime_starttime);
		relativeLayout_selecttime_closingtime = (RelativeLayout)findViewById(R.id.relativeLayout_selecttime_closingtime);
		relativeLayout_selecttime_endtime = (RelativeLayout)findViewById(R.id.relativeLayout_selecttime_endtime);
		textView_selecttime_starttime_date = (TextView)findViewById(R.id.textView_selecttime_starttime_date);
		textView_selecttime_closingtime_date = (TextView)findViewById(R.id.textView_selecttime_closingtime_date);
		textView_selecttime_endtime_date = (TextView)findViewById(R.id.textView_selecttime_endtime_date);
		
		// Opening state: start expanded with its summary hidden, closing and end collapsed with
		// their summaries shown. This has to match the startDateItem, closingDateItem and
		// endDateItem defaults.
		linearLayout_selecttime_starttime.setVisibility(View.VISIBLE);
		linearLayout_selecttime_endtime.setVisibility(View.GONE);
		linearLayout_selecttime_closingtime.setVisibility(View.GONE);
		textView_selecttime_starttime_date.setVisibility(View.GONE);
		textView_selecttime_closingtime_date.setVisibility(View.VISIBLE);
		textView_selecttime_endtime_date.setVisibility(View.VISIBLE);
		imageView_selecttime_starttime.setImageResource(R.drawable.launchactivity_choosetime_dropdown_off);
		imageView_selecttime_closingtime.setImageResource(R.drawable.launchactivity_choosetime_dropdown);
		imageView_selecttime_endtime.setImageResource(R.drawable.launchactivity_choosetime_dropdown);
		
		// Both the row and its arrow icon go to onClick. There the row can only expand a section,
		// while the icon toggles it open or closed.
		relativeLayout_selecttime_starttime.setOnClickListener(this);
		relativeLayout_selecttime_closingtime.setOnClickListener(this);
		relativeLayout_selecttime_endtime.setOnClickListener(this);
		imageView_selecttime_starttime.setOnClickListener(this);
		imageView_selecttime_closingtime.setOnClickListener(this);
		imageView_selecttime_endtime.setOnClickListener(this);
		
		// Called last because initDateView writes into the summary text views found above and also
		// builds the Calendars that initDateItemView later reads.
		initDateView();
	}

	/**
	 * Clicking a collapsed row expands it, and clicking an expanded row does nothing. Clicking the
	 * arrow flips the state. The state flag is updated before initDateItemView runs, so the flag
	 * and the visible state stay in step. Sections are independent, so several can be open at
	 * once.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_selecttime_starttime:
			if(!startDateItem){
				startDateItem = true;
				initDateItemView(true, 1);
			}
			break;
		case R.id.imageView_selecttime_starttime:
			if(startDateItem){
				startDateItem = false;
				initDateItemView(false, 1);
			}else{
				startDateItem = true;
				initDateItemView(true, 1);
			}
			break;
		case R.id.relativeLayout_selecttime_closingtime:
			if(!closingDateItem){
				closingDateItem = true;
				initDateItemView(true, 2);
			}
			break;
		case R.id.imageView_selecttime_closingtime:
			if(closingDateItem){
				closingDateItem = false;
				initDateItemView(false, 2);
			}else{
				closingDateItem = true;
				initDateItemView(true, 2);
			}
			break;
		case R.id.relativeLayout_selecttime_endtime:
			if(!endDateItem){
				endDateItem = true;
				initDateItemView(true, 3);
			}
			break;
		case R.id.imageView_selecttime_endtime:
			if(endDateItem){
				endDateItem = false;
				initDateItemView(false, 3);
			}else{
				endDateItem = true;
				initDateItemView(true, 3);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Expands (flag true) or collapses (flag false) one section. Position 1 is start, 2 is closing
	 * and 3 is end, which is not the order the fields are declared in. Expanding sets the row to
	 * 160 and collapsing to 45, both passed through tool.dip2px. Each change swaps the arrow icon
	 * and the visibility of the pickers and the summary. Any other position value changes nothing.
	 */
	private void initDateItemView(Boolean flag, int position){
		Tool tool = new Tool(activity);
		if(flag){
			if(position == 1){
				relativeLayout_selecttime_starttime.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, tool.dip2px(160.0f)));
				imageView_selecttime_starttime.setImageResource(R.drawable.launchactivity_choosetime_dropdown_off);
				linearLayout_selecttime_starttime.setVisibility(View.VISIBLE);
				textView_selecttime_starttime_date.setVisibility(View.GONE);
				
				// Even though the summary is about to be hidden, it is refreshed from the Calendar
				// merged with the current hour and minute. This keeps the text the OK item reads
				// in line with the wheels. Seconds are left as they were in the Calendar; the
				// format drops them.
				start_mDate.set(start_mDate.get(Calendar.YEAR), start_mDate.get(Calendar.MONTH),
						start_mDate.get(Calendar.DAY_OF_MONTH), start_mHour, start_mMinute);
				Date date = start_mDate.getTime();				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				textView_selecttime_starttime_date.setText(sdf.format(date));
			}else if(position == 2){
				relativeLayout_selecttime_closingtime.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, tool.dip2px(160.0f)));
				imageView_selecttime_closingtime.setImageResource(R.drawable.launchactivity_choosetime_dropdown_off);
				linearLayout_selecttime_closingtime.setVisibility(View.VISIBLE);
				textView_selecttime_closingtime_date.setVisibility(View.GONE);
				
				closing_mDate.set(closing_mDate.get(Calendar.YEAR), closing_mDate.get(Calendar.MONTH),
						closing_mDate.get(Calendar.DAY_OF_MONTH), closing_mHour, closing_mMinute);
				Date date = closing_mDate.getTime();				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				textView_selecttime_closingtime_date.setText(sdf.format(date));
			}else if(position == 3){
				relativeLayout_selecttime_endtime.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, tool.dip2px(160.0f)));
				imageView_selecttime_endtime.setImageResource(R.drawable.launchactivity_choosetime_dropdown_off);
				linearLayout_selecttime_endtime.setVisibility(View.VISIBLE);
				textView_selecttime_endtime_date.setVisibility(View.GONE);
				
				end_mDate.set(end_mDate.get(Calendar.YEAR), end_mDate.get(Calendar.MONTH),
						end_mDate.get(Calendar.DAY_OF_MONTH), end_mHour, end_mMinute);
				Date date = end_mDate.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				textView_selecttime_endtime_date.setText(sdf.format(date));
			}
		}else{
			// Collapsing only changes the layout. The summary already holds the latest value,
			// because every wheel change rewrites it through the *_onDateTimeChanged methods.
			if(position == 1){
				relativeLayout_selecttime_starttime.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, tool.dip2px(45.0f)));
				imageView_selecttime_starttime.setImageResource(R.drawable.launchactivity_choosetime_dropdown);
				linearLayout_selecttime_starttime.setVisibility(View.GONE);
				textView_selecttime_starttime_date.setVisibility(View.VISIBLE);
			}else if(position == 2){
				relativeLayout_selecttime_closingtime.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, tool.dip2px(45.0f)));
				imageView_selecttime_closingtime.setImageResource(R.drawable.launchactivity_choosetime_dropdown);
				linearLayout_selecttime_closingtime.setVisibility(View.GONE);
				textView_selecttime_closingtime_date.setVisibility(View.VISIBLE);
			}else if(position == 3){
				relativeLayout_selecttime_endtime.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, tool.dip2px(45.0f)));
				imageView_selecttime_endtime.setImageResource(R.drawable.launchactivity_choosetime_dropdown);
				linearLayout_selecttime_endtime.setVisibility(View.GONE);
				textView_selecttime_endtime_date.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Seeds all three Calendars and their hour and minute ints with the current time, then
	 * overrides each one from its intent extra if present. The wheels are built only after that,
	 * because the *_updateDateControl methods label the date wheel around the Calendar's day and
	 * the hour and minute wheels take the ints as their starting values.
	 */
	private void initDateView(){
		start_mDate = Calendar.getInstance();
		end_mDate = Calendar.getInstance();
		closing_mDate = Calendar.getInstance();
		start_mHour = start_mDate.get(Calendar.HOUR_OF_DAY);
		start_mMinute = start_mDate.get(Calendar.MINUTE);
		end_mHour = end_mDate.get(Calendar.HOUR_OF_DAY);
		end_mMinute = end_mDate.get(Calendar.MINUTE);
		closing_mHour = closing_mDate.get(Calendar.HOUR_OF_DAY);
		closing_mMinute = closing_mDate.get(Calendar.MINUTE);
		
		// Only the start section fills its summary from the current time when no extra is given.
		// For an empty end or closing extra, that summary keeps its layout text until its section
		// is expanded or one of its wheels moves.
		if(!TextUtils.isEmpty(startTime)){
			try{
				SimpleDateFormat spd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date d = spd.parse(startTime);
				start_mDate.setTime(d);
				start_mHour = start_mDate.get(Calendar.HOUR_OF_DAY);
				start_mMinute = start_mDate.get(Calendar.MINUTE);
				textView_selecttime_starttime_date.setText(startTime);
			}catch(ParseException e){
				e.printStackTrace();
			}
		}else{
			start_mDate.set(start_mDate.get(Calendar.YEAR), start_mDate.get(Calendar.MONTH),
					start_mDate.get(Calendar.DAY_OF_MONTH), start_mHour, start_mMinute);
			Date date = start_mDate.getTime();				
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			textView_selecttime_starttime_date.setText(sdf.format(date));
		}
		
		// Same restore as for start. A parsed value moves the Calendar and the hour and minute
		// ints, and the raw extra string is shown unchanged as the summary.
		if(!TextUtils.isEmpty(endTime)){
			try{
				SimpleDateFormat spd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date d = spd.parse(endTime);
				end_mDate.setTime(d);
				end_mHour = end_mDate.get(Calendar.HOUR_OF_DAY);
				end_mMinute = end_mDate.get(Calendar.MINUTE);
				textView_selecttime_endtime_date.setText(endTime);
			}catch(ParseException e){
				e.printStackTrace();
			}
		}
		
		if(!TextUtils.isEmpty(closeTime)){
			try{
				SimpleDateFormat spd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date d = spd.parse(closeTime);
				closing_mDate.setTime(d);
				closing_mHour = closing_mDate.get(Calendar.HOUR_OF_DAY);
				closing_mMinute = closing_mDate.get(Calendar.MINUTE);
				textView_selecttime_closingtime_date.setText(closeTime);
			}catch(ParseException e){
				e.printStackTrace();
			}
		}
		
		//活动开始时间初始化
		start_mDateSpinner = (DateNumberPicker) findViewById(R.id.np_selecttime_starttime_date);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so the
		// wheel is only scrolled and not typed into.
		start_mDateSpinner.setDescendantFocusability(DateNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		start_mDateSpinner.setMinValue(0);
		// Seven slots, 0..6, matching the seven labels built by start_updateDateControl. That
		// method must run after the range is set, because it parks the wheel on slot 3.
		start_mDateSpinner.setMaxValue(6);
		start_updateDateControl();
		// The listener is attached after start_updateDateControl has set the initial value, so the
		// setup does not trigger a day shift.
		start_mDateSpinner.setOnValueChangedListener(start_mOnDateChangedListener);
		start_mHourSpinner = (DateNumberPicker) findViewById(R.id.np_selecttime_starttime_hour);
		start_mHourSpinner.setDescendantFocusability(DateNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Max is set before min, and then the value. The value must lie in 0..23, which
		// Calendar.HOUR_OF_DAY guarantees.
		start_mHourSpinner.setMaxValue(23);
		start_mHourSpinner.setMinValue(0);
		start_mHourSpinner.setValue(start_mHour);
		start_mHourSpinner.setOnValueChangedListener(start_mOnHourChangedListener);
		start_mMinuteSpinner = (DateNumberPicker) findViewById(R.id.np_selecttime_starttime_minute);
		start_mMinuteSpinner.setDescendantFocusability(DateNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		start_mMinuteSpinner.setMaxValue(59);
		start_mMinuteSpinner.setMinValue(0);
		start_mMinuteSpinner.setValue(start_mMinute);
		start_mMinuteSpinner.setOnValueChangedListener(start_mOnMinuteChangedListener);
		//活动开始时间配置结束
		
		//活动结束时间初始化
		end_mDateSpinner = (DateNumberPicker) findViewById(R.id.np_selecttime_endtime_date);
		end_mDateSpinner.setDescendantFocusability(DateNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		end_mDateSpinner.setMinValue(0);
		end_mDateSpinner.setMaxValue(6);
		end_updateDateControl();
		end_mDateSpinner.setOnValueChangedListener(end_mOnDateChangedListener);
		end_mHourSpinner = (DateNumberPicker) findViewById(R.id.np_selecttime_endtime_hour);
		end_mHourSpinner.setDescendantFocusability(DateNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		end_mHourSpinner.setMaxValue(23);
		end_mHourSpinner.setMinValue(0);
		end_mHourSpinner.setValue(end_mHour);
		end_mHourSpinner.setOnValueChangedListener(end_mOnHourChangedListener);
		end_mMinuteSpinner = (DateNumberPicker) findViewById(R.id.np_selecttime_endtime_minute);
		end_mMinuteSpinner.setDescendantFocusability(DateNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		end_mMinuteSpinner.setMaxValue(59);
		end_mMinuteSpinner.setMinValue(0);
		end_mMinuteSpinner.setValue(end_mMinute);
		end_mMinuteSpinner.setOnValueChangedListener(end_mOnMinuteChangedListener);
		//活动结束时间配置结束
		
		//活动Closing时间初始化
		closing_mDateSpinner = (DateNumberPicker) findViewById(R.id.np_selecttime_closingtime_date);
		closing_mDateSpinner.setDescendantFocusability(DateNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		closing_mDateSpinner.setMinValue(0);
		closing_mDateSpinner.setMaxValue(6);
		closing_updateDateControl();
		closing_mDateSpinner.setOnValueChangedListener(closing_mOnDateChangedListener);
		closing_mHourSpinner = (DateNumberPicker) findViewById(R.id.np_selecttime_closingtime_hour);
		closing_mHourSpinner.setDescendantFocusability(DateNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		closing_mHourSpinner.setMaxValue(23);
		closing_mHourSpinner.setMinValue(0);
		closing_mHourSpinner.setValue(closing_mHour);
		closing_mHourSpinner.setOnValueChangedListener(closing_mOnHourChangedListener);
		closing_mMinuteSpinner = (DateNumberPicker) findViewById(R.id.np_selecttime_closingtime_minute);
		closing_mMinuteSpinner.setDescendantFocusability(DateNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		closing_mMinuteSpinner.setMaxValue(59);
		closing_mMinuteSpinner.setMinValue(0);
		closing_mMinuteSpinner.setValue(closing_mMinute);
		closing_mMinuteSpinner.setOnValueChangedListener(closing_mOnMinuteChangedListener);
		//closing时间配置结束
	}
	
	/**
	 * Because the wheel is always parked on slot 3, newVal - oldVal is the day offset of the
	 * chosen label. For example, moving from 3 to 5 adds 2 days. The labels are then rebuilt
	 * around the new day and the wheel returns to slot 3, so the next move is again measured from
	 * the middle.
	 */
	private NumberPicker.OnValueChangeListener start_mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {  
		@Override
		public void onValueChange(NumberPicker picker, int oldVal,  
				int newVal) {  
			// Calendar.add rolls month and year over as needed, so the seven-label window can
			// cross month ends freely.
			start_mDate.add(Calendar.DATE, newVal - oldVal);  
			start_updateDateControl();  
			start_onDateTimeChanged();  
		}  
	};
	
	private NumberPicker.OnValueChangeListener start_mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {  
		@Override
		public void onValueChange(NumberPicker picker,  
				int oldVal, int newVal) {  
			// Only the int is updated here. start_onDateTimeChanged then folds it into start_mDate
			// and refreshes the summary.
			start_mHour = start_mHourSpinner.getValue();  
			start_onDateTimeChanged();  
		}  
	};
	
	private NumberPicker.OnValueChangeListener start_mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {  
		@Override
		public void onValueChange(NumberPicker picker,  
				int oldVal, int newVal) {  
			start_mMinute = start_mMinuteSpinner.getValue();  
			start_onDateTimeChanged();  
		}  
	};
	
	/**
	 * End-section twin of start_mOnDateChangedListener: shift end_mDate by the slot offset from 3,
	 * relabel and recentre the wheel, then refresh the end summary.
	 */
	private NumberPicker.OnValueChangeListener end_mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {  
		@Override
		public void onValueChange(NumberPicker picker, int oldVal,  
				int newVal) {  
			end_mDate.add(Calendar.DATE, newVal - oldVal);  
			end_updateDateControl();  
			end_onDateTimeChanged();  
		}  
	};
	
	/**
	 * Updates end_mHour from the wheel, then merges it into end_mDate and the end summary.
	 */
	private NumberPicker.OnValueChangeListener end_mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {  
		@Override
		public void onValueChange(NumberPicker picker,  
				int oldVal, int newVal) {  
			end_mHour = end_mHourSpinner.getValue();  
			end_onDateTimeChanged();  
		}  
	};
	
	private NumberPicker.OnValueChangeListener end_mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {  
		@Override
		public void onValueChange(NumberPicker picker,  
				int oldVal, int newVal) {  
			end_mMinute = end_mMinuteSpinner.getValue();  
			end_onDateTimeChanged();  
		}  
	};
	
	/**
	 * Closing-section twin of the day listener: the offset from slot 3 moves closing_mDate by that
	 * many days before relabelling.
	 */
	private NumberPicker.OnValueChangeListener closing_mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {  
		@Override
		public void onValueChange(NumberPicker picker, int oldVal,  
				int newVal) {  
			closing_mDate.add(Calendar.DATE, newVal - oldVal);  
			closing_updateDateControl();  
			closing_onDateTimeChanged();  
		}  
	};
	
	/**
	 * Updates closing_mHour and closing_mMinute through the matching wheel, then refreshes the
	 * closing summary.
	 */
	private NumberPicker.OnValueChangeListener closing_mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {  
		@Override
		public void onValueChange(NumberPicker picker,  
				int oldVal, int newVal) {  
			closing_mHour = closing_mHourSpinner.getValue();  
			closing_onDateTimeChanged();  
		}  
	};
	
	private NumberPicker.OnValueChangeListener closing_mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {  
		@Override
		public void onValueChange(NumberPicker picker,  
				int oldVal, int newVal) {  
			closing_mMinute = closing_mMinuteSpinner.getValue();  
			closing_onDateTimeChanged();  
		}  
	};
	
	/**
	 * Rebuilds the seven start date labels around start_mDate's day and parks the wheel on slot 3,
	 * which is that day. The working Calendar is a copy, so start_mDate itself is not moved.
	 */
	private void start_updateDateControl(){
		Calendar cal = Calendar.getInstance();  
		cal.setTimeInMillis(start_mDate.getTimeInMillis());  
		// Starting four days back and adding one day before each label gives the days -3..+3, so
		// label 3 is the selected day.
		cal.add(Calendar.DAY_OF_YEAR, -4);  
		start_mDateSpinner.setDisplayedValues(null);  
		for (int i = 0; i < 7; ++i) {  
			cal.add(Calendar.DAY_OF_YEAR, 1);  
			start_mDateDisplayValues[i] = (String) DateFormat.format("MM.dd EEEE", cal); 
			// The two replace calls turn "MM.dd EEEE" into month月day日 plus the weekday, so "MM.dd
			// 星期X" becomes "MM月dd日 周X". The weekday swap only takes effect when the locale yields
			// 星期 names.
			start_mDateDisplayValues[i] = start_mDateDisplayValues[i].replace(".", "月").replace(" ", "日 ").replace("星期","周");
		}  
		start_mDateSpinner.setDisplayedValues(start_mDateDisplayValues);  
		// Recentring here is what keeps newVal - oldVal in the day listener equal to a day offset
		// from the selected day.
		start_mDateSpinner.setValue(3);  
		start_mDateSpinner.invalidate();
	}
	
	/**
	 * Same seven-label window as start_updateDateControl, built around end_mDate for the end
	 * wheel.
	 */
	private void end_updateDateControl(){
		Calendar cal = Calendar.getInstance();  
		cal.setTimeInMillis(end_mDate.getTimeInMillis());  
		cal.add(Calendar.DAY_OF_YEAR, -4);  
		end_mDateSpinner.setDisplayedValues(null);  
		for (int i = 0; i < 7; ++i) {  
			cal.add(Calendar.DAY_OF_YEAR, 1);  
			end_mDateDisplayValues[i] = (String) DateFormat.format("MM.dd EEEE", cal); 
			end_mDateDisplayValues[i] = end_mDateDisplayValues[i].replace(".", "月").replace(" ", "日 ").replace("星期","周");
		}  
		end_mDateSpinner.setDisplayedValues(end_mDateDisplayValues);  
		end_mDateSpinner.setValue(3);  
		end_mDateSpinner.invalidate();
	}
	
	/**
	 * Same seven-label window as start_updateDateControl, built around closing_mDate for the
	 * closing wheel.
	 */
	private void closing_updateDateControl(){
		Calendar cal = Calendar.getInstance();  
		cal.setTimeInMillis(closing_mDate.getTimeInMillis());  
		cal.add(Calendar.DAY_OF_YEAR, -4);  
		closing_mDateSpinner.setDisplayedValues(null);  
		for (int i = 0; i < 7; ++i) {  
			cal.add(Calendar.DAY_OF_YEAR, 1);  
			closing_mDateDisplayValues[i] = (String) DateFormat.format("MM.dd EEEE", cal); 
			closing_mDateDisplayValues[i] = closing_mDateDisplayValues[i].replace(".", "月").replace(" ", "日 ").replace("星期","周");
		}  
		closing_mDateSpinner.setDisplayedValues(closing_mDateDisplayValues);  
		closing_mDateSpinner.setValue(3);  
		closing_mDateSpinner.invalidate();
	}
	
	/**
	 * Callback for start changes. The month argument comes straight from Calendar.MONTH, so it is
	 * zero-based (0..11), while day, hour and minute are as displayed.
	 */
	public interface start_OnDateTimeChangedListener{
		void start_onDateTimeChanged(Context context, int year, int month, int dayOfMonth,
				int hourOfDay, int minute);
	}
	
	/**
	 * Stores a single callback. A later call replaces the earlier one, and null turns notification
	 * off.
	 */
	public void start_setOnDateTimeChangedListener(start_OnDateTimeChangedListener callback){
		start_mOnDateTimeChangedListener = callback;  
	}
	
	/**
	 * Runs after any start wheel change. It notifies the callback first, then writes start_mHour
	 * and start_mMinute into start_mDate and reformats the summary.
	 */
	private void start_onDateTimeChanged() {  
		// The callback is given the ints directly, so it sees the new time even though the
		// Calendar has not yet been updated at this point.
		if (start_mOnDateTimeChangedListener != null) {  
			start_mOnDateTimeChangedListener.start_onDateTimeChanged(this, start_mDate.get(Calendar.YEAR), start_mDate  
					.get(Calendar.MONTH), start_mDate.get(Calendar.DAY_OF_MONTH), start_mHour,  
					start_mMinute);  
		}
		// Only the fields passed here are set. Seconds and milliseconds keep whatever the Calendar
		// held, which the minute-level summary hides.
		start_mDate.set(start_mDate.get(Calendar.YEAR), start_mDate.get(Calendar.MONTH),
				start_mDate.get(Calendar.DAY_OF_MONTH), start_mHour, start_mMinute);
		Date date = start_mDate.getTime();				
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		textView_selecttime_starttime_date.setText(sdf.format(date));
	}
	
	/**
	 * End-section callback, with the same zero-based month as start_OnDateTimeChangedListener.
	 */
	public interface end_OnDateTimeChangedListener{
		void end_onDateTimeChanged(Context context, int year, int month, int dayOfMonth,
				int hourOfDay, int minute);
	}
	
	/**
	 * Stores the single end callback. Passing null disables it.
	 */
	public void end_setOnDateTimeChangedListener(end_OnDateTimeChangedListener callback){
		end_mOnDateTimeChangedListener = callback;  
	}
	
	/**
	 * Notifies the end callback, then merges end_mHour and end_mMinute into end_mDate and rewrites
	 * the end summary.
	 */
	private void end_onDateTimeChanged() {  
		if (end_mOnDateTimeChangedListener != null) {  
			end_mOnDateTimeChangedListener.end_onDateTimeChanged(this, end_mDate.get(Calendar.YEAR), end_mDate  
					.get(Calendar.MONTH), end_mDate.get(Calendar.DAY_OF_MONTH), end_mHour,  
					end_mMinute);  
		}
		end_mDate.set(end_mDate.get(Calendar.YEAR), end_mDate.get(Calendar.MONTH),
				end_mDate.get(Calendar.DAY_OF_MONTH), end_mHour, end_mMinute);
		Date date = end_mDate.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		textView_selecttime_endtime_date.setText(sdf.format(date));
	}
	
	/**
	 * Closing-section callback, with the same zero-based month as the other two.
	 */
	public interface closing_OnDateTimeChangedListener{
		void closing_onDateTimeChanged(Context context, int year, int month, int dayOfMonth,
				int hourOfDay, int minute);
	}
	
	/**
	 * Stores the single closing callback. Passing null disables it.
	 */
	public void closing_setOnDateTimeChangedListener(closing_OnDateTimeChangedListener callback){
		closing_mOnDateTimeChangedListener = callback;  
	}
	
	/**
	 * Notifies the closing callback, then merges closing_mHour and closing_mMinute into
	 * closing_mDate and rewrites the closing summary.
	 */
	private void closing_onDateTimeChanged() {  
		if (closing_mOnDateTimeChangedListener != null) {  
			closing_mOnDateTimeChangedListener.closing_onDateTimeChanged(this, closing_mDate.get(Calendar.YEAR), closing_mDate  
					.get(Calendar.MONTH), closing_mDate.get(Calendar.DAY_OF_MONTH), closing_mHour,  
					closing_mMinute);  
		}
		closing_mDate.set(closing_mDate.get(Calendar.YEAR), closing_mDate.get(Calendar.MONTH),
				closing_mDate.get(Calendar.DAY_OF_MONTH), closing_mHour, closing_mMinute);
		Date date = closing_mDate.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		textView_selecttime_closingtime_date.setText(sdf.format(date));
	}
	
	/**
	 * Inflates the menu that supplies the action_invite_ok item handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {  
		getMenuInflater().inflate(R.menu.menu_invite_list_ok, menu);  
		return super.onCreateOptionsMenu(menu);  
	}
	
	/**
	 * Up navigation closes the screen without setting a result. Only the OK item returns the
	 * chosen times.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// keyboardForces comes from BaseActivity and is called before finish.
			this.keyboardForces();
			this.finish();
			return true;
		case R.id.action_invite_ok:
			// The summaries are read rather than the Calendars. A section whose summary was never
			// filled returns its layout text as is.
			String start = textView_selecttime_starttime_date.getText().toString();
			String end = textView_selecttime_endtime_date.getText().toString();
			String closing = textView_selecttime_closingtime_date.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("start", start);
			intent.putExtra("end", end);
			intent.putExtra("closing", closing);
			// Returns the texts under the same keys onCreate reads, so the caller can pass them
			// back in to reopen the screen with these values.
			setResult(RETRUE_SELECT_TIME, intent);
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
