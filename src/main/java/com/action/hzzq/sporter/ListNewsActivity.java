/*
 * Shows the current user's messages in a list with pull-to-refresh and pull-to-load-more, and lets
 * the user open, mark read or delete them. The first page is requested once the window first gains
 * focus. Each request asks the server for 10 messages after OFFSET_ID, and the reply appends them,
 * clearing the list first when OFFSET_ID is "0". Tapping a row posts a read callback and opens a
 * friend, team or activity screen chosen by the message code; a long press asks for confirmation
 * and then posts a delete. selectItem carries the tapped row's index from the click handlers to
 * the read and delete replies, which update that row and refresh the adapter.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.action.hzzq.adapter.ListNewsAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.receiver.ReceiverInfo;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.sporter.view.LoadingGifDialogView;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListNewsActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private Activity activity;

    private LinearLayout linearLayout_newslistactivity_mainView;
    private XListView listview_newslistactivity_list_message;
    private ListNewsAdapter myAdapter;

    /**
     * Null until the first window focus builds it; it is shown only for that first load and
     * dismissed by the list reply or the error listener.
     */
    public LoadingGifDialogView loadingGifDialog;
    /**
     * Blocking popup shown over the main layout while a delete request is pending.
     */
    public LoadingDialog loadingdataDialog;

    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Index into list, not a list-view position: the click handlers store position - 1 here, and
     * the delete and read replies act on the row at this index.
     */
    private int selectItem;
    private ArrayList<ReceiverInfo> list = new ArrayList<ReceiverInfo>();
    private boolean canLoadMore = true; // 是否可以加载更多
    /**
     * Id of the last message received, sent as offset_id for the next page. "0" asks for the first
     * page, and the list reply clears the list only while this still equals "0".
     */
    private String OFFSET_ID = "0";
 // 是否第一次进这个页面
    private boolean fristInfo = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newslist);

        activity = this;
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);

        initView();
        initLoadingView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
    	
        // Runs before super.onPause so that the base class's keyboard handling acts while the
        // activity is still in front.
        keyboardForces();
        
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The up arrow enabled in onCreate closes this screen instead of navigating to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            ret = super.onOptionsItemSelected(item);

        }
        return ret;
    }

    private void initView() {
        linearLayout_newslistactivity_mainView = (LinearLayout) findViewById(R.id.linearLayout_newslistactivity_mainView);
        // The layout stays hidden until the first list reply or a request error dismisses the
        // loading popup and makes it visible.
        linearLayout_newslistactivity_mainView.setVisibility(View.INVISIBLE);

        listview_newslistactivity_list_message = (XListView) findViewById(R.id.listview_newslistactivity_list_message);

        initAction();
    }
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// fristInfo makes this run only on the first focus gain, so returning from a detail screen
		// does not reload the list or show the popup again.
		if (hasFocus && fristInfo) {
			fristInfo = false;
			buildLoadingView();
			getNewsMessageList();

			if (loadingGifDialog != null) {
				loadingGifDialog.showAsActionBarDown();
			}
		}
	}
    private void buildLoadingView() {
        View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        loadingGifDialog = new LoadingGifDialogView(view, activity);
    }

    private void initLoadingView() {
        View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        loadingdataDialog = new LoadingDialog(view, activity);
    }

    private void initAction() {

        myAdapter = new ListNewsAdapter(activity, list);
        // Both pull gestures are enabled, and the listener set next routes them to onRefresh and
        // onLoadMore.
        listview_newslistactivity_list_message.setPullLoadEnable(true);
        listview_newslistactivity_list_message.setPullRefreshEnable(true);
        listview_newslistactivity_list_message.setXListViewListener(this);
        listview_newslistactivity_list_message.setAdapter(myAdapter);
        listview_newslistactivity_list_message.setOnItemClickListener(this);
        listview_newslistactivity_list_message.setOnItemLongClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both popups are dismissed if still showing, so none stays attached to the window of the
        // destroyed activity.
        if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
            loadingGifDialog.dismiss();
        }
        if (loadingdataDialog != null && loadingdataDialog.isShowing()) {
            loadingdataDialog.dismiss();
        }
        loadingGifDialog = null;
        loadingdataDialog = null;

    }

    public void setOFFSET_IDZero() {
        OFFSET_ID = "0";
    }

    /**
     * Local broadcast sent after a message is confirmed read; it stays inside the app process.
     */
    public void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.action.hzzq.UPDATE_NEWS_IS_READ");
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    public void getNewsMessageList() {
        HashMap<String, String> newsMessageListMap = new HashMap<String, String>();
        newsMessageListMap.put("actioncode", "message_list");
        newsMessageListMap.put("user_guid", mActivity.getUserGUID());
        // Page size: each request asks for at most 10 messages after offset_id.
        newsMessageListMap.put("return_num", "10");
        newsMessageListMap.put("offset_id", OFFSET_ID);
        String timeStamp = TimeInfo.getTimeString();
        newsMessageListMap.put("timestamp", timeStamp);
        // The token is derived from the same timestamp string that is sent in the request, then
        // combined with the user guid.
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        newsMessageListMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, mActivity.getUserGUID()));
        mUtilVolley.onRequestPost(newsMessageListMap, mActivity, URLString.URL_MESSAGE, getMessageResponseListener, errorListener);
    }

    private void deleteMessage(String delete_MessageId) {
        // The popup is dismissed by deleteMessageListener or by errorListener, whichever runs.
        loadingdataDialog.showAtLocation(linearLayout_newslistactivity_mainView, Gravity.CENTER, 0, 0);
        HashMap<String, String> deteleEntrantMap = new HashMap<String, String>();
        deteleEntrantMap.put("actioncode", "message_delete");
        deteleEntrantMap.put("user_guid", mActivity.getUserGUID());
        deteleEntrantMap.put("message_id", delete_MessageId);
        String timeStamp = TimeInfo.getTimeString();
        deteleEntrantMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        deteleEntrantMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, mActivity.getUserGUID()));
        mUtilVolley.onRequestPost(deteleEntrantMap, mActivity, URLString.URL_MESSAGE, deleteMessageListener, errorListener);
    }

    /**
     * Unlike a delete, no popup is shown. The reply marks the row at selectItem as read.
     */
    private void MessageIsRead(String message_id) {
        HashMap<String, String> deteleEntrantMap = new HashMap<String, String>();
        deteleEntrantMap.put("actioncode", "message_read_callback");
        deteleEntrantMap.put("user_guid", mActivity.getUserGUID());
        deteleEntrantMap.put("message_id", message_id);
        String timeStamp = TimeInfo.getTimeString();
        deteleEntrantMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        deteleEntrantMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, mActivity.getUserGUID()));
        mUtilVolley.onRequestPost(deteleEntrantMap, mActivity, URLString.URL_MESSAGE, isReadMessageListener, errorListener);
    }

    Response.Listener<JSONObject> getMessageResponseListener = new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject response) {
            ResponseHelper rh = new ResponseHelper(response);

            if (rh.isResponseOK()) {
                // Only a first-page or refresh reply replaces the rows; any other reply appends a
                // page.
                if (OFFSET_ID.equals("0")) {
                    list.clear();
                }

                try {
                    JSONArray ja = rh.getDataJsonArray();

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        ReceiverInfo info = new ReceiverInfo();
                        info.setMessage_id(jo.getString("message_id"));
                        info.setMessage_code(jo.getString("message_code"));
                        info.setMessage_status(jo.getString("message_status"));
                        info.setFrom_user_guid(jo.getString("message_title"));
                        info.setMessage_is_read(jo.getString("message_is_read"));
                        info.setFrom_user_nickname(jo.getString("from_user_nickname"));
                        info.setFrom_user_guid(jo.getString("from_user_guid"));
                        info.setFrom_user_logo(jo.getString("from_user_logo"));
                        info.setTo_user_guid(jo.getString("to_user_guid"));
                        info.setTo_user_nickname(jo.getString("to_user_nickname"));
                        info.setTo_user_logo(jo.getString("to_user_logo"));
                        info.setMessage_content(jo.getString("message_content"));
                        info.setMessage_target_id(jo.getString("message_target_id"));
                        info.setMessage_time(jo.getString("message_time"));
                        info.setMessage_title(jo.getString("message_title"));
                        info.setFrom_team_id(jo.getString("from_team_id"));

                        list.add(info);
                        // Ends as the id of the last item in the page. For example, a page whose
                        // last message has id "41" makes the next load-more send offset_id "41".
                        // An empty page leaves OFFSET_ID unchanged.
                        OFFSET_ID = jo.getString("message_id");
                    }
                    myAdapter.notifyDataSetChanged();

                    listview_newslistactivity_list_message.stopLoadMore();
                    listview_newslistactivity_list_message.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    myAdapter.notifyDataSetChanged();
                    listview_newslistactivity_list_message.stopLoadMore();
                    listview_newslistactivity_list_message.stopRefresh();
                }

            } else {
                ShowError(rh.getErrorCode(), rh.getErrorMessage());
                listview_newslistactivity_list_message.stopLoadMore();
                listview_newslistactivity_list_message.stopRefresh();
            }
            // Only the first load shows this popup, so later refreshes and page loads skip this
            // block.
            if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
                loadingGifDialog.dismiss();
                linearLayout_newslistactivity_mainView.setVisibility(View.VISIBLE);
            }
            // Reopens load-more after every list reply, whatever its outcome, so onLoadMore can
            // send the next request.
            canLoadMore = true;
        }
    };

    Response.Listener<JSONObject> deleteMessageListener = new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject response) {

            ResponseHelper rh = new ResponseHelper(response);
            if(loadingdataDialog != null && loadingdataDialog.isShowing()){
				loadingdataDialog.dismiss();
			}
            if (rh.isResponseOK()) {
                // Removes by index, using the row chosen when the delete was confirmed.
                list.remove(selectItem);
                myAdapter.notifyDataSetChanged();

                SuccessTipToast successTipToast = new SuccessTipToast(activity, R.string.tip_delete_new_success);
                successTipToast.show();
            } else {

                ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }

        }
    };
    Response.Listener<JSONObject> isReadMessageListener = new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject response) {

            ResponseHelper rh = new ResponseHelper(response);
            if (rh.isResponseOK()) {
                // Sets the read flag to "1" on the row at selectItem when the reply arrives; the
                // broadcast then tells other listeners to update.
                list.get(selectItem).setMessage_is_read("1");
                myAdapter.notifyDataSetChanged();

                sendBroadcast();
            } else {
                ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
        }
    };

    /**
     * Shared by all three requests, so it closes whichever popup is showing and also resets the
     * pull states and the load-more guard.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            ShowError("", error.getMessage());

            if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
                loadingGifDialog.dismiss();
                linearLayout_newslistactivity_mainView.setVisibility(View.VISIBLE);
            }
            
            if (loadingdataDialog != null && loadingdataDialog.isShowing()) loadingdataDialog.dismiss();
            listview_newslistactivity_list_message.stopLoadMore();
            listview_newslistactivity_list_message.stopRefresh();
            canLoadMore = true;
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Position 0 is the header row. Returning false leaves the long press unhandled there.
        if (position < 1) {
            return false;
        }
        DialogHelper dh = new DialogHelper(activity);
        dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
        dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // position - 1 turns the list-view position past the header into a list index; the
                // delete reply reads it from selectItem.
                deleteMessage(list.get(position - 1).getMessage_id());
                selectItem = position - 1;
                dialog.cancel();
            }
        });
        dh.show("确定该删除消息吗？");

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This returns for the header at position 0, which would otherwise give index -1.
        if (position < 1) {
            return;
        }
        selectItem = position - 1;


        // Positions past the last row are ignored.
        if (selectItem < list.size()) {
            // The first character of the code picks the target. For example, "305" gives "3"; it
            // is not 301, 306 or 308, so the activity detail screen opens with message_target_id.
            String code = list.get(selectItem).getMessage_code().substring(0, 1);
            // A read callback is sent for every in-range tap, even when no screen is opened, such
            // as for code 308 or a first digit other than 1 to 3.
            MessageIsRead(list.get(selectItem).getMessage_id());
            if (code.equals("1")) {
                goToFriendDetialActivity(list.get(selectItem).getFrom_user_guid());
            } else if (code.equals("2")) {
            	goToTeamDetialActivity(list.get(selectItem).getMessage_target_id());
            	// For 206 the team screen is still opened, and a toast says the team is deleted.
            	if(list.get(selectItem).getMessage_code().equals("206")){
                	ErrorTipToast errorTipToast = new ErrorTipToast(activity, getResources().getString(R.string.tip_team_is_delete));
                	errorTipToast.show();
            	}
            } else if (code.equals("3")) {
            	if(list.get(selectItem).getMessage_code().equals("301")){
                	goToFriendDetialActivity(list.get(selectItem).getFrom_user_guid());
            	}else if(list.get(selectItem).getMessage_code().equals("306")){
            		// 306 opens the team from from_team_id, not from message_target_id as the 2xx
            		// codes do.
            		goToTeamDetialActivity(list.get(selectItem).getFrom_team_id());
            	}else if(list.get(selectItem).getMessage_code().equals("308")){
                	ErrorTipToast errorTipToast = new ErrorTipToast(activity, getResources().getString(R.string.tip_activity_is_delete));
                	errorTipToast.show();
            	}else{
                goToActionDetialActivity(list.get(selectItem).getMessage_target_id());

            	}
            }
        }
    }

    private void goToFriendDetialActivity(String id) {

        Intent intent = new Intent(activity, FriendsMessageActivity.class);
        intent.putExtra("userId", id);
        startActivity(intent);
    }

    private void goToTeamDetialActivity(String id) {

        Intent intent = new Intent(activity, TeamDetailActivity.class);
        intent.putExtra("team_id", id);
        startActivity(intent);
    }
    

    private void goToActionDetialActivity(String id) {

        Intent intent = new Intent(activity, ActionDetailsActivity.class);
        intent.putExtra("activity_id", id);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {

        // Resetting OFFSET_ID makes the reply clear the list and rebuild it from the first page.
        canLoadMore = true;
        OFFSET_ID = "0";
        getNewsMessageList();
    }

    @Override
    public void onLoadMore() {

        // Blocks repeated load-more requests until the list reply or the error listener sets
        // canLoadMore back to true.
        if (canLoadMore) {
            canLoadMore = false;

            getNewsMessageList();
        }
    }

}
