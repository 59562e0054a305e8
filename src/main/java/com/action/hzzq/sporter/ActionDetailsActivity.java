/*
 * Shows the details of one sports activity. It posts a signed detail request for the activity id
 * from the launch Intent, fills the header from the JSON reply, and builds five tab fragments that
 * all receive the same Bundle of parsed fields. The request goes out once, on first window focus,
 * and again whenever a local UPDATE_ACTION_DETAILS broadcast arrives; after such a refresh the
 * Bundle is rebroadcast as UPDATE_ACTION_DETAILS_DATA. Bottom tab buttons and pager page changes
 * both go through seleterPager, which resets every tab's look before the caller highlights one. A
 * DISSOLUTION_ACTION broadcast closes the screen.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.adapter.ActionDetailsPagerAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.main.fragment.ActionPagerAddFragment;
import com.action.hzzq.main.fragment.ActionPagerAgendaFragment;
import com.action.hzzq.main.fragment.ActionPagerDataFragment;
import com.action.hzzq.main.fragment.ActionPagerHotFragment;
import com.action.hzzq.main.fragment.ActionPagerMemberFragment;
import com.action.hzzq.main.fragment.BaseFragment;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.sporter.view.LoadingGifDialogView;
import com.action.hzzq.sporter.view.NoScrollViewPager;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDetailsActivity extends BaseActivity implements View.OnClickListener{
    private Activity activity;
    private LocalBroadcastManager mLocalBroadcastManager;
    private CircleImageView imageView_actdet_userhead;
    private TextView textView_actdet_tite, textView_actdet_time,
            textView_actdet_page_data, textView_actdet_page_member,
            textView_actdet_page_agenda,
            textView_actdet_location,textView_actdet_page_hot;
    private ImageView imageView_actdet_page_data, imageView_actdet_page_member,
            imageView_actdet_page_agenda,imageView_actdet_page_hot,imageView_actdet_activity_type,
            imageView_actdet_background;
    private LinearLayout button_actdet_page_data, button_actdet_page_member,
            button_actdet_page_agenda,button_actdet_page_hot,button_actdet_page_add,
            linearLayout_actdet_layout;
    private NoScrollViewPager viewPager_actdet_pager;
    private ActionPagerDataFragment actionPagerDataFragment;
    private ActionPagerAddFragment actionPagerAddFragment;
    private ActionPagerHotFragment actionPagerHotFragment;
    private ActionPagerAgendaFragment actionPagerAgendaFragment;
    private ActionPagerMemberFragment actionPagerMemberFragment;
    private ActionDetailsPagerAdapter adapter;
    private LinearLayout linearLayout_hotevents_item_userhead_background;
    /**
     * Pager positions for the five tabs. They must match the order in which the response listener
     * adds fragments to fragmentLists (member, agenda, add, data, hot), or a tab button would open
     * the wrong page.
     */
    private static final int MAIN_DATA = 3;
    private static final int MAIN_MEMBER = 0;
    private static final int MAIN_AGENDA = 1;
    private static final int MAIN_ADD = 2;
    private static final int MAIN_HOT = 4;
    /**
     * Index of the page now shown. onCreate replaces it with the Intent's pager_arg (default 3,
     * the data page), and it is only applied once the fragments exist, in the response listener.
     */
    private int pagerArg = MAIN_ADD;
    /**
     * Backing list for the pager adapter. It stays empty until a detail response arrives, is
     * cleared on every UPDATE_ACTION_DETAILS broadcast, and is refilled with five new fragments on
     * each successful reply.
     */
    private ArrayList<BaseFragment> fragmentLists = new ArrayList<BaseFragment>();

	// ActionBar Menu
	private Menu menu;

    // Pager params
	private String activity_id;
	private String creator_guid;
	private String match_type;
	private String creator_nick_name;
	private String creator_logo;
	private String sport_name;
	private String activity_name;
	private String activity_logo;
	private String activity_is_need2check;
	private String activity_content;
	private String is_member;
	private String is_fav;
	private String is_modify;
	private String fav_num;
	private String activity_type;
	private String is_offical;
	private String statistics_url;
	private String activity_need_proof;
	private String need_idcard;
	private String need_insurance;
	private String need_studentid;
	private String need_other;
	private String activity_start_time;
	private String activity_deadline;
	private String activity_end_time;
	private String activity_city;
	private String activity_address;
	private String activity_max_num;
	private String min_age;
	private String max_age;

	private String activity_status;

	private boolean is_leader;

	/**
	 * One Bundle reused for every load. Each reply overwrites the same keys, and the same object
	 * is given as arguments to all five fragments, attached to the detail-message Intent and sent
	 * in the refresh broadcast.
	 */
	private Bundle bundle = new Bundle();

    public LoadingGifDialogView loadingGifDialog;
	/**
	 * Set to false on the first focus gain, so the initial request is sent only once even though
	 * window focus can change many times.
	 */
	private boolean fristInfo = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_details);
		activity = this;
		Intent intent = getIntent();
		if (intent != null) {
			// May be null if the caller put no activity_id extra; it is sent as-is in the request
			// map.
			activity_id = intent.getStringExtra("activity_id");
			pagerArg = intent.getIntExtra("pager_arg", MAIN_DATA);
		}
	    // Shows the up arrow; its android.R.id.home click is handled in onOptionsItemSelected by
	    // finishing.
	    getActionBar().setDisplayHomeAsUpEnabled(true);
		initView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.hzzq.UPDATE_ACTION_DETAILS");
        intentFilter.addAction("com.action.hzzq.DISSOLUTION_ACTION");
		mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(activity);
		// Registered here and unregistered in onDestroy, so the screen reacts to refresh and
		// dissolve broadcasts for its whole lifetime.
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}
//	一启动就获取数据
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && fristInfo) {
			fristInfo = false;
			// The loading popup is built here rather than in onCreate, and shown only after the
			// request has been queued.
			buildLoadingView();
			getActivityMessage();
			if (loadingGifDialog != null) {
				// Both response listeners dismiss this popup only if it is still non-null and
				// showing.
				loadingGifDialog.showAsActionBarDown();
			}
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
        if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
            loadingGifDialog.dismiss();
        }
        // Cleared after unregistering so a reply that arrives after destruction skips the dismiss
        // step, since both listeners null-check it.
        loadingGifDialog = null;
    }

    /**
     * Inflates the waiting layout and wraps it in a LoadingGifDialogView; each call replaces the
     * previous instance in loadingGifDialog.
     */
    private void buildLoadingView() {
		View view = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);

		loadingGifDialog = new LoadingGifDialogView(view, activity);
	}
    private void initView() {
        linearLayout_actdet_layout = (LinearLayout) findViewById(R.id.linearLayout_actdet_layout);
        // The whole details layout stays hidden until a reply has been parsed successfully; the
        // response listener makes it visible.
        linearLayout_actdet_layout.setVisibility(View.GONE);
        
        linearLayout_hotevents_item_userhead_background = (LinearLayout) findViewById(R.id.linearLayout_hotevents_item_userhead_background);

//		底部按钮
        button_actdet_page_add = (LinearLayout) findViewById(R.id.button_actdet_page_add);//加号
        button_actdet_page_data = (LinearLayout) findViewById(R.id.button_actdet_page_data);//数据
        button_actdet_page_agenda = (LinearLayout) findViewById(R.id.button_actdet_page_agenda);//日程安排
        button_actdet_page_hot = (LinearLayout) findViewById(R.id.button_actdet_page_hot);//热点信息
        button_actdet_page_member = (LinearLayout) findViewById(R.id.button_actdet_page_member);//团队

//底部按钮图标
        imageView_actdet_page_data = (ImageView) findViewById(R.id.imageView_actdet_page_data);
        imageView_actdet_page_member = (ImageView) findViewById(R.id.imageView_actdet_page_member);
        imageView_actdet_page_agenda = (ImageView) findViewById(R.id.imageView_actdet_page_agenda);
        imageView_actdet_page_hot = (ImageView) findViewById(R.id.imageView_actdet_page_hot);
        imageView_actdet_activity_type = (ImageView) findViewById(R.id.imageView_actdet_activity_type);

//        底部按钮文字
        textView_actdet_page_data = (TextView) findViewById(R.id.textView_actdet_page_data);
        textView_actdet_page_member = (TextView) findViewById(R.id.textView_actdet_page_member);
        textView_actdet_page_agenda = (TextView) findViewById(R.id.textView_actdet_page_agenda);
        textView_actdet_page_hot = (TextView) findViewById(R.id.textView_actdet_page_hot);

        textView_actdet_tite = (TextView) findViewById(R.id.textView_actdet_tite);
		textView_actdet_time = (TextView) findViewById(R.id.textView_actdet_time);
		textView_actdet_location = (TextView) findViewById(R.id.textView_actdet_location);
		imageView_actdet_userhead = (CircleImageView) findViewById(R.id.imageView_actdet_userhead);
		imageView_actdet_background = (ImageView) findViewById(R.id.imageView_actdet_background);
		viewPager_actdet_pager = (NoScrollViewPager) findViewById(R.id.viewPager_actdet_pager);
		// setNoScroll(true) is set before the adapter, and tab changes in this class come from
		// seleterPager calls driven by the bottom buttons and by the response listener.
		viewPager_actdet_pager.setNoScroll(true);
        // The adapter is given fragmentLists while it is still empty; later code changes that list
        // and calls notifyDataSetChanged instead of building a new adapter.
        adapter = new ActionDetailsPagerAdapter(
                getSupportFragmentManager(), fragmentLists);
        viewPager_actdet_pager.setAdapter(adapter);
        viewPager_actdet_pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch event unconsumed, so the pager's own touch
                // handling still runs.
                return false;
            }
        });
        viewPager_actdet_pager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int arg0) {
                        // setCurrentItem inside seleterPager also reaches this listener when the
                        // page changes, so seleterPager can run twice for one tap; each run only
                        // resets tab styles and sets the same page.
                        seleterPager(arg0);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                });

        button_actdet_page_add.setOnClickListener(this);
        button_actdet_page_data.setOnClickListener(this);
        button_actdet_page_agenda.setOnClickListener(this);
        button_actdet_page_hot.setOnClickListener(this);
        button_actdet_page_member.setOnClickListener(this);
        linearLayout_hotevents_item_userhead_background
                .setOnClickListener(this);
    }
    
	/**
	 * Resets all tab styles, records the new index, then switches the page with no animation. It
	 * does not highlight any tab, so every caller applies the selected look for its tab after this
	 * returns.
	 */
	private void seleterPager(int arg) {
        seleterIcon(arg);
        pagerArg = arg;
        viewPager_actdet_pager.setCurrentItem(arg, false);
    }
    
    private void seleterIcon(int arg) {

		// Puts every tab back to its unselected background, icon and text colour; the add tab gets
		// only a background because it has no icon or label here.
		button_actdet_page_add
        		.setBackgroundResource(R.drawable.competitionactivities_tab_add);
        button_actdet_page_data
                .setBackgroundResource(R.drawable.competitionactivities_tab02);
        button_actdet_page_agenda
                .setBackgroundResource(R.drawable.competitionactivities_tab01);
        button_actdet_page_hot
                .setBackgroundResource(R.drawable.competitionactivities_tab02);
        button_actdet_page_member
                .setBackgroundResource(R.drawable.competitionactivities_tab01);
        imageView_actdet_page_data
                .setImageResource(R.drawable.competitionactivities_tab_data01);
        imageView_actdet_page_agenda
                .setImageResource(R.drawable.competitionactivities_tab_schedule01);
        imageView_actdet_page_hot
                .setImageResource(R.drawable.competitionactivities_tab_discuss01);
        imageView_actdet_page_member
                .setImageResource(R.drawable.competitionactivities_tab_friends01);


        textView_actdet_page_data.setTextColor(activity.getResources()
                .getColor(R.color.act_text_colors));
        textView_actdet_page_agenda.setTextColor(activity.getResources()
                .getColor(R.color.act_text_colors));
        textView_actdet_page_hot.setTextColor(activity.getResources()
                .getColor(R.color.act_text_colors));
        textView_actdet_page_member.setTextColor(activity.getResources()
                .getColor(R.color.act_text_colors));
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.button_actdet_page_add:
            // Tapping the tab that is already showing does nothing, so its highlight is not reset.
            // Example: with pagerArg 3, tapping data is ignored, while tapping agenda resets all
            // tabs, moves to page 1 and highlights agenda.
            if (pagerArg != MAIN_ADD) {
                seleterPager(MAIN_ADD);
                // The add tab's selected look is just a different background; it has no icon or
                // text to recolour.
                button_actdet_page_add
                		.setBackgroundResource(R.drawable.competitionactivities_tab_cancel);
            }
			break;
        case R.id.button_actdet_page_agenda:
            if (pagerArg != MAIN_AGENDA) {
                seleterPager(MAIN_AGENDA);
                button_actdet_page_agenda
                        .setBackgroundResource(R.drawable.competitionactivities_tab03);
                imageView_actdet_page_agenda
                        .setImageResource(R.drawable.competitionactivities_tab_schedule02);
                textView_actdet_page_agenda.setTextColor(activity
                        .getResources().getColor(R.color.white));
            }
			break;
        case R.id.button_actdet_page_data:
            if (pagerArg != MAIN_DATA) {
                seleterPager(MAIN_DATA);
                button_actdet_page_data
                        .setBackgroundResource(R.drawable.competitionactivities_tab04);
                imageView_actdet_page_data
                        .setImageResource(R.drawable.competitionactivities_tab_data02);
                textView_actdet_page_data.setTextColor(activity.getResources()
                        .getColor(R.color.white));
            }
			break;
        case R.id.button_actdet_page_hot:
            if (pagerArg != MAIN_HOT) {
                seleterPager(MAIN_HOT);
                button_actdet_page_hot
                        .setBackgroundResource(R.drawable.competitionactivities_tab04);
                imageView_actdet_page_hot
                        .setImageResource(R.drawable.competitionactivities_tab_discuss02);
                textView_actdet_page_hot.setTextColor(activity.getResources()
                        .getColor(R.color.white));
            }
			break;
        case R.id.button_actdet_page_member:
            if (pagerArg != MAIN_MEMBER) {
                seleterPager(MAIN_MEMBER);
                button_actdet_page_member
                        .setBackgroundResource(R.drawable.competitionactivities_tab03);
                imageView_actdet_page_member
                        .setImageResource(R.drawable.competitionactivities_tab_friends02);
                textView_actdet_page_member.setTextColor(activity
                        .getResources().getColor(R.color.white));
            }
			break;
        case R.id.linearLayout_hotevents_item_userhead_background:
            // Falls through to the default branch, which only breaks, so no other tab logic runs.
            goToFriendsMessageActivity();
        default:
            break;
		}
	}

    private void goToFriendsMessageActivity() {
        // A non-empty user GUID is treated as logged in; otherwise a dialog offers the login
        // screen instead of opening the creator's profile.
        if (!TextUtils.isEmpty(((BaseActivity)activity).getUserGUID())) {
    		Intent intent = new Intent(activity, FriendsMessageActivity.class);
    		// creator_guid is only set once a detail reply has been parsed.
    		intent.putExtra("userId", creator_guid);
    		startActivity(intent);
        } else {
        	DialogHelper dh = new DialogHelper(activity);
        	dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
			dh.setPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(
							activity,
							LoginActivity.class);
					startActivity(intent);
					// The dialog is cancelled after the login screen is started; this screen stays
					// open behind it.
					dialog.cancel();
				}
			});
			dh.show(activity.getResources().getString(R.string.dialog_login_text));
        }
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.action.hzzq.UPDATE_ACTION_DETAILS")) {
                // Empties the pager before refetching, so the old fragments are gone while the new
                // request is pending.
                fragmentLists.clear();
                adapter.notifyDataSetChanged();
                
                // Tells the response listener to rebroadcast the fresh Bundle once the reload
                // succeeds. It is set only here, so the first load never broadcasts.
                putBundle = true;
                getActivityMessage();
            }
            if (intent.getAction().equals("com.action.hzzq.DISSOLUTION_ACTION")) {
                // Closes the screen; onDestroy then unregisters this receiver.
                finish();
            }
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_activity_edit, menu);
        // The entry to the detail-message screen is hidden until a reply has filled the Bundle;
        // the response listener shows it again.
        menu.findItem(R.id.action_myhomepage_setting).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Close this screen
           finish();
        } else if (id == R.id.action_myhomepage_setting) {
            // Open the activity detail message screen.
            Intent myIntent = new Intent(this.mActivity, ActionDetialMessageActivity.class);
            // Passes the current Bundle, which holds whatever the last successful reply put in it,
            // and is empty if none has arrived yet.
            myIntent.putExtras(bundle);
            startActivity(myIntent);
        } else {
            // Other menu item
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Builds the POST for the activity_detail action. The token is derived in two steps, first
     * from the timestamp and then combined with the user GUID, and the same timestamp goes in the
     * map so both values belong to one request. The reply goes to the two listeners below.
     */
    private void getActivityMessage() {
		HashMap<String, String> activityMap = new HashMap<String, String>();
		activityMap.put("actioncode", "activity_detail");
		activityMap.put("user_guid", getUserGUID());
		activityMap.put("activity_id", activity_id);

		String timeStamp = TimeInfo.getTimeString();
		activityMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		activityMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));

		mUtilVolley.onRequestPost(activityMap, activity, URLString.URL_ACTIVITY,
				activityMessageResponseListener, activityMessageErrorListener);
	}
	/**
	 * Parses the first element of the reply's data array into the fields, updates the header,
	 * fills the Bundle, rebuilds the five fragments and selects pagerArg. Any missing key makes
	 * getString throw a JSONException; the rest of the block is then skipped and the layout stays
	 * hidden, but the loading popup is still dismissed because that step follows the try.
	 */
	Response.Listener<JSONObject> activityMessageResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				try {
					JSONObject jo = rh.getDataJsonArray().getJSONObject(0);
					activity_id = jo.getString("activity_id");
					match_type = jo.getString("match_type");
					creator_guid = jo.getString("creator_guid");
					creator_nick_name = jo.getString("creator_nick_name");
					creator_logo = jo.getString("creator_logo");
					activity_name = jo.getString("activity_name");
					sport_name = jo.getString("sport_name");
					activity_logo = jo.getString("activity_logo");
					activity_is_need2check = jo.getString("activity_is_need2check");
					activity_content = jo.getString("activity_content");
					activity_type = jo.getString("activity_type");
					is_member = jo.getString("is_member");
					is_fav = jo.getString("is_fav");
					is_modify = jo.getString("is_modify");
					fav_num = jo.getString("fav_num");
					is_offical = jo.getString("is_offical");
					statistics_url = jo.getString("statistics_url");
					activity_need_proof = jo.getString("activity_need_proof");

					need_idcard = jo.getString("need_idcard");
					need_insurance = jo.getString("need_insurance");
					need_studentid = jo.getString("need_studentid");
					need_other = jo.getString("need_other");
					activity_start_time = jo.getString("activity_start_time");
					activity_deadline = jo.getString("activity_deadline");
					activity_end_time = jo.getString("activity_end_time");
					activity_city = jo.getString("activity_city");
					activity_address = jo.getString("activity_address");
					activity_max_num = jo.getString("activity_max_num");

					min_age = jo.getString("min_age");
					max_age = jo.getString("max_age");

					activity_status = jo.getString("activity_status");

					// True only when the creator's GUID equals the logged-in user's GUID; it
					// travels to the fragments through the Bundle.
					is_leader = creator_guid.equals(getUserGUID());

					textView_actdet_tite.setText(activity_name);
					textView_actdet_time.setText(activity_start_time);
					textView_actdet_location.setText(activity_address);
					
					ImageLoader.getInstance().displayImage(activity_logo, imageView_actdet_background);
					ImageLoader.getInstance().displayImage(creator_logo, imageView_actdet_userhead);
					
					// Picks the type badge from the sport name. Any name not in this chain leaves
					// the image view as it was.
					if(sport_name.equals("足球")){
						imageView_actdet_activity_type.setImageResource(R.drawable.type_football_ongoing);
					}else if(sport_name.equals("羽毛球")){
						imageView_actdet_activity_type.setImageResource(R.drawable.type_badminton_ongoing);
					}else if(sport_name.equals("跑步")){
						imageView_actdet_activity_type.setImageResource(R.drawable.type_run_ongoing);
					}else if(sport_name.equals("骑行")){
						imageView_actdet_activity_type.setImageResource(R.drawable.type_riding_ongoing);
					}
					else if(sport_name.equals("篮球")){
						imageView_actdet_activity_type.setImageResource(R.drawable.type_basketball_ongoing);
					}
					else if(sport_name.equals("健身")){
						imageView_actdet_activity_type.setImageResource(R.drawable.type_bodybuilding_ongoing);
					}

					// Every key is written on each load, so a refresh fully replaces the previous
					// values in this shared Bundle.
					bundle.putString("activity_status", activity_status);
					bundle.putBoolean("is_leader", is_leader);
					bundle.putString("activity_id", activity_id);
					bundle.putString("match_type", match_type);
					bundle.putString("creator_guid", creator_guid);
					bundle.putString("creator_nick_name", creator_nick_name);
					bundle.putString("creator_logo", creator_logo);
					bundle.putString("activity_name", activity_name);
					bundle.putString("sport_name", sport_name);
					bundle.putString("activity_logo", activity_logo);
					bundle.putString("activity_is_need2check", activity_is_need2check);
					bundle.putString("activity_content", activity_content);
					bundle.putString("is_member", is_member);
					bundle.putString("is_fav", is_fav);
					bundle.putString("is_modify", is_modify);
					bundle.putString("fav_num", fav_num);
					bundle.putString("activity_type", activity_type);
					bundle.putString("is_offical", is_offical);
					bundle.putString("statistics_url", statistics_url);
					bundle.putString("activity_need_proof", activity_need_proof);
					bundle.putString("need_idcard", need_idcard);
					bundle.putString("need_insurance", need_insurance);
					bundle.putString("need_studentid", need_studentid);
					bundle.putString("need_other", need_other);
					bundle.putString("activity_start_time", activity_start_time);
					bundle.putString("activity_deadline", activity_deadline);
					bundle.putString("activity_end_time", activity_end_time);
					bundle.putString("activity_city", activity_city);
					bundle.putString("activity_address", activity_address);
					bundle.putString("activity_max_num", activity_max_num);
					bundle.putString("min_age", min_age);
					bundle.putString("max_age", max_age);
					

//					初始化会刷新的
					actionPagerMemberFragment = new ActionPagerMemberFragment();
					actionPagerAgendaFragment = new ActionPagerAgendaFragment();
					actionPagerAddFragment = new ActionPagerAddFragment();
					actionPagerDataFragment = new ActionPagerDataFragment();
					actionPagerHotFragment = new ActionPagerHotFragment();
					// All five fragments share the same Bundle instance as their arguments.
					actionPagerHotFragment.setArguments(bundle);
					actionPagerAddFragment.setArguments(bundle);
					actionPagerMemberFragment.setArguments(bundle);
					actionPagerAgendaFragment.setArguments(bundle);
					actionPagerDataFragment.setArguments(bundle);
					
					// The add order fixes the page indexes: member 0, agenda 1, add 2, data 3, hot
					// 4, matching the MAIN_ constants.
					fragmentLists.clear();
					fragmentLists.add(actionPagerMemberFragment);
					fragmentLists.add(actionPagerAgendaFragment);
					fragmentLists.add(actionPagerAddFragment);
					fragmentLists.add(actionPagerDataFragment);
					fragmentLists.add(actionPagerHotFragment);
					adapter.notifyDataSetChanged();
					
					// Applied only now because before this call the pager had no pages for the
					// index to point at.
					seleterPager(pagerArg);
					

			        // Gives the tab of the page now shown its selected look after seleterPager has
			        // reset every tab; onClick applies that look once pagerArg no longer matches.
			        View[] tabButtons = { button_actdet_page_member, button_actdet_page_agenda,
			                button_actdet_page_add, button_actdet_page_data, button_actdet_page_hot };
			        int shownPager = viewPager_actdet_pager.getCurrentItem();
			        pagerArg = -1;
			        onClick(tabButtons[shownPager]);
			        
			        linearLayout_actdet_layout.setVisibility(View.VISIBLE);
			        
			        // Shows the menu entry hidden in onCreateOptionsMenu, now that the Bundle it
			        // passes on has data.
			        menu.findItem(R.id.action_myhomepage_setting).setVisible(true);
			        
			        // Only a reload started by the UPDATE_ACTION_DETAILS receiver reaches this
			        // branch. The flag is cleared first, so one refresh sends one broadcast.
			        if (putBundle) {
						putBundle = false;

						Intent intent = new Intent();  
				        intent.setAction("com.action.hzzq.UPDATE_ACTION_DETAILS_DATA");  
				        intent.putExtras(bundle);  
				        mLocalBroadcastManager.sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mActivity.ShowError("", e.getMessage());
				}
			} else {
				// A reply that is not OK only reports the server's error code and message; the
				// layout and fragments are left as they were.
				mActivity.ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}};

    /**
     * Defaults to false, and is set only by the refresh receiver and cleared by the response
     * listener.
     */
    private boolean putBundle;
	/**
	 * On a network or Volley failure, hides the popup and shows the error message with an empty
	 * code; nothing else on the screen changes.
	 */
	Response.ErrorListener activityMessageErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
			mActivity.ShowError("", error.getMessage());
		}
	};

}
