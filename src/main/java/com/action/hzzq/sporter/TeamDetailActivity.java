/*
 * Shows the detail screen for one sports team. It reads the team id from the launching intent and
 * posts a signed team_detail request, then fills the header, the member avatar grid and the
 * member-only rows from the first object of the response data. The join, dissolve and leave
 * actions send requests built the same way, each with its own pair of success and error listeners.
 * The detail listeners report through mHandler, which hides the GIF loading view and shows the
 * main layout only on success. is_members and is_creator, set from each detail response, decide
 * which rows appear and are passed to every screen opened from here. Local broadcasts link it to
 * other screens: an update broadcast triggers a refetch, and a successful join, dissolve or leave
 * sends its own broadcast.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.adapter.ShowTeamMemberAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.TeamListInfo;
import com.action.hzzq.model.TeamdetialMenberInfo;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.sporter.view.LoadingGifDialogView;
import com.action.hzzq.sporter.view.NoScrollGridView;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组详情.
 *
 */
public class TeamDetailActivity extends BaseActivity implements View.OnClickListener {
    //定义常量
    protected static final int GET_MESSAGE_ERROR = 0;
    /**
     * Used as Message.what values that the detail listeners send to mHandler; of the two, only the
     * success value makes the main layout visible.
     */
    protected static final int GET_MESSAGE_SUCCESS = 1;
    //------------------------------//
    private LinearLayout linearLayout_teamdetial_new_pk, linearLayout_teamdetial_new_message_board, linearLayout_teamdetial_new_schedule;
    private LinearLayout linearLayout_teamdetial_new_teamember_background, linearLayout_teamdetial_new_teamember_background2, linearLayout_teamdetial_new_exitteam;
    private LinearLayout linearLayout_teamdetial_new_teamdetial, linearLayout_teamdetial_new_mainView, linearLayout_teamdetial_join_team;
    private CircleImageView imageView_teamdetial_new_teamlogo;
    /**
     * The member count view receives the count with 人 appended, and the exit view's text switches
     * to the dissolve label when the current user is the creator.
     */
    private TextView textView_teamdetial_new_type_name, textview_teamdetial_new_teamname, textView_teamdetial_new_location, textview_teamdetial_new_member_number, textView_teamdetial_new_exitteam;
    private NoScrollGridView girdview_teamdetial_new_membershow;
    private ImageView imageView_teamdetial_new_sporter_type;
    private View view_teamdetial_join_team_line;
    //----------------------//
    private String teamId;
    /**
     * Set from each detail response; it is compared against the six known sport names to pick the
     * type icon.
     */
    private String sport_name;
    /**
     * Passed to the grid adapter in initAction. The detail listener clears and refills this list
     * in place and then notifies the adapter, so the grid follows each refetch.
     */
    private ArrayList<TeamdetialMenberInfo> teamMemberList = new ArrayList<TeamdetialMenberInfo>();//存储小组成员信息
    private ShowTeamMemberAdapter teamdetialMenberAdapter;//小组成员的GirdView适配器
    /**
     * Before the detail response arrives, only its team id has been set in onCreate. The jump
     * methods read its other fields, so they pass whatever the last response stored.
     */
    private TeamListInfo teamListInfo = new TeamListInfo();
    /**
     * Both flags start false and each detail response overwrites them by comparing the server
     * strings to "1"; the join listener also sets is_members to true. They pick the exit action
     * and travel as the is_member and is_leader extras.
     */
    private boolean is_members = false;
    private boolean is_creator = false;
    /**
     * Shared by onWindowFocusChanged and mHandler, and whichever runs first clears it. If the
     * detail handler runs before the window first gains focus, the GIF loading view is never
     * built.
     */
    private boolean fristInfo = true;//第一次加载页面
    //-----------------------------//
    private LoadingGifDialogView loadingGifDialog;
    /**
     * Registers the receiver for the update action in onCreate and unregisters it in onDestroy; it
     * also sends the team-list and delete-team broadcasts.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Shown only while a join application is in flight; both join listeners dismiss it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Assigned in onCreate before initLoadingView and before the broadcast manager is fetched,
     * since both go through it.
     */
    private Activity activity;

    //构建loadingView
    private void buildLoadingView() {
        // Inflated without a parent and handed whole to the GIF view; this runs only from the
        // first focus change, so onCreate never sees a built loadingGifDialog.
        View view = activity.getLayoutInflater().inflate(
                R.layout.pop_waitting_for, null, false);
        loadingGifDialog = new LoadingGifDialogView(view, activity);
    }
	
    /*
     * 当整个页面加载完成后加载progressDialog(non-Javadoc)
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only the first time the window gains focus, so the loading view is built and shown
        // at most once per activity instance. Later focus changes, such as returning from a dialog, skip
        // it.
        if (hasFocus && fristInfo) {
            fristInfo = false;
            buildLoadingView();
            if (loadingGifDialog != null) {
                // Anchored below the action bar. mHandler dismisses it once the detail request
                // finishes, whether it succeeded or failed.
                loadingGifDialog.showAsActionBarDown();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. activity is assigned before anything uses it, and initView runs
        // before getTeamDetail, so the response listener finds its views and adapter ready.
        super.onCreate(savedInstanceState);
        //设置该 Activity 使用 活动_new_小组详情 为布局
        setContentView(R.layout.activity_new_teamdetial);
        //获得包含 数据 的intent对象
        Intent intent = getIntent();
        if (intent != null) {
            teamId = intent.getStringExtra("team_id");
            // teamListInfo gets the same id, because applyJoinTeam and goToPk read the team id
            // from there rather than from teamId.
            teamListInfo.setTeam_id(teamId);
        }
        //使APP图标左侧"<"符号可用
        getActionBar().setDisplayHomeAsUpEnabled(true);
        //将当前Activity赋给activity
        activity = TeamDetailActivity.this;
        //创建一个IntentFilter对象
        IntentFilter mIntentFilter = new IntentFilter();
        //为这个IntentFilter对象添加广播接收的Action字符串
        mIntentFilter.addAction("com.action.hzzq.UPDATE_TEAM_MESSAGE");
        //获得活动当前Activity的LocalBroadcastManager
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        //使LocalBroadcastManager对象注册广播接收器，
        mLocalBroadcastManager.registerReceiver(mReceiver, mIntentFilter);
        //初始化所有控件
        initView();
        //初始化进度框状态
        initLoadingView();
        //获得小组详情页所需的信息
        getTeamDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        // The inherited keyboardForces runs before the base pause step.
        keyboardForces();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each popup is dismissed before its reference is dropped, so no shown window outlives the
        // activity. The GIF view needs the null check because it exists only after the first focus
        // change.
        if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
            loadingGifDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingGifDialog = null;
        loadingDialog = null;

        // Pairs with the registration in onCreate; after this, update broadcasts no longer trigger
        // getTeamDetail.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);

    }

    //广播接收器
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is in the registered filter. Each delivery refetches the whole
            // detail, which clears and rebuilds the member list and re-applies the header.
            if (intent.getAction().equals("com.action.hzzq.UPDATE_TEAM_MESSAGE")) {
                //获得小组详情页所需的信息
                getTeamDetail();
            }

        }

    };

    //初始化进度框状态
    private void initLoadingView() {
        View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        // Built in onCreate, unlike the GIF view, so applyJoinTeam can show it at any point after
        // creation.
        loadingDialog = new LoadingDialog(view, activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and finishes this screen.
        // Every other item is handed to the base class, and its result is returned.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    //所有控件TAG的初始化
    private void initView() {
        // Every view used by the listeners and handler is looked up here. initAction, called at
        // the end, relies on all of them being found.
        view_teamdetial_join_team_line = findViewById(R.id.view_teamdetial_join_team_line);

        linearLayout_teamdetial_new_pk = (LinearLayout) findViewById(R.id.linearLayout_teamdetial_new_pk);
        linearLayout_teamdetial_new_message_board = (LinearLayout) findViewById(R.id.linearLayout_teamdetial_new_message_board);
        linearLayout_teamdetial_new_schedule = (LinearLayout) findViewById(R.id.linearLayout_teamdetial_new_schedule);
        linearLayout_teamdetial_new_teamember_background = (LinearLayout) findViewById(R.id.linearLayout_teamdetial_new_teamember_background);
        linearLayout_teamdetial_new_mainView = (LinearLayout) findViewById(R.id.linearLayout_teamdetial_new_mainView);
        linearLayout_teamdetial_new_exitteam = (LinearLayout) findViewById(R.id.linearLayout_teamdetial_new_exitteam);
        linearLayout_teamdetial_join_team = (LinearLayout) findViewById(R.id.linearLayout_teamdetial_join_team);

        linearLayout_teamdetial_new_teamdetial = (LinearLayout) findViewById(R.id.linearLayout_teamdetial_new_teamdetial);
        linearLayout_teamdetial_new_teamember_background2 = (LinearLayout) findViewById(R.id.linearLayout_teamdetial_new_teamember_background2);
        textview_teamdetial_new_teamname = (TextView) findViewById(R.id.textview_teamdetial_new_teamname);
        textView_teamdetial_new_type_name = (TextView) findViewById(R.id.textView_teamdetial_new_type_name);
        textView_teamdetial_new_location = (TextView) findViewById(R.id.textView_teamdetial_new_location);
        textview_teamdetial_new_member_number = (TextView) findViewById(R.id.textview_teamdetial_new_member_number);
        textView_teamdetial_new_exitteam = (TextView) findViewById(R.id.textView_teamdetial_new_exitteam);
        girdview_teamdetial_new_membershow = (NoScrollGridView) findViewById(R.id.girdview_teamdetial_new_membershow);
        imageView_teamdetial_new_teamlogo = (CircleImageView) findViewById(R.id.imageView_teamdetial_new_teamlogo);
        imageView_teamdetial_new_sporter_type = (ImageView) findViewById(R.id.imageView_teamdetial_new_sporter_type);

        //为控件设置监听，等
        initAction();

    }

    //为控件设置监听，等
    private void initAction() {
        //使linearLayout_teamdetial_new_mainView布局不可见
        linearLayout_teamdetial_new_mainView.setVisibility(View.INVISIBLE);
        //初始化并为小组成员的头像列表设置适配器
        teamdetialMenberAdapter = new ShowTeamMemberAdapter(mActivity, teamMemberList);
        // The main layout was just made invisible, and mHandler reveals it after a successful
        // detail response. Until then the grid shows the empty member list.
        girdview_teamdetial_new_membershow.setAdapter(teamdetialMenberAdapter);
        //为控件设置监听
        linearLayout_teamdetial_new_pk.setOnClickListener(this);
        // All eight clickable rows share this activity's onClick, which dispatches on the view id.
        linearLayout_teamdetial_new_message_board.setOnClickListener(this);
        linearLayout_teamdetial_new_schedule.setOnClickListener(this);
        linearLayout_teamdetial_new_teamember_background.setOnClickListener(this);
        linearLayout_teamdetial_new_exitteam.setOnClickListener(this);
        linearLayout_teamdetial_join_team.setOnClickListener(this);
        linearLayout_teamdetial_new_teamdetial.setOnClickListener(this);
        linearLayout_teamdetial_new_teamember_background2.setOnClickListener(this);
    }

    //获得小组详情页所需的信息
    private void getTeamDetail() {
        // Every request in this class builds its map in the same way: an action code, the user
        // GUID, the team id, a timestamp and a token.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("actioncode", "team_detail");
        map.put("user_guid", getUserGUID());
        map.put("team_id", teamId);
        // 获取时间戳
        String timeStamp = TimeInfo.getTimeString();
        // The token is derived from this same timestamp and then combined with the GUID, so both
        // values must match what goes into this map.
        map.put("timestamp", timeStamp);
        //用时间戳生成Token
        String tokenString = MessageTokenEncode
                .getTimeStampToken(timeStamp);
        //用时间戳Token和用户ID生成最终Token,并将其放到Map中
        map.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
        //volleyRequest发送RequestString请求
        mActivity.mUtilVolley.onRequestPost(map, mActivity, URLString.URL_TEAM,
                getTeamDetailResponseListener, getTeamDetailErrorListener);
    }

    //申请加入小组方法
    private void applyJoinTeam() {
        // Centered over the PK row as its anchor; it stays up until one of the two join listeners
        // dismisses it.
        loadingDialog.showAtLocation(linearLayout_teamdetial_new_pk, Gravity.CENTER,
                0, 0);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("actioncode", "team_member_application");
        map.put("user_guid", getUserGUID());
        // Takes the id from teamListInfo, which onCreate filled from the same intent extra as
        // teamId.
        map.put("team_id", teamListInfo.getTeam_id());
        String timeStamp = TimeInfo.getTimeString();
        map.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode
                .getTimeStampToken(timeStamp);
        map.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
        mActivity.mUtilVolley.onRequestPost(map, mActivity, URLString.URL_TEAM, applyJoinTeamResponseListener, applyJoinTeamErrorListener);
    }

    //界面反应事件处理器，接收返回的值，判断是否申请入组成功弹出响应提示
    Response.Listener<JSONObject> applyJoinTeamResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            //根据输入响应进行提示框提示
            ResponseHelper rh = new ResponseHelper(response);
            //若响应成功
            if (rh.isResponseOK()) {
                // apply_return is read from the first object of the data array. "1" means the user
                // joined at once, "2" means the application awaits review, and any other value
                // shows nothing. A missing field or first object throws JSONException, which is
                // only logged.
                try {
                    //取出返回的申请结果码
                    String apply_return = rh.getDataJsonArray()
                            .getJSONObject(0).getString("apply_return");
                    //若申请码为1
                    if (apply_return.equals("1")) {
                        //直接通过申请加入小组
                        //加载响应提示Toast
                        SuccessTipToast successTipToast = new SuccessTipToast(
                                activity, getResources().getString(R.string.tip_the_through));
                        //显示提示Toast
                        successTipToast.show();

                        //由于申请加入小组成功，使退出小组或解散小组的LinearLayout可见
                        linearLayout_teamdetial_new_exitteam
                                .setVisibility(View.VISIBLE);
                        //使申请框不可见
                        linearLayout_teamdetial_join_team
                                .setVisibility(View.GONE);
                        // Shows the exit row and hides the join row and its divider, as the detail
                        // listener does for members, so the screen updates without a refetch.
                        view_teamdetial_join_team_line.setVisibility(View.GONE);
                        //将是否加入方面变为1，以便跳转小组详情页时有所不同
                        teamListInfo.setIs_members("1");
                        // is_creator is left untouched, so the exit row keeps the leave text and
                        // action. The UPDATE_TEAM_LIST broadcast below is not the action this
                        // screen listens for, so it does not refetch here.
                        is_members = true;
                        //创建Intent对象
                        Intent intent = new Intent();
                        //设置intent发出一个广播
                        intent.setAction("com.action.hzzq.UPDATE_TEAM_LIST");
                        //使mLocalBroadcastManager发出intent广播
                        mLocalBroadcastManager.sendBroadcast(intent);
                    }
                    //返回申请码为2 则为等待审核状态
                    else if (apply_return.equals("2")) {

                        // Pending review shows only a toast; the member state and the visible rows
                        // stay as they were.
                        SuccessTipToast successTipToast = new SuccessTipToast(
                                activity, getResources().getString(
                                R.string.tip_the_reviewing));
                        successTipToast.show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Server-reported failure: the error code and message go to the inherited
                // ShowError.
                ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }

            // Reached after each branch above, including a caught JSONException, so a server reply
            // always closes the join dialog.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        }
    };
    //申请加入小组错误监听器
    Response.ErrorListener applyJoinTeamErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A Volley failure has no server code, so an empty code is passed along with Volley's
            // message.
            ShowError("", error.getMessage());

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };

    //解散小组方法
    private void dissolveTeam() {
        // Sent only from the dissolve dialog's confirm button. No loading dialog is shown while
        // this request runs.
        HashMap<String, String> dissolveMap = new HashMap<String, String>();
        dissolveMap.put("actioncode", "team_delete");
        dissolveMap.put("user_guid", getUserGUID());
        dissolveMap.put("team_id", teamId);
        String timeStamp = TimeInfo.getTimeString();
        dissolveMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode
                .getTimeStampToken(timeStamp);
        dissolveMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
        mUtilVolley.onRequestPost(dissolveMap, mActivity, URLString.URL_TEAM, dissolveTeamResponseListener, dissolveTeamErrorListener);
    }

    //界面反应事件处理器，接收返回的值，判断是否解散成功弹出响应提示
    Response.Listener<JSONObject> dissolveTeamResponseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            //获得小组资料
            ResponseHelper rh = new ResponseHelper(response);
            // On success the UPDATE_DELETE_TEAM broadcast goes out before finish, so other screens
            // can drop the team. This screen does not listen for that action.
            if (rh.isResponseOK()) {
                //加载响应提示Toast
                SuccessTipToast successTipToast = new SuccessTipToast(
                        activity, R.string.tip_dissolution_of_team_success);
                //显示提示Toast
                successTipToast.show();
                Intent intent = new Intent();
                intent.setAction("com.action.hzzq.UPDATE_DELETE_TEAM");
                mLocalBroadcastManager.sendBroadcast(intent);
                finish();

            } else {
                ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
        }
    };
    //解散小组错误监听器
    Response.ErrorListener dissolveTeamErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            ShowError("", error.getMessage());
        }
    };

    //离开小组方法
    private void getOutTeam() {
        // Same map as dissolveTeam except for the team_member_leave action code.
        HashMap<String, String> dissolveMap = new HashMap<String, String>();
        dissolveMap.put("actioncode", "team_member_leave");
        dissolveMap.put("user_guid", getUserGUID());
        dissolveMap.put("team_id", teamId);
        String timeStamp = TimeInfo.getTimeString();
        dissolveMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode
                .getTimeStampToken(timeStamp);
        dissolveMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
        mUtilVolley.onRequestPost(dissolveMap, mActivity, URLString.URL_TEAM, getOutTeamResponseListener, getOutTeamTeamErrorListener);
    }

    //界面反应事件处理器，接收返回的值，判断是否离开成功弹出响应提示
    Response.Listener<JSONObject> getOutTeamResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            //获得小组资料
            ResponseHelper rh = new ResponseHelper(response);
            // Leaving ends the same way as dissolving, with the same UPDATE_DELETE_TEAM broadcast
            // and finish; only the toast text differs.
            if (rh.isResponseOK()) {
                //加载响应提示Toast
                SuccessTipToast successTipToast = new SuccessTipToast(
                        activity, R.string.tip_get_our_team_success);
                //显示提示Toast
                successTipToast.show();
                Intent mIntent = new Intent();
                mIntent.setAction("com.action.hzzq.UPDATE_DELETE_TEAM");
                mLocalBroadcastManager.sendBroadcast(mIntent);
                finish();

            } else {
                ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }

        }
    };
    //离开小组错误监听器
    Response.ErrorListener getOutTeamTeamErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            ShowError("", error.getMessage());
        }
    };

    //为控件添加监听事件
    @Override
    public void onClick(View v) {
        // Each case either opens another screen or starts a request. Both member background rows
        // open the member list.
        switch (v.getId()) {
            //按下PK的LinearLayout
            case R.id.linearLayout_teamdetial_new_pk: {
                goToPk();
            }
            break;
            //按下留言板的LinearLayout
            case R.id.linearLayout_teamdetial_new_message_board: {
                goToAllPostActivity();
            }
            break;
            //按下约吧的LinearLayout
            case R.id.linearLayout_teamdetial_new_schedule: {
                goToTeamScheduleActivity();
            }
            break;
            //按下小组成员成员头像背景的LinearLayout
            case R.id.linearLayout_teamdetial_new_teamember_background: {
                goToMemberListActivity();
            }
            break;
            case R.id.linearLayout_teamdetial_new_teamember_background2: {
                goToMemberListActivity();
            }
            break;
            //按下退出小组/解散小组的LinearLayout
            case R.id.linearLayout_teamdetial_new_exitteam: {
                // is_creator, from the last detail response, chooses dissolving over leaving. Both
                // paths ask for confirmation in a dialog first.
                if (is_creator) {
                    dissolveTeamDialog();
                } else {
                    goOurTeamDialog();
                }
            }
            break;
            //按下加入小组的LinearLayout
            case R.id.linearLayout_teamdetial_join_team: {
                // Joining posts at once, with no confirmation dialog.
                applyJoinTeam();
            }
            break;
            //按下查看小组资料的LinearLayout
            case R.id.linearLayout_teamdetial_new_teamdetial: {
                goToTeamMessageActivity();
            }
            break;

            default:
                break;
        }
    }

    //跳转到约吧页面
    private void goToTeamScheduleActivity() {
        //Intent切换Activity
        Intent intent = new Intent(activity, TeamScheduleActivity.class);
        // The flags are sent as they stand at click time, so a click before the detail response
        // arrives sends false for both.
        intent.putExtra("team_id", teamId);
        intent.putExtra("is_member", is_members);
        intent.putExtra("is_leader", is_creator);
        startActivity(intent);
    }

    //弹出离开小组提示对话框
    private void goOurTeamDialog() {
        //弹出离开小组的对话框
        DialogHelper dh = new DialogHelper(mActivity);
        // The positive button sends the leave request and then cancels the dialog; the result
        // arrives later in getOutTeamResponseListener.
        dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
        dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                getOutTeam();
                dialog.cancel();
            }
        });
        dh.show("确定退出小组？");
    }

    //弹出解散小组提示对话框
    private void dissolveTeamDialog() {
        //弹出解散小组的对话框
        DialogHelper dh = new DialogHelper(mActivity);
        // Same dialog as goOurTeamDialog, but its confirm button sends the team_delete request.
        dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
        dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dissolveTeam();
                dialog.cancel();
            }
        });
        dh.show("确定解散小组？");
    }

    //PK页面跳转实现
    private void goToPk() {
        //若为小组成员
        if (teamListInfo.getIs_members().equals("1")) {
            // Membership is read from teamListInfo's string field rather than is_members. A member
            // opens PostingActivity as a PK post; a non-member opens PublishActionActivity preset
            // with the team's sport and with this team as the PK opponent.
            goToPkPosting(true);
        }
        //若不是小组成员
        else {
            Intent intent = new Intent(activity, PublishActionActivity.class);
            intent.putExtra("sportName", teamListInfo.getTeam_sport_name());
            intent.putExtra("pk_team_id", teamListInfo.getTeam_id());
            startActivity(intent);

        }
    }

    //跳转到成员列表
    private void goToMemberListActivity() {
        //Intent切换Activity
        Intent intent = new Intent(activity, TeamDetialMemberActivity.class);
        //----------------putExtra有序为id，数目，is_members,is_creator---------------------//
        intent.putExtra("team_id", teamId);
        // Passes the count string from the last detail response, the same value the header shows
        // with 人 appended.
        intent.putExtra("member_number", teamListInfo.getTeam_members_count());
        intent.putExtra("is_member", is_members);
        intent.putExtra("is_leader", is_creator);
        startActivity(intent);
    }

    //跳转到留言板
    private void goToAllPostActivity() {
        //Intent切换Activity
        Intent intent = new Intent(activity, AllPostActivity.class);
        //----------------putExtra有序为id，is_members,is_creator---------------------//
        intent.putExtra("team_id", teamId);
        intent.putExtra("is_member", is_members);
        intent.putExtra("is_leader", is_creator);
        startActivity(intent);

    }

    //跳转到PK界面
    private void goToPkPosting(boolean state) {
        //新实例化一个Intent
        Intent myIntent = new Intent(mActivity, PostingActivity.class);
        //传送id数据
        myIntent.putExtra("team_id", teamId);
        //设置传入的state为pk状态
        myIntent.putExtra("is_pk_post", state);
        //----------------putExtra有序为id，is_members,is_creator---------------------//
        myIntent.putExtra("is_member", is_members);
        // Carries the same extras as the other jump methods, plus is_pk_post from state, which its
        // one caller, goToPk, sets to true.
        myIntent.putExtra("is_leader", is_creator);
        //开启这个Intent
        startActivity(myIntent);
    }

    //跳转到小组详情页面
    private void goToTeamMessageActivity() {
        //Intent切换Activity
        Intent intent = new Intent(activity, TeamDetialMessageActivity.class);
        //----------------putExtra有序为id，小组名称，小组简介，小组图标，小组城市，是否队长，是否需要审核---------------------//
        intent.putExtra("team_id", teamId);
        // Every value comes from the last detail response. is_creator is passed as the server's
        // raw string, while other screens receive the creator flag as the boolean is_leader.
        intent.putExtra("team_name", teamListInfo.getTeam_name());
        intent.putExtra("team_intro",teamListInfo.getTeam_intro());
        intent.putExtra("team_logo", teamListInfo.getTeam_logo());
        intent.putExtra("team_city", teamListInfo.getTeam_city());
        intent.putExtra("is_creator", teamListInfo.getIs_creator());
        intent.putExtra("team_is_need2check", teamListInfo.getTeam_is_need2check());
        startActivity(intent);
    }

    //界面反应事件处理器，接收服务器返回的小组详情并更新界面
    Response.Listener<JSONObject> getTeamDetailResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            //根据输入响应进行提示框提示
            ResponseHelper rh = new ResponseHelper(response);
            //若响应成功
            if (rh.isResponseOK()) {
                // Only the first object of the data array is read. A missing field throws
                // JSONException midway and leaves teamListInfo and the member list partly updated;
                // the catch then refreshes the grid and signals failure.
                try {
                    //取出返回的TeamDetail数据
                    JSONObject jo = rh.getDataJsonArray().getJSONObject(0);
                    //由于TeamDetail数据非多个对象，则只取含有一个对象的数组内的成员项
                    teamListInfo.setTeam_name(jo.getString("team_name"));
                    teamListInfo.setTeam_creator_guid(jo.getString("creator_guid"));
                    teamListInfo.setTeam_city(jo.getString("team_city"));
                    teamListInfo.setTeam_logo(jo.getString("team_logo"));
                    teamListInfo.setTeam_sport_name(jo.getString("team_sport_name"));
                    teamListInfo.setIs_creator(jo.getString("is_creator"));
                    teamListInfo.setIs_members(jo.getString("is_members"));
                    teamListInfo.setTeam_members_count(jo.getString("team_members_count"));
                    teamListInfo.setTeam_intro(jo.getString("team_intro"));
                    teamListInfo.setTeam_is_need2check(jo.getString("team_is_need2check"));
                    // Cleared only after every scalar field has parsed, so a refetch replaces the
                    // old members instead of adding to them.
                    teamMemberList.clear();
                    //用JSONArray保存返回的小组成员列表数据
                    JSONArray memberList = jo.getJSONArray("team_members");
                    // Each member keeps only its GUID and logo URL. An empty team_members array
                    // leaves the grid empty.
                    for (int i = 0; i < memberList.length(); i++) {
                        JSONObject teamJo = memberList.getJSONObject(i);
                        TeamdetialMenberInfo info = new TeamdetialMenberInfo();
                        info.setUser_guid(teamJo.getString("user_guid"));
                        info.setUser_logo(teamJo.getString("logo"));
                        teamMemberList.add(info);
                    }
                    teamdetialMenberAdapter.notifyDataSetChanged();

                    //设置小组的资料信息
                    ImageLoader.getInstance().displayImage(teamListInfo.getTeam_logo(), imageView_teamdetial_new_teamlogo);
                    textview_teamdetial_new_teamname.setText(teamListInfo.getTeam_name());
                    textView_teamdetial_new_type_name.setText(teamListInfo.getTeam_sport_name());
                    textView_teamdetial_new_location.setText(teamListInfo.getTeam_city());
                    // The count string gets 人 appended; for example, "12" is shown as 12人.
                    textview_teamdetial_new_member_number.setText(new StringBuilder(String.valueOf(teamListInfo.getTeam_members_count())).append("人").toString());

                    //通过这几项判定小组是否是本人创建，有否加入小组等
                    is_members = teamListInfo.getIs_members().equals("1");
                    // Only the exact string "1" counts as true; "0", an empty string or any other
                    // value gives false.
                    is_creator = teamListInfo.getIs_creator().equals("1");

                    //根据获得的体育项目的名称，给与小组头像前面类型图标
                    sport_name = teamListInfo.getTeam_sport_name();
                    // Each of the six known sport names selects its matching type icon; any other
                    // name leaves the icon unchanged.
                    if (sport_name.equals("足球")) {
                        imageView_teamdetial_new_sporter_type.setImageResource(R.drawable.type_football_ongoing);
                    } else if (sport_name.equals("羽毛球")) {
                        imageView_teamdetial_new_sporter_type.setImageResource(R.drawable.type_badminton_ongoing);
                    } else if (sport_name.equals("跑步")) {
                        imageView_teamdetial_new_sporter_type.setImageResource(R.drawable.type_run_ongoing);
                    } else if (sport_name.equals("骑行")) {
                        imageView_teamdetial_new_sporter_type.setImageResource(R.drawable.type_riding_ongoing);
                    } else if (sport_name.equals("篮球")) {
                        imageView_teamdetial_new_sporter_type.setImageResource(R.drawable.type_basketball_ongoing);
                    } else if (sport_name.equals("健身")) {
                        imageView_teamdetial_new_sporter_type.setImageResource(R.drawable.type_bodybuilding_ongoing);
                    }

                    //若为小组成员，则 1设置退出/解散小组布局可见，2申请加入小组隐藏
                    if (is_members) {
                        // The rows only ever switch toward the member state. A response that says
                        // the user is not a member leaves the rows exactly as they were.
                        linearLayout_teamdetial_new_exitteam.setVisibility(View.VISIBLE);
                        linearLayout_teamdetial_join_team.setVisibility(View.GONE);
                        view_teamdetial_join_team_line.setVisibility(View.GONE);
                        //若为小组创建者 退出小组设置为"解散小组"
                        if (is_creator) {
                            // For creators only the text changes here; onClick reads is_creator to
                            // route the click to dissolving.
                            textView_teamdetial_new_exitteam.setText(getResources().getString(R.string.textview_teamdetial_new_dissolutionteam));
                        }
                    }

                    //获取服务器数据完成，发送handler信号（success）
                    mHandler.sendEmptyMessage(GET_MESSAGE_SUCCESS);

                } catch (JSONException e) {
                    // The list may already have been cleared and partly refilled before the
                    // failure, so the grid is refreshed to match it.
                    teamdetialMenberAdapter.notifyDataSetChanged();
                    //解析服务器返回的数据失败，发送handler信号（Error）
                    mHandler.sendEmptyMessage(GET_MESSAGE_ERROR);
                    e.printStackTrace();
                }

            } else {
                //服务器返回错误，发送handler信号（Error）
                mHandler.sendEmptyMessage(GET_MESSAGE_ERROR);
                // The error message is queued before ShowError runs. The handler then hides the
                // loading view and leaves the main layout hidden.
                ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
        }
    };

    //错误请求监听器
    Response.ErrorListener getTeamDetailErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed request queues the error, so the GIF view gets dismissed while the main
            // layout stays invisible.
            mHandler.sendEmptyMessage(GET_MESSAGE_ERROR);
            //进行错误代码显示
            ShowError("", error.getMessage());
        }
    };

    //线程更新实例handler
    private Handler mHandler = new Handler() {
        //线程接收操作
        @Override
        public void handleMessage(Message msg) {
            // The handler is created at field initialization, so it posts to the thread that
            // builds the activity. Clearing fristInfo here stops a first focus change that comes
            // after the reply from showing a loading view that nothing would dismiss.
            fristInfo = false;
            switch (msg.what) {
                case GET_MESSAGE_SUCCESS:
                    if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
                        loadingGifDialog.dismiss();
                    }
                    // Only success reveals the main layout. After an error it stays invisible
                    // until a later refetch, started by an update broadcast, succeeds.
                    linearLayout_teamdetial_new_mainView.setVisibility(View.VISIBLE);
                    break;
                case GET_MESSAGE_ERROR:
                    if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
                        loadingGifDialog.dismiss();
                    }
                    break;
            }
        }
    };


}
