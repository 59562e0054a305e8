/*
 * Shows one activity's posts in a pull-to-refresh list, with a header row that opens the posting
 * screen. onCreate reads the membership flags and activity id from the arguments.
 * onActivityCreated builds the list, header and adapter, registers a local broadcast receiver and
 * requests the first page. postList sends a signed request using OFFSET_ID. Refresh and the
 * broadcast reset OFFSET_ID to "0", and load-more sets it to the last post's id. The response
 * listener reads the same field to decide whether to replace or append, and the receiver is
 * unregistered in onDestroyView.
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
import android.widget.LinearLayout;

import com.action.hzzq.adapter.AllPostAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.AllPostInfo;
import com.action.hzzq.model.PostDiscussInfo;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.LoginActivity;
import com.action.hzzq.sporter.PostingActivity;
import com.action.hzzq.sporter.R;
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

public class ActionPagerHotFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * Both role flags are handed to the adapter at construction and are not read anywhere else in
     * this class.
     */
    private boolean is_member = false;
    private boolean is_leader = false;
    private String activity_id;
    private Activity activity;
    private View view, headView;
    // 帖子列表
    private XListView listview_all_post_list;
    private AllPostAdapter adapter;
    /**
     * The same list object is given to the adapter, and every change made to it here is followed
     * by notifyDataSetChanged.
     */
    private ArrayList<AllPostInfo> list = new ArrayList<>();
    // headView
    private LinearLayout linearLayout_lookallpost_newposting;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.action.hzzq.UPDATE_POST_LIST")) {
                // OFFSET_ID is reset to "0", so the first page is fetched and replaces the list.
                OFFSET_ID = "0";
                postList();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle data = getArguments();
        if (data != null) {
            // is_member arrives as a string and is true only when it is exactly "1", while
            // is_leader arrives as a boolean.
            is_member = data.getString("is_member").equals("1") ? true : false;
            is_leader = data.getBoolean("is_leader");
            activity_id = data.getString("activity_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_action_page_hot, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is added with isSelectable set to false, so it cannot be selected. It is
        // added before setAdapter, which ListView requires on older platform versions.
        headView = activity.getLayoutInflater().inflate(R.layout.activity_detials_post_head, null);
        linearLayout_lookallpost_newposting = (LinearLayout) headView.findViewById(R.id.linearLayout_lookallpost_newposting);
        listview_all_post_list = (XListView) view.findViewById(R.id.listview_all_post_list);
        listview_all_post_list.addHeaderView(headView, null, false);
        adapter = new AllPostAdapter(activity, list, is_member, is_leader);
        listview_all_post_list.setAdapter(adapter);
        listview_all_post_list.setPullLoadEnable(true);
        listview_all_post_list.setPullRefreshEnable(true);
        listview_all_post_list.setXListViewListener(this);
        linearLayout_lookallpost_newposting.setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.hzzq.UPDATE_POST_LIST");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // The receiver is registered here and unregistered in onDestroyView, so it only fires
        // while the list view it refreshes exists.
        mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
        postList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Builds the forum_list request for this activity, asking for up to 10 posts from the current
     * OFFSET_ID. The token is derived from a fresh timestamp and then combined with the user GUID.
     * The host activity must be a BaseActivity, because its user GUID and Volley helper are used
     * for the request.
     */
    private void postList() {
        HashMap<String, String> postListMap = new HashMap<String, String>();
        postListMap.put("actioncode", "forum_list");
        postListMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
        postListMap.put("activity_id", activity_id);
        postListMap.put("forum_type", "activity");
        postListMap.put("return_num", "10");
        postListMap.put("offset_id", OFFSET_ID);
        String timeStamp = TimeInfo.getTimeString();
        postListMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        postListMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));
        ((BaseActivity) activity).mUtilVolley.onRequestPost(postListMap, activity, URLString.URL_FORUM,
                postListResponseListener, postListErrorListener);
    }

    @Override
    public void onRefresh() {
        OFFSET_ID = "0";
        postList();
    }

    @Override
    public void onLoadMore() {
        // With no posts there is no last id to page from, so only the load-more indicator is
        // stopped and no request is sent.
        if (list.size() == 0) {
            listview_all_post_list.stopLoadMore();
        } else {
            // If the last post has forum_id "57", the next request sends offset_id "57", and the
            // response is appended because OFFSET_ID is no longer "0".
            OFFSET_ID = list.get(list.size() - 1).getForum_id();
            postList();
        }
    }


    /**
     * The response listener reads the value this field holds when the response arrives, not the
     * value that was sent with the request.
     */
    private String OFFSET_ID = "0";
    Response.Listener<JSONObject> postListResponseListener = new Response.Listener<JSONObject>() {

        // A response on the first page replaces the list, and any other page appends to it.
        // Refresh and load-more indicators are stopped on every response.
        @Override
        public void onResponse(JSONObject response) {
            // Both indicators are stopped before the response is checked, so they also stop when
            // the server reports an error.
            listview_all_post_list.stopRefresh();
            listview_all_post_list.stopLoadMore();
            ResponseHelper rh = new ResponseHelper(response);
            if (rh.isResponseOK()) {
                // 判断偏移量是否为0(如果是则显示最新数据)
                if (OFFSET_ID.equals("0")) {
                    list.clear();
                }
                try {
                    JSONArray ja = rh.getDataJsonArray();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        AllPostInfo info = new AllPostInfo();
                        info.setForum_content(jo.getString("forum_content"));
                        info.setForum_dtime(jo.getString("forum_dtime"));
                        info.setForum_follows_num(jo.getString("forum_follows_num"));
                        info.setForum_id(jo.getString("forum_id"));
                        info.setIs_liked(jo.getString("is_liked"));
                        info.setLikes_num(jo.getString("likes_num"));
                        info.setNick_name(jo.getString("nick_name"));
                        info.setUser_guid(jo.getString("user_guid"));
                        info.setUser_logo(jo.getString("user_logo"));
                        ArrayList<String> imageList = new ArrayList<String>();
                        // Images and follow-ups each have their own catch. A missing forum_imgs or
                        // follow_array therefore leaves an empty list on the post instead of
                        // dropping the post.
                        try {
                            JSONArray imageArray = jo.getJSONArray("forum_imgs");
                            for (int j = 0; j < imageArray.length(); j++) {
                                imageList.add(imageArray.getString(j));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        info.setForum_imgs(imageList);
                        ArrayList<PostDiscussInfo> postList = new ArrayList<PostDiscussInfo>();
                        try {
                            // Each entry of follow_array becomes a PostDiscussInfo attached to its
                            // post.
                            JSONArray postArray = jo.getJSONArray("follow_array");
                            for (int j = 0; j < postArray.length(); j++) {
                                JSONObject postObject = postArray.getJSONObject(j);
                                PostDiscussInfo postDiscussInfo = new PostDiscussInfo();
                                postDiscussInfo.setForum_follow_content(postObject.getString("forum_follow_content"));
                                postDiscussInfo.setForum_follow_dtime(postObject.getString("forum_follow_dtime"));
                                postDiscussInfo.setForum_follow_id(postObject.getString("forum_follow_id"));
                                postDiscussInfo.setUser_guid(postObject.getString("user_guid"));
                                postDiscussInfo.setNick_name(postObject.getString("nick_name"));
                                postList.add(postDiscussInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        info.setFollow_array(postList);
                        list.add(info);
                    }
                    // If a required post field is missing, the outer catch notifies instead. Posts
                    // parsed before that field stay in the list.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
            } else {
                ((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
        }
    };
    Response.ErrorListener postListErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            ((BaseActivity) activity).ShowError("", error.getMessage());
            listview_all_post_list.stopRefresh();
            listview_all_post_list.stopLoadMore();
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayout_lookallpost_newposting:
                gotoPostingActivity();
                break;
        }
    }

    /**
     * 跳转到添加帖子的页面
     */
    private void gotoPostingActivity() {
        // An empty user GUID is treated as not logged in. In that case, a dialog is shown whose
        // positive button opens LoginActivity.
        if (!TextUtils.isEmpty(((BaseActivity) activity).getUserGUID())) {
            Intent myIntent = new Intent(activity, PostingActivity.class);
            // The posting screen receives the activity id, so the new post belongs to this
            // activity.
            myIntent.putExtra("activity_id", activity_id);
            startActivity(myIntent);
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
