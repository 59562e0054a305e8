/*
 * Edits the match schedule of one competition group as a series of rounds, each holding a list of
 * matches, and submits the whole schedule to the server. round_data holds every round and
 * title_list holds one title per round at the same index. roundIndex picks the round shown, and
 * round_list is the adapter's copy of that round's matches, refilled whenever roundIndex changes.
 * The last/center/next bar, a dropdown popup and a footer icon move between rounds or add matches.
 * The next menu action checks every match in every round, then posts round_data with a timestamp
 * token; on success it broadcasts a refresh action and closes.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.adapter.AddScheduleGroupAdapter;
import com.action.hzzq.adapter.ScheduleBottomAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.MatchGroupInfo;
import com.action.hzzq.model.MatchTitleInfo;
import com.action.hzzq.model.RoundDataInfo;
import com.action.hzzq.model.RoundInfo;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.action.hzzq.util.Tool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditScheduleDetailsActivity extends BaseActivity implements
        View.OnClickListener, OnItemClickListener {
    private Activity activity;
    private LinearLayout linearLayout_schedule_agenda_last;
    private LinearLayout linearLayout_schedule_agenda_center;
    private LinearLayout linearLayout_schedule_agenda_next;
    private TextView textView_schedule_agenda_last;
    private TextView textView_schedule_agenda_center;
    private TextView textView_schedule_agenda_next;
    private XListView listview_schedule_agenda_list;

    private LinearLayout linearLayout_select_agendabottom_layout00;
    private LinearLayout linearLayout_select_agendabottom_layout01;
    private ListView listView_select_agendabottom_list;

    /**
     * Matches of the round on screen; this same list object is handed to the adapter, so it is
     * refilled in place with clear and addAll rather than reassigned.
     */
    private ArrayList<RoundDataInfo> round_list = new ArrayList<RoundDataInfo>();
    /**
     * Every round in order, the data that is serialized and posted; index i pairs with title_list
     * index i.
     */
    private ArrayList<RoundInfo> round_data = new ArrayList<RoundInfo>();
    /**
     * Display titles, one per round, built alongside round_data so a position in either list names
     * the same round.
     */
    private ArrayList<MatchTitleInfo> title_list = new ArrayList<MatchTitleInfo>();
    private PopupWindow topWindow;
    private static final int REMOVE_MODEL = 101;
    private Bundle data;
    /**
     * Position of the shown round in round_data and title_list; gotoNextRound briefly sets it one
     * past the end just before initAddRound appends the new round.
     */
    private int roundIndex = 0;
    private String activity_id;
    private String group_id;
    private MatchGroupInfo matchGroupInfo;
    private LoadingDialog loadwindows;
    private ImageView imageView_add_schedule_icon;
    private LocalBroadcastManager mLocalBroadcastManager;
    private AddScheduleGroupAdapter adapter;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Removes the match at msg.arg1 from the current round in round_data only;
                // round_list is not changed here.
                case REMOVE_MODEL:
                    int index = msg.arg1;
                    round_data.get(roundIndex).getList().remove(index);
                    break;
                default:
                    break;
            }
        }
    };
    private ScheduleBottomAdapter select_adapter;

    private void initLoadingView() {
        View popupWin = activity.getLayoutInflater().inflate(
                R.layout.pop_waitting_for, null, false);
        loadwindows = new LoadingDialog(popupWin, activity);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_schedule_details);
        activity = this;
        data = this.getIntent().getExtras();
        if (data != null) {
            // The group, including any saved rounds, arrives as a serializable extra, and group_id
            // is read from it for the submit request.
            matchGroupInfo = (MatchGroupInfo) getIntent().getSerializableExtra(
                    "group_list");
            activity_id = data.getString("activity_id");
            group_id = matchGroupInfo.getGroup_id();
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        initView();
        initLoadingView();
    }

    private void initView() {
        linearLayout_schedule_agenda_last = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_last);
        linearLayout_schedule_agenda_center = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_center);
        linearLayout_schedule_agenda_next = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_next);
        textView_schedule_agenda_last = (TextView) findViewById(R.id.textView_schedule_agenda_last);
        textView_schedule_agenda_center = (TextView) findViewById(R.id.textView_schedule_agenda_center);
        textView_schedule_agenda_next = (TextView) findViewById(R.id.textView_schedule_agenda_next);
        listview_schedule_agenda_list = (XListView) findViewById(R.id.listview_schedule_agenda_list);
        adapter = new AddScheduleGroupAdapter(activity, activity, round_list,
                activity_id, handler);
        View footerView = getLayoutInflater().inflate(
                R.layout.add_schedule_bottom, null);
        imageView_add_schedule_icon = (ImageView) footerView
                .findViewById(R.id.imageView_add_schedule_icon);
        // The footer carries the add-match icon and is not selectable, so taps on it go only to
        // the icon's click listener.
        listview_schedule_agenda_list.addFooterView(footerView, null, false);
        listview_schedule_agenda_list.setAdapter(adapter);
        listview_schedule_agenda_list.setPullLoadEnable(false);
        listview_schedule_agenda_list.setPullRefreshEnable(false);
        listview_schedule_agenda_list.setOnItemClickListener(this);
        linearLayout_schedule_agenda_last.setOnClickListener(this);
        linearLayout_schedule_agenda_center.setOnClickListener(this);
        linearLayout_schedule_agenda_next.setOnClickListener(this);
        imageView_add_schedule_icon.setOnClickListener(this);
        // A group with saved rounds loads them all; an empty group starts with a new first round.
        if (matchGroupInfo.getRound_data().size() != 0) {
            initRound();
        } else {
            initAddRound();
        }
    }


    private void initRound() {
        ArrayList<RoundInfo> roundInfos = matchGroupInfo.getRound_data();
        // Each pass overwrites the center title, round_list and roundIndex, so after the loop the
        // last round is shown; with three rounds roundIndex ends at 2 and the tail label is shown.
        for (int i = 0; i < roundInfos.size(); i++) {
            MatchTitleInfo matchTitleInfo = new MatchTitleInfo();
            matchTitleInfo.setGroup_index(0);
            // The round number comes from the saved round's text field, so a non-numeric value
            // makes Integer.parseInt throw NumberFormatException.
            matchTitleInfo.setRound_index(Integer.parseInt(roundInfos.get(i)
                    .getRound()));
            matchTitleInfo.setMatch_title("第" + matchTitleInfo.getRound_index()
                    + "轮");
            textView_schedule_agenda_center.setText(matchTitleInfo
                    .getMatch_title());
            textView_schedule_agenda_next
                    .setText(R.string.schedulegroup_bottom_bar_tail);
            title_list.add(matchTitleInfo);
            round_data.add(roundInfos.get(i));
            round_list.clear();
            round_list.addAll(round_data.get(i).getList());
            roundIndex = i;
        }
        adapter.notifyDataSetChanged();
    }

    private void initAddRound() {
        MatchTitleInfo matchTitleInfo = new MatchTitleInfo();
        matchTitleInfo.setGroup_index(0);
        // The new round is numbered roundIndex + 1, so for an empty group (roundIndex 0) it
        // becomes round 1 with the title "第1轮".
        matchTitleInfo.setRound_index(roundIndex + 1);
        matchTitleInfo.setMatch_title("第" + (roundIndex + 1) + "轮");
        textView_schedule_agenda_center.setText(matchTitleInfo.getMatch_title());
        textView_schedule_agenda_next
                .setText(R.string.schedulegroup_bottom_bar_tail);
        title_list.add(matchTitleInfo);
        RoundInfo roundInfo = new RoundInfo();
        roundInfo.setRound(String.valueOf(roundIndex + 1));
        round_data.add(roundInfo);
        round_list.clear();
        // Reads the round just appended back by roundIndex, which works only when roundIndex
        // equals the new round's index, as it does for a fresh group and after gotoNextRound's
        // increment.
        round_list.addAll(round_data.get(roundIndex).getList());
        adapter.notifyDataSetChanged();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_activity_next) {
            // The loading dialog is shown before validation; it is dismissed on failed validation
            // here, or later by the response or error listener.
            loadwindows.showAtLocation(linearLayout_schedule_agenda_last,
                    Gravity.CENTER, 0, 0);
            boolean complete = checkPostMessage();
            if (complete) {
                try {
                    addManage();
                    keyboardForces();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity, "比赛资料填写不完整，请填写完整", Toast.LENGTH_LONG)
                        .show();
                loadwindows.dismiss();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false at the first match in any round that lacks an address, time, home or away
     * GUID; rounds with no matches, or no rounds at all, pass.
     */
    private boolean checkPostMessage() {
        for (int i = 0; i < round_data.size(); i++) {
            ArrayList<RoundDataInfo> roundDataInfos = round_data.get(i)
                    .getList();
            for (int j = 0; j < roundDataInfos.size(); j++) {
                if (TextUtils.isEmpty(roundDataInfos.get(j).getMatch_address())
                        || TextUtils.isEmpty(roundDataInfos.get(j)
                        .getMatch_time())
                        || TextUtils.isEmpty(roundDataInfos.get(j)
                        .getMatch_home_guid())
                        || TextUtils.isEmpty(roundDataInfos.get(j)
                        .getMatch_away_guid())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayout_schedule_agenda_last:
                gotoLastRound();
                break;
            case R.id.linearLayout_schedule_agenda_center:
                initTopView();
                break;
            case R.id.linearLayout_schedule_agenda_next:
                gotoNextRound();
                break;
            case R.id.imageView_add_schedule_icon:
                addRound();
                break;
            default:
                break;
        }
    }

    private void gotoNextRound() {
        int size = round_list.size();
        // A round with no matches cannot be left forward, even when a later round already exists.
        if (size == 0) {
            Toast.makeText(activity, "该轮次没有比赛，无法新增轮次", Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // On the last round only its last match is checked before a new round may be created;
        // earlier matches are checked at submit time.
        if (roundIndex == title_list.size() - 1) {
            if (TextUtils.isEmpty(round_list.get(size - 1).getMatch_address())
                    || TextUtils.isEmpty(round_list.get(size - 1)
                    .getMatch_time())
                    || TextUtils.isEmpty(round_list.get(size - 1)
                    .getMatch_home_guid())
                    || TextUtils.isEmpty(round_list.get(size - 1)
                    .getMatch_away_guid())) {

                Toast.makeText(activity, "比赛资料填写不完整，无法新增轮次",
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        // A later round already exists, so the code only switches to it and shows the tail label
        // when it is the final one.
        if (roundIndex + 1 < title_list.size()) {
            roundIndex++;
            textView_schedule_agenda_center.setText(title_list
                    .get(roundIndex)
                    .getMatch_title());
            if ((roundIndex + 1) == title_list.size()) {
                textView_schedule_agenda_next.setText(R.string.schedulegroup_bottom_bar_tail);
            }
            round_list.clear();
            round_list.addAll(round_data.get(roundIndex).getList());
            adapter.notifyDataSetChanged();
        } else {
            // Past the last round: with two rounds and roundIndex 1, roundIndex becomes 2 and
            // initAddRound appends "第3轮".
            roundIndex++;
            initAddRound();
        }
    }

    /**
     * Appends a blank match to the current round, provided the previous last match is complete.
     */
    private void addRound() {
        int size = round_list.size();
        if (size != 0) {
            if (TextUtils.isEmpty(round_list.get(size - 1).getMatch_address())
                    || TextUtils.isEmpty(round_list.get(size - 1)
                    .getMatch_time())
                    || TextUtils.isEmpty(round_list.get(size - 1)
                    .getMatch_home_guid())
                    || TextUtils.isEmpty(round_list.get(size - 1)
                    .getMatch_away_guid())) {

                Toast.makeText(activity, "比赛资料填写不完整，无法新增比赛",
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        RoundDataInfo roundDataInfo = new RoundDataInfo();
        // The same object goes into both round_data and round_list, so edits made through the
        // adapter reach the data that is submitted.
        round_data.get(roundIndex).getList().add(roundDataInfo);
        round_list.add(roundDataInfo);
        adapter.notifyDataSetChanged();
    }

    private void initTopView() {
        Tool tool = new Tool(activity);
        View view = activity.getLayoutInflater().inflate(
                R.layout.select_agenda_bottom_view, null, false);
        // The popup lists title_list, so a row position is also a round index.
        select_adapter = new ScheduleBottomAdapter(activity, title_list);
        listView_select_agendabottom_list = (ListView) view.findViewById(R.id.listView_select_agendabottom_list);
        listView_select_agendabottom_list.setAdapter(select_adapter);
        listView_select_agendabottom_list.setOnItemClickListener(listView_select_agendatop_listener);
        linearLayout_select_agendabottom_layout00 = (LinearLayout) view
                .findViewById(R.id.linearLayout_select_agendabottom_layout00);
        linearLayout_select_agendabottom_layout01 = (LinearLayout) view
                .findViewById(R.id.linearLayout_select_agendabottom_layout01);
        linearLayout_select_agendabottom_layout00.setOnClickListener(this);
        linearLayout_select_agendabottom_layout01.setOnClickListener(this);
        // 35dp per round, capped at 175dp (five rows); with three rounds the popup is 105dp tall,
        // and longer lists scroll.
        int height;
        if (title_list.size() <= 5) {
            height = tool.dip2px(title_list.size() * 35);
        } else {
            height = tool.dip2px(175);
        }
        topWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, height);
        // A background drawable is set so that, with outside touch enabled, tapping outside
        // dismisses the popup.
        topWindow.setBackgroundDrawable(new BitmapDrawable());
        topWindow.setOutsideTouchable(true);
        topWindow.setFocusable(true);
        topWindow.showAsDropDown(linearLayout_schedule_agenda_center, 0,
                tool.dip2px(5));
    }

    private void gotoLastRound() {
        // With a single round there is nowhere to go back to.
        if (title_list.size() == 1) {
            Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG).show();
            return;
        }
        if (roundIndex - 1 >= 0) {
            roundIndex--;
            textView_schedule_agenda_center.setText(title_list
                    .get(roundIndex)
                    .getMatch_title());
            // Stepping back always leaves a later round, so the label switches back to "next".
            textView_schedule_agenda_next.setText(R.string.schedulegroup_bottom_bar_next);
            round_list.clear();
            round_list.addAll(round_data.get(roundIndex).getList());
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(activity, "已经到最前啦！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Jumps straight to the tapped round, updates both labels and the match list, then closes the
     * popup.
     */
    private OnItemClickListener listView_select_agendatop_listener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            roundIndex = position;
            if (roundIndex == title_list.size() - 1) {
                // The tail label marks the final round, where moving forward would create a new
                // one.
                textView_schedule_agenda_next.setText(R.string.schedulegroup_bottom_bar_tail);
            } else {
                textView_schedule_agenda_next.setText(R.string.schedulegroup_bottom_bar_next);
            }
            textView_schedule_agenda_center.setText(title_list
                    .get(position)
                    .getMatch_title());
            round_list.clear();
            round_list.addAll(round_data.get(roundIndex).getList());
            adapter.notifyDataSetChanged();
            topWindow.dismiss();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    Response.Listener<JSONObject> addManageListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ResponseHelper rh = new ResponseHelper(response);
            loadwindows.dismiss();
            // On success a local broadcast asks listeners to refresh their match list before this
            // screen closes; on failure the server's code and message are shown.
            if (rh.isResponseOK()) {
                Intent intent = new Intent();
                intent.setAction("com.action.hzzq.UPDATE_ACTION_MATCH_LIST");
                mLocalBroadcastManager.sendBroadcast(intent);
                finish();
            } else {
                ((BaseActivity)activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
        }
    };
    /**
     * Network or parse failures close the loading dialog and show the Volley error message with an
     * empty code.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadwindows.dismiss();
            ((BaseActivity)activity).ShowError("",error.getMessage());
        }
    };

    /**
     * Builds and posts the schedule request; round_data is turned into JSON by Gson and then
     * parsed into a JSONArray, so it travels as a nested array and not as a quoted string.
     */
    private void addManage() throws JSONException {
        HashMap<String, Object> addManage = new HashMap<>();
        addManage.put("actioncode", "activity_match_manage");
        addManage.put("user_guid", ((BaseActivity)activity).getUserGUID());
        addManage.put("group_id", group_id);
        Gson gson = new Gson();
        String roundData = gson.toJson(round_data);
        // This local JSONArray shadows the round_data field for the rest of the method.
        JSONArray round_data = new JSONArray(roundData);
        addManage.put("round_data", round_data);
        String timestamp = TimeInfo.getTimeString();
        addManage.put("timestamp", timestamp);
        // The token is derived from the same timestamp sent in the request, combined with the user
        // GUID, so both values must stay paired.
        String temStampToken = MessageTokenEncode.getTimeStampToken(timestamp);
        String token = MessageTokenEncode.getUserGuidToken(temStampToken, ((BaseActivity)activity).getUserGUID());
        addManage.put("token", token);
        ((BaseActivity)activity).mUtilVolley.onRequestPost2(addManage, activity, URLString.URL_ACTIVITY,
                addManageListener, errorListener);
    }
}
