package com.action.hzzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.ActionNoticeActivity;
import com.action.hzzq.sporter.EditActionActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.ReleaseNoticeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.BackendServer;

/** Issue 7: managing a published activity. */
@RunWith(RobolectricTestRunner.class)
public class ManageTest {

	private Application app;
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.server();
	}

	/** An activity organised by a logged-in user; returns the extras the details screen passes to the manage screen. */
	private Bundle myActivity(String phone) throws Exception {
		JSONObject user = TestSupport.loggedIn(app, phone, "组织者" + phone.substring(9));
		Bundle data = new Bundle();
		synchronized (server.store) {
			JSONObject activity = server.store.insert("activities", new JSONObject().put("user_guid", user.getString("user_guid"))
					.put("activity_name", "足球赛" + phone).put("activity_content", "周末友谊赛").put("activity_address", "西湖体育场")
					.put("activity_max_num", "8").put("min_age", "18").put("max_age", "40").put("match_type", "2").put("activity_type", "2"));
			activity.put("activity_id", "m" + activity.getString("id") + "-" + phone);
			data.putString("activity_id", activity.getString("activity_id"));
		}
		for (String key : new String[] { "activity_name", "activity_content", "activity_address", "activity_max_num", "min_age", "max_age" }) {
			data.putString(key, activity(data.getString("activity_id")).getString(key));
		}
		data.putString("activity_logo", "");
		data.putString("creator_logo", "");
		data.putString("match_type", "2");
		data.putString("is_member", "1");
		data.putBoolean("is_leader", true);
		return data;
	}

	private JSONObject activity(String id) {
		synchronized (server.store) {
			return server.store.first("activities", "activity_id", id);
		}
	}

	/** Job 3: release a notice (an empty one is caught), it is listed, then deleted after the confirm dialog. */
	@Test
	public void noticeReleaseListDelete() throws Exception {
		Bundle data = myActivity("13800000701");
		ActionNoticeActivity notices = Robolectric.buildActivity(ActionNoticeActivity.class,
				new Intent(app, ActionNoticeActivity.class).putExtras(data)).setup().get();
		notices.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_activity_actionnotice_add));
		Intent next = shadowOf(notices).getNextStartedActivity();
		ReleaseNoticeActivity release = Robolectric.buildActivity(ReleaseNoticeActivity.class, next).setup().get();

		release.findViewById(R.id.button_actionnoticeactivity_send).performClick();
		assertEquals("请输入内容", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview_error_tip_msg)).getText().toString());
		assertFalse(release.isFinishing());

		((EditText) release.findViewById(R.id.editText_actionnoticeactivity_noticecontent)).setText("周六下午两点集合");
		release.findViewById(R.id.button_actionnoticeactivity_send).performClick();
		TestSupport.waitFor(() -> release.isFinishing());
		final ListView list = (ListView) notices.findViewById(R.id.listView_actionNoticeActivity_noticelist);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("周六下午两点集合", ((TextView) row.findViewById(R.id.textView_action_message_notification_notice)).getText().toString());

		row.findViewById(R.id.imageView_action_message_notification_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
		synchronized (server.store) {
			assertTrue(server.store.find("activity_notices", "activity_id", data.getString("activity_id")).isEmpty());
		}
	}

	/** Job 4: edit the activity; the stored activity (read by the details) has the new values. */
	@Test
	public void editActivity() throws Exception {
		Bundle data = myActivity("13800000702");
		EditActionActivity edit = Robolectric.buildActivity(EditActionActivity.class,
				new Intent(app, EditActionActivity.class).putExtras(data)).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.editText_publishaction_name);
		assertEquals("足球赛13800000702", name.getText().toString());

		name.setText("");
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.modifyMyActionactivity_menu_completeModify));
		assertFalse(edit.isFinishing());

		name.setText("篮球赛");
		((EditText) edit.findViewById(R.id.editText_publishaction_address)).setText("黄龙体育中心");
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.modifyMyActionactivity_menu_completeModify));
		TestSupport.waitFor(() -> edit.isFinishing());
		JSONObject stored = activity(data.getString("activity_id"));
		assertEquals("篮球赛", stored.getString("activity_name"));
		assertEquals("黄龙体育中心", stored.getString("activity_address"));
		assertEquals("周末友谊赛", stored.getString("activity_content"));
	}
}
