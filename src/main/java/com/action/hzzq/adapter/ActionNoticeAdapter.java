/*
 * Lists notices for an ActionNoticeActivity, showing each notice's content and its time split into
 * a date part and a time part, with a delete icon visible only to a leader. Tapping the icon on a
 * notice whose member flag is "1" opens a confirm dialog. Confirming sends a signed delete request
 * through the activity's Volley helper. The per-request listener looks up the notice's current
 * index by id and hands the response to the shared response listener, which removes that row,
 * refreshes the list and shows a success toast. When the last notice is removed a local broadcast
 * is sent; failures go to the activity's ShowError.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.action.hzzq.common.URLString;
import com.action.hzzq.model.ActionNoticeInfo;
import com.action.hzzq.sporter.ActionNoticeActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ActionNoticeAdapter extends BaseAdapter {
	private ArrayList<ActionNoticeInfo> list;
	private LayoutInflater layoutInflater;
	private ActionNoticeActivity activity;
	private boolean is_leader;
	/**
	 * Index of the row to remove. It is set on confirm and then overwritten by the request's
	 * listener with the id lookup, where -1 means the notice is no longer listed and nothing is
	 * removed.
	 */
	private int selectItem;

	public ActionNoticeAdapter(Context context,
			ArrayList<ActionNoticeInfo> list, boolean is_leader) {
		layoutInflater = LayoutInflater.from(context);
		// The context must be an ActionNoticeActivity, otherwise this cast throws
		// ClassCastException; the activity supplies the user GUID, the Volley helper and
		// ShowError.
		activity = (ActionNoticeActivity) context;
		this.list = list;
		this.is_leader = is_leader;
	}

	@Override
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A row is inflated only when no recycled view is given; a recycled view carries its
		// holder as its tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_action_messagenotifcation_item, parent,
					false);

			holder.textView_action_message_notification_data = (TextView) convertView
					.findViewById(R.id.textView_action_message_notification_data);
			holder.textView_action_message_notification_time = (TextView) convertView
					.findViewById(R.id.textView_action_message_notification_time);
			holder.textView_action_message_notification_notice = (TextView) convertView
					.findViewById(R.id.textView_action_message_notification_notice);
			holder.imageView_action_message_notification_delete = (ImageView) convertView
					.findViewById(R.id.imageView_action_message_notification_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView_action_message_notification_notice.setText(list.get(
				position).getNotice_content());
		// The notice time must contain a space: the first part fills the date view and the second
		// part the time view, and with no space time[1] throws ArrayIndexOutOfBoundsException.
		String[] time = list.get(position).getNotice_time().split(" ");

		holder.textView_action_message_notification_data.setText(time[0]);
		holder.textView_action_message_notification_time.setText(time[1]);

		if (is_leader) {
			holder.imageView_action_message_notification_delete
					.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's layout space, unlike GONE.
			holder.imageView_action_message_notification_delete
					.setVisibility(View.INVISIBLE);
		}

		// The listener is set again on every bind, so a recycled icon acts on the notice now shown
		// at this position.
		holder.imageView_action_message_notification_delete
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only notices whose member flag equals "1" open the dialog; other taps do
						// nothing.
						if (list.get(position).getIs_member().equals("1")) {
							DialogHelper dh = new DialogHelper(activity);
							dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
							dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									deleteNotice(list.get(position)
											.getNotice_id());
									// Stores the tapped row. Each request's listener looks its notice
									// up by id again before the row is removed.
									selectItem = position;
									dialog.cancel();
								}
							});
							dh.show("确定删除公告吗？");
						}
					}
				});

		return convertView;
	}

	public class ViewHolder {
		public TextView textView_action_message_notification_data,
				textView_action_message_notification_time,
				textView_action_message_notification_notice;
		public ImageView imageView_action_message_notification_delete;
	}

	Response.Listener<JSONObject> deleteNoticeResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// Removes the index that the request's listener resolved from its notice id.
				if (selectItem >= 0) {
					list.remove(selectItem);
				}
				notifyDataSetChanged();
				SuccessTipToast successTipToast = new SuccessTipToast(activity,
						R.string.tip_delete_notice_success);
				successTipToast.show();

				// The broadcast is sent only when this removal left no notices.
				if (list.size() == 0) {
					LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
							.getInstance(activity);
					Intent intent = new Intent();
					intent.setAction("com.action.hzzq.UPDATE_ACTION_NOTICE_LINE");
					mLocalBroadcastManager.sendBroadcast(intent);
				}
			} else {
				activity.ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	Response.ErrorListener deleteNoticeErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network failures carry no server error code, so an empty code is passed with
			// Volley's message.
			activity.ShowError("", error.getMessage());
		}
	};

	/**
	 * The token is derived from the timestamp and then combined with the user GUID, and the
	 * timestamp sent in the form is the same one the token is derived from.
	 */
	private void deleteNotice(String id) {
		HashMap<String, String> deleteMap = new HashMap<String, String>();
		deleteMap.put("actioncode", "activity_delete_notice");
		deleteMap.put("user_guid", activity.getUserGUID());
		deleteMap.put("notice_id", id);

		String timeStamp = TimeInfo.getTimeString();
		deleteMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		tokenString = MessageTokenEncode.getUserGuidToken(tokenString,
				activity.getUserGUID());
		deleteMap.put("token", tokenString);

		final String noticeId = id;
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Resolving the index at response time keeps the removal on the right notice even
				// if rows were removed after the dialog was confirmed.
				selectItem = indexOfNotice(noticeId);
				deleteNoticeResponseListener.onResponse(response);
			}
		};

		activity.mUtilVolley.onRequestPost(deleteMap, activity,
				URLString.URL_ACTIVITY, listener,
				deleteNoticeErrorListener);
	}

	/**
	 * Linear search for the first notice with this id; returns -1 for a null id or when none
	 * matches.
	 */
	private int indexOfNotice(String id) {
		for (int i = 0; i < list.size(); i++) {
			if (id != null && id.equals(list.get(i).getNotice_id())) {
				return i;
			}
		}
		return -1;
	}
}
