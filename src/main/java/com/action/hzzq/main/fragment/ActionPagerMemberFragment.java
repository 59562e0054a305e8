/*
 * Lists the participants of one activity, either people or teams, and opens a detail screen when a
 * row is tapped. onCreate reads the arguments and registers a local receiver that reloads the list
 * when a "DETELE_ENTRANT" broadcast arrives. onActivityCreated wires up the list with both pull
 * actions off and makes the first request. The response reads a single activity_type and copies it
 * into every row, which later chooses the screen a tap opens. Row taps need a logged-in user;
 * otherwise a login prompt is shown.
 */
package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.action.hzzq.adapter.ParticipantsAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.ParticipantsInfo;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.FriendsMessageActivity;
import com.action.hzzq.sporter.LoginActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.TeamDetailActivity;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionPagerMemberFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private Activity activity;
    private View view;
    private boolean is_member = false;
    private boolean is_leader = false;
    private String activity_id;
    /**
     * Taken from the latest response and copied into each ParticipantsInfo, so every row in one
     * load shares the same type.
     */
    private String activity_type;
    // 参与者列表
    private ArrayList<ParticipantsInfo> memberList = new ArrayList<>();
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.action.hzzq.DETELE_ENTRANT")) {
                getActivityParticipants();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle data = getArguments();
        if (data != null) {
            // is_member arrives as a string and is true only when it is exactly "1"; is_leader
            // arrives as a boolean.
            is_member = data.getString("is_member").equals("1") ? true : false;
            is_leader = data.getBoolean("is_leader");
            activity_id = data.getString("activity_id");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.hzzq.DETELE_ENTRANT");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // Registered in onCreate and unregistered in onDestroy, so the receiver stays registered
        // while the fragment exists, even across view recreation.
        mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_action_page_member, null);
        return view;
    }

    private XListView listview_actionpager_member_fragment_listmember;
    private ParticipantsAdapter myAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listview_actionpager_member_fragment_listmember = (XListView) view.findViewById(R.id.listview_actionpager_member_fragment_listmember);
        myAdapter = new ParticipantsAdapter(activity, memberList);
        listview_actionpager_member_fragment_listmember.setAdapter(myAdapter);
        // Paging and refresh are both off. The whole list comes from one request and reloads only
        // when the view is created or the broadcast arrives.
        listview_actionpager_member_fragment_listmember.setPullLoadEnable(false);
        listview_actionpager_member_fragment_listmember.setPullRefreshEnable(false);
        listview_actionpager_member_fragment_listmember.setOnItemClickListener(this);
        getActivityParticipants();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * 获取活动成员列表
     */
    private void getActivityParticipants() {
        // Builds the activity_members_list request with a token derived from a fresh timestamp and
        // the user GUID. The host activity must be a BaseActivity.
        HashMap<String, String> memberListMap = new HashMap<>();
        memberListMap.put("actioncode", "activity_members_list");
        memberListMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
        memberListMap.put("activity_id", activity_id);
        String timeStamp = TimeInfo.getTimeString();
        memberListMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        memberListMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));
        ((BaseActivity) activity).mUtilVolley.onRequestPost(memberListMap, activity, URLString.URL_ACTIVITY,
                getActivityParticipantsListener, errorListener);
    }

    Response.Listener<JSONObject> getActivityParticipantsListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ResponseHelper rh = new ResponseHelper(response);
            if (rh.isResponseOK()) {
                // The list is cleared before parsing, so if a JSON field is missing, the rows
                // parsed before the failure remain and the adapter is notified of them.
                memberList.clear();
                try {
                    // Only the first element of the data array is read. It holds both the
                    // activity_type and the entrant list.
                    JSONObject jo = rh.getDataJsonArray().getJSONObject(0);
                    activity_type = jo.getString("activity_type");
                    JSONArray entrant_list = jo.getJSONArray("list");
                    for (int i = 0; i < entrant_list.length(); i++) {
                        JSONObject entrantJo = entrant_list.getJSONObject(i);
                        ParticipantsInfo info = new ParticipantsInfo();
                        info.setActivity_type(activity_type);
                        // The entrant's "id" is stored as the participant GUID. It is later sent
                        // either as a user id or as a team id, depending on the activity type.
                        info.setParticipants_guid(entrantJo.getString("id"));
                        info.setParticipants_logo(entrantJo.getString("logo"));
                        info.setParticipants_nickname(entrantJo.getString("name"));
                        info.setParticipants_loaction(entrantJo.getString("city_name"));
                        memberList.add(info);
                    }
                    myAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    myAdapter.notifyDataSetChanged();
                }
            } else {
                ((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
        }
    };

    /**
     * Network failures only show Volley's message with an empty code; the current list is left as
     * it is.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ((BaseActivity) activity).ShowError("", error.getMessage());
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An empty user GUID is treated as not logged in, which leads to the login dialog instead
        // of a detail screen.
        if (!TextUtils.isEmpty(((BaseActivity) activity).getUserGUID())) {
            // Positions are shifted by one: position 1 maps to memberList index 0, so a tap at
            // position 3 opens entry 2. Positions outside 1 to the list size are ignored.
            if (position >= 1 && position <= memberList.size()) {
                // Type "1" opens the person screen with a userId extra. Any other type opens the
                // team screen with a team_id extra.
                if (memberList.get(position - 1).getActivity_type().equals("1")) {
                    Intent personalDetailIntent = new Intent(activity, FriendsMessageActivity.class);
                    personalDetailIntent.putExtra("userId", memberList.get(position - 1).getParticipants_guid());
                    startActivity(personalDetailIntent);
                } else {
                    Intent teamDetailIntent = new Intent(activity, TeamDetailActivity.class);
                    teamDetailIntent.putExtra("team_id", memberList.get(position - 1).getParticipants_guid());
                    startActivity(teamDetailIntent);
                }
            }
        } else {
            DialogHelper dh = new DialogHelper(activity);
            dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
            dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    dialog.cancel();
                }
            });
            dh.show(getResources().getString(R.string.dialog_login_text));
        }
    }
}
