/*
 * Builds the action tab of an activity's detail pager from its argument bundle. The role flags
 * decide what the operation button does: a leader opens management, a member opens the invite
 * screen, and anyone else picks a team. The chosen team id then comes back as a local broadcast,
 * and joinAction posts the join request. The notice and share buttons use the same bundle. The
 * receiver is registered from onCreate to onDestroy, so a team choice is handled even while this
 * fragment's view is gone.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.ActionManagementActivity;
import com.action.hzzq.sporter.ActionNoticeActivity;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.InviteActivity;
import com.action.hzzq.sporter.LoginActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.SelectTeamJoinActionActivity;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 活动详情的“加号”页：操作（发起人管理活动、成员邀请好友、其他人选择球队参加）、活动通知、关注数和分享。
 * 参加时先选择自己的球队（SelectTeamJoinActionActivity 以 POST_TEAM_JOIN_ACTION 广播球队 id），
 * 加入成功后广播 UPDATE_ACTION_DETAILS，详情页重新获取数据，成员页随之列出该球队。
 */
public class ActionPagerAddFragment extends BaseFragment implements View.OnClickListener {

	private Activity activity;
	private View view;
	/**
	 * The argument bundle is forwarded whole as extras to the notice, management and invite
	 * screens.
	 */
	private Bundle data;
	/**
	 * Both flags start false, so a fragment without arguments treats the user as neither member
	 * nor leader.
	 */
	private boolean is_member = false;
	private boolean is_leader = false;
	private String activity_id;
	private String sport_name;
	private String fav_num;
	private String is_fav;
	private UMSocialService mController;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Only the team-chosen action is registered, but the action is still checked before joinAction
	 * runs.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.action.hzzq.POST_TEAM_JOIN_ACTION")) {
				joinAction(intent.getStringExtra("team_id"));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		data = getArguments();
		if (data != null) {
			// is_member arrives as the string "1" for members, while is_leader is a boolean extra;
			// a missing is_member counts as not a member.
			is_member = "1".equals(data.getString("is_member"));
			is_leader = data.getBoolean("is_leader");
			activity_id = data.getString("activity_id");
			sport_name = data.getString("sport_name");
			fav_num = data.getString("fav_num");
			is_fav = data.getString("is_fav");
		}
		// The share service is obtained once and reused by every share() call.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		// Paired with the unregister in onDestroy, so each fragment instance holds one
		// registration.
		mLocalBroadcastManager.registerReceiver(mReceiver, new IntentFilter("com.action.hzzq.POST_TEAM_JOIN_ACTION"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_action_page_add, null);
		ImageView imageView_action_pageradd_operation = (ImageView) view.findViewById(R.id.imageView_action_pageradd_operation);
		TextView textView_action_pageradd_operation = (TextView) view.findViewById(R.id.textView_action_pageradd_operation);
		// 发起人：管理活动；成员：邀请好友；其他人：参加活动
		if (is_leader) {
			imageView_action_pageradd_operation.setImageResource(R.drawable.competitionactivities_icon_management);
			textView_action_pageradd_operation.setText("管理活动");
		} else if (is_member) {
			imageView_action_pageradd_operation.setImageResource(R.drawable.competitionactivities_icon_invitation);
			textView_action_pageradd_operation.setText(R.string.app_inviteJoin);
		} else {
			imageView_action_pageradd_operation.setImageResource(R.drawable.competitionactivities_icon_join);
			textView_action_pageradd_operation.setText("参加活动");
		}
		ImageView imageView_action_pageradd_focus = (ImageView) view.findViewById(R.id.imageView_action_pageradd_focus);
		TextView textView_action_pageradd_focus = (TextView) view.findViewById(R.id.textView_action_pageradd_focus);
		// An is_fav of "1" shows the filled collection icon; any other value, including null,
		// shows the empty one.
		imageView_action_pageradd_focus.setImageResource("1".equals(is_fav) ? R.drawable.competitionactivities_icon_collection_on
				: R.drawable.competitionactivities_icon_collection_off);
		textView_action_pageradd_focus.setText(fav_num);

		// One listener serves all six views, and onClick tells them apart by id.
		view.findViewById(R.id.linearLayout_action_pageradd_operation).setOnClickListener(this);
		view.findViewById(R.id.linearLayout_action_pageradd_notice).setOnClickListener(this);
		view.findViewById(R.id.imageButton_action_pageradd_wechat_share).setOnClickListener(this);
		view.findViewById(R.id.imageButton_action_pageradd_wechatcircle_share).setOnClickListener(this);
		view.findViewById(R.id.imageButton_action_pageradd_qq_share).setOnClickListener(this);
		view.findViewById(R.id.imageButton_action_pageradd_weibo_share).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_action_pageradd_operation:
			operation();
			break;
		case R.id.linearLayout_action_pageradd_notice:
			Intent noticeIntent = new Intent(activity, ActionNoticeActivity.class);
			// The same bundle is forwarded, so the notice screen sees every argument given to this
			// fragment.
			noticeIntent.putExtras(data);
			startActivity(noticeIntent);
			break;
		case R.id.imageButton_action_pageradd_wechat_share:
			share(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.imageButton_action_pageradd_wechatcircle_share:
			share(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.imageButton_action_pageradd_qq_share:
			share(SHARE_MEDIA.QQ);
			break;
		case R.id.imageButton_action_pageradd_weibo_share:
			share(SHARE_MEDIA.SINA);
			break;
		}
	}

	private void operation() {
		// The login check comes first, so a signed-out user gets the login prompt whatever the
		// role flags say.
		if (TextUtils.isEmpty(((BaseActivity) activity).getUserGUID())) {
			// 未登录：提示登录
			DialogHelper dh = new DialogHelper(activity);
			dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
			// The confirm button opens login and cancels the dialog; the message comes from
			// dialog_login_text.
			dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					dialog.cancel();
				}
			});
			dh.show(getResources().getString(R.string.dialog_login_text));
		} else if (is_leader) {
			Intent manageIntent = new Intent(activity, ActionManagementActivity.class);
			manageIntent.putExtras(data);
			startActivity(manageIntent);
		} else if (is_member) {
			Intent inviteIntent = new Intent(activity, InviteActivity.class);
			inviteIntent.putExtras(data);
			// false marks this as an activity invite for the invite screen, not a team invite.
			inviteIntent.putExtra("is_team_invite", false);
			startActivity(inviteIntent);
		} else {
			// Only sport_name is passed; the chosen team comes back through the
			// POST_TEAM_JOIN_ACTION broadcast, not as an activity result.
			Intent teamIntent = new Intent(activity, SelectTeamJoinActionActivity.class);
			teamIntent.putExtra("sport_name", sport_name);
			startActivity(teamIntent);
		}
	}

	/**
	 * 以选中的球队参加活动
	 */
	private void joinAction(String team_id) {
		// The request names the activity and the user's chosen team, signed with the common
		// timestamp and token fields.
		HashMap<String, String> joinMap = new HashMap<String, String>();
		joinMap.put("actioncode", "activity_myteam_add");
		joinMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
		joinMap.put("activity_id", activity_id);
		joinMap.put("team_id", team_id);
		String timeStamp = TimeInfo.getTimeString();
		joinMap.put("timestamp", timeStamp);
		// The token is derived from the timestamp and then from the user guid, so the timestamp
		// sent must be the one used here.
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		joinMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));
		((BaseActivity) activity).mUtilVolley.onRequestPost(joinMap, activity, URLString.URL_ACTIVITY,
				joinResponseListener, errorListener);
	}

	/**
	 * On success it shows a tip and broadcasts the details refresh; on failure it hands the
	 * server's code and message to ShowError.
	 */
	Response.Listener<JSONObject> joinResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				new SuccessTipToast(activity, "加入成功").show();
				// 详情页重新获取数据（成员页随之刷新）
				mLocalBroadcastManager.sendBroadcast(new Intent("com.action.hzzq.UPDATE_ACTION_DETAILS"));
			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	/**
	 * Network failures reach ShowError with an empty code and the Volley message.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) activity).ShowError("", error.getMessage());
		}
	};

	private void share(SHARE_MEDIA platform) {
		// 分享活动名称及海报
		mController.setShareContent(data.getString("activity_name"));
		mController.setShareMedia(new UMImage(activity, data.getString("activity_logo")));
		mController.postShare(activity, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only code 200 counts as success; any other code shows the failure toast.
				if (eCode == 200) {
					new SuccessTipToast(activity, "分享成功").show();
				} else {
					new ErrorTipToast(activity, "分享失败").show();
				}
			}
		});
	}
}
