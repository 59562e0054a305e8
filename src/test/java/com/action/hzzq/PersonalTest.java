/*
 * Robolectric tests that drive the personal screens against the backend from TestSupport.server(),
 * reading and writing its store directly to seed users and check what the screens saved. Most
 * tests log a user in through TestSupport.loggedIn, build a screen with Robolectric, click views
 * or call menu handlers, and use TestSupport.waitFor for asynchronous updates before asserting on
 * view text or stored rows. Hidden listeners and popups are reached through reflection.
 */
package com.action.hzzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.EditNameActivity;
import com.action.hzzq.sporter.PerfectInformationActivity;
import com.action.hzzq.sporter.PersonalCenterActivity;
import com.action.hzzq.sporter.UpdateUserDataActivity;
import com.action.hzzq.sporter.MyQRCodeActivity;
import com.action.hzzq.sporter.MainActivity;
import com.action.hzzq.sporter.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;
import static org.robolectric.Shadows.shadowOf;

import java.util.Base64;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import server.BackendServer;

/** Personal center, perfect information, edit my data, personal folder, my QR code. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	private Application app;
	/**
	 * Every direct read or write of its store in these tests happens inside synchronized
	 * (server.store).
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Fetched again before each test because Robolectric gives each test a fresh application.
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.server();
	}

	/**
	 * Logs in a user with nickname 小明 plus the phone's last two digits (a phone ending in 05 gives
	 * 小明05, the name the QR test expects), then adds birth date, height and weight.
	 */
	private JSONObject user(String phone) throws Exception {
		JSONObject user = TestSupport.loggedIn(app, phone, "小明" + phone.substring(phone.length() - 2));
		// The returned object is changed in place under the store lock; the center later shows
		// these values as 175cm and 70.
		synchronized (server.store) {
			user.put("born_date", "1990-5-7").put("height", "175").put("weight", "70");
		}
		return user;
	}

	/** The QR image decodes (zxing) to the 3DES+BASE64 payload of my user id. */
	@Test
	public void myQRCodeDecodesToMyUserId() throws Exception {
		JSONObject user = user("13900000005");
		// The QR screen takes user id, nickname and logo only from the intent extras; an empty
		// logo is passed.
		Intent intent = new Intent(app, MyQRCodeActivity.class).putExtra("user_id", user.getString("user_guid"))
				.putExtra("nickname", "小明05").putExtra("user_logo", "");
		MyQRCodeActivity activity = Robolectric.buildActivity(MyQRCodeActivity.class, intent).setup().get();

		assertEquals("小明05", ((TextView) activity.findViewById(R.id.textView_myqrcode_user_name)).getText().toString());
		// The code is read from the image view's background drawable, so the cast holds only if
		// the screen sets the bitmap as background.
		Bitmap bitmap = ((BitmapDrawable) activity.findViewById(R.id.imageView_myqrcode_usercode).getBackground()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// getPixels fills the array row by row with stride equal to the width, the layout
		// RGBLuminanceSource expects.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// HybridBinarizer turns luminance into black and white for QRCodeReader; decode throws if
		// no code is found, failing the test.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();

		// getInstance("DESede") uses the provider's default mode and padding, so the app's
		// encryption must use the same defaults for this to round-trip.
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("REPLACE_WITH_24_BYTE_KEY".getBytes(), "DESede"));
		// The MIME decoder skips line breaks the Base64 text may contain; the plaintext is read as
		// UTF-8 JSON with a type and an id.
		JSONObject payload = new JSONObject(new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), "UTF-8"));
		assertEquals("user", payload.getString("type"));
		assertEquals(user.getString("user_guid"), payload.getString("id"));
	}

	/** An empty name is caught on the edit name screen, a name goes back to the caller. */
	@Test
	public void editNameCatchesEmptyName() throws Exception {
		Intent intent = new Intent(app, EditNameActivity.class).putExtra("name", "").putExtra("is_modify_team_name", false);
		EditNameActivity activity = Robolectric.buildActivity(EditNameActivity.class, intent).setup().get();
		// The menu handler is called directly with a fake item, so no action bar is needed.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_invite_ok));
		assertTrue(!activity.isFinishing());
		// An empty name leaves the screen open and shows a custom toast view whose message sits in
		// textview_error_tip_msg.
		assertEquals("昵称不能为空", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview_error_tip_msg)).getText().toString());

		((TextView) activity.findViewById(R.id.editText_editname_intro)).setText("小红");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_invite_ok));
		assertTrue(activity.isFinishing());
		// Result code 5000 with the name extra is the same answer editMyDataUpdatesTheCenter feeds
		// back to the update screen.
		assertEquals(5000, shadowOf(activity).getResultCode());
		assertEquals("小红", shadowOf(activity).getResultIntent().getStringExtra("name"));
	}

	/**
	 * Throws NullPointerException if the id is not in the current layout, ClassCastException if it
	 * is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private PersonalCenterActivity openCenter() throws Exception {
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// The level text fills in only once the center's user data has loaded, so a non-empty
		// level marks the screen ready for the other asserts.
		TestSupport.waitFor(() -> text(center, R.id.textView_personalcenter_userleve).length() > 0);
		return center;
	}

	/** After registering, the wizard stores nickname, gender, birth date, height and weight; the center shows them. */
	@Test
	public void perfectInformationIsStoredAndShown() throws Exception {
		// An empty nickname matches a user just registered, so the wizard supplies the name.
		JSONObject user = TestSupport.loggedIn(app, "13900000001", "");
		// as the registration's mine_info leaves it
		app.getSharedPreferences("sp_file", 0).edit().putString("sp_userlocation", "杭州").commit();
		PerfectInformationActivity wizard = Robolectric.buildActivity(PerfectInformationActivity.class).setup().get();

		((EditText) wizard.findViewById(R.id.editText_fragment_nickname_new_nickname)).setText("阿强");
		wizard.findViewById(R.id.button_fragment_nickname_new_next).performClick();
		// Each step's views exist only after the previous step's page is shown, hence a wait
		// between clicks.
		TestSupport.waitFor(() -> wizard.findViewById(R.id.linearLayout_fragment_choicegender_new_female) != null);
		wizard.findViewById(R.id.linearLayout_fragment_choicegender_new_female).performClick();
		TestSupport.waitFor(() -> wizard.findViewById(R.id.numberPicker_fragment_choicebirthdate_new_year) != null);
		NumberPicker year = (NumberPicker) wizard.findViewById(R.id.numberPicker_fragment_choicebirthdate_new_year);
		year.setValue(2000);
		// setValue does not call the picker's listener, so the private mOnValueChangeListener is
		// read by reflection and called by hand with old value 0 and new value 2000.
		Field listener = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
		listener.setAccessible(true);
		((NumberPicker.OnValueChangeListener) listener.get(year)).onValueChange(year, 0, 2000);
		TestSupport.waitFor(() -> "2000".equals(text(wizard, R.id.textView_fragment_choicebirthdate_new_year)));
		wizard.findViewById(R.id.button_select_date_next).performClick();
		TestSupport.waitFor(() -> wizard.findViewById(R.id.button_fragment_personal_complete) != null);
		wizard.findViewById(R.id.button_fragment_personal_complete).performClick();
		TestSupport.waitFor(wizard::isFinishing);

		JSONObject stored;
		synchronized (server.store) {
			// The row is copied through toString under the lock, so later asserts read a snapshot
			// instead of the live row.
			stored = new JSONObject(server.store.first("users", "user_guid", user.getString("user_guid")).toString());
		}
		assertEquals("阿强", stored.getString("nickname"));
		assertEquals("2", stored.getString("sex"));
		// Only the year is picked, so month and day keep the wizard's defaults and just the prefix
		// is checked.
		assertTrue(stored.getString("born_date").startsWith("2000-"));
		// Height is never entered, so 150 is the wizard's default; weight likewise shows as 30 on
		// the center.
		assertEquals("150", stored.getString("height"));
		assertEquals("杭州", stored.getString("city"));

		PersonalCenterActivity center = openCenter();
		assertEquals("阿强", text(center, R.id.textView_personalcenter_username));
		assertEquals("150cm", text(center, R.id.textView_personalcenter_userheight));
		assertEquals("30", text(center, R.id.textView_personalcenter_userweight));
		// Age comes from the birth date and today's date, so only the 岁 suffix is fixed.
		assertTrue(text(center, R.id.textView_personalcenter_userage).endsWith("岁"));
		assertTrue(((BaseActivity) center).getUserHeadUrl().contains("/qiniu/user/"));
	}

	/** The center shows my data, the power page (tags from my activities) and my schedule of today. */
	@Test
	public void personalCenterShowsMyDataAndPages() throws Exception {
		JSONObject user = user("13900000002");
		synchronized (server.store) {
			// not rated yet: the chart keeps its placeholder and the tags still show
			user.put("attr_atk", "");
			// Starting at the current minute in yyyy-MM-dd HH:mm puts the activity in today's
			// schedule.
			server.store.insert("activities", new JSONObject().put("user_guid", user.getString("user_guid"))
					.put("activity_name", "周末篮球赛").put("sport_name", "篮球")
					.put("activity_start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		}
		PersonalCenterActivity center = openCenter();
		assertEquals("小明02", text(center, R.id.textView_personalcenter_username));
		assertEquals("杭州", text(center, R.id.textView_personalcenter_userloc));
		assertEquals("175cm", text(center, R.id.textView_personalcenter_userheight));
		assertEquals("70", text(center, R.id.textView_personalcenter_userweight));

		// Labels come from the sports of the user's activities: the single basketball activity
		// fills label01 with 篮球 and shows its layout.
		TestSupport.waitFor(() -> "篮球".equals(text(center, R.id.textView_personal_label01)));
		assertEquals(View.VISIBLE, center.findViewById(R.id.linearLayout_personal_label01).getVisibility());

		center.findViewById(R.id.linearLayout_personalcenter_schedule).performClick();
		ListView list = (ListView) center.findViewById(R.id.listView_schedule_management_datalist);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		// ListView builds rows only during layout, so measuring and laying it out in a 480x800 box
		// makes the first row exist before its text is looked up.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("周末篮球赛", text(center, R.id.textView_mineactlist_actionname));
	}

	/** My data is edited (name through EditNameActivity, sex) and the center then shows it; height and weight open though never set. */
	@Test
	public void editMyDataUpdatesTheCenter() throws Exception {
		JSONObject user = user("13900000003");
		synchronized (server.store) {
			// With height and weight removed from the user, the height screen must open showing 0.
			user.remove("height");
			user.remove("weight");
		}
		PersonalCenterActivity center = openCenter();
		center.findViewById(R.id.relativeLayout_personalcenter_modifymydata).performClick();
		Intent edit = shadowOf(center).getNextStartedActivity();
		UpdateUserDataActivity update = Robolectric.buildActivity(UpdateUserDataActivity.class, edit).setup().get();
		assertEquals("小明03", text(update, R.id.textview_updatepersonaldata_nickname));
		assertEquals("1990-5-7", text(update, R.id.textview_updatepersonaldata_myage));

		update.findViewById(R.id.linearLayout_updatepersonaldata_nickname_background).performClick();
		// The nickname row starts EditNameActivity; instead of running it, the test answers with
		// code 5000 and a new name.
		Intent nameIntent = shadowOf(update).getNextStartedActivity();
		assertEquals(EditNameActivity.class.getName(), nameIntent.getComponent().getClassName());
		shadowOf(update).receiveResult(nameIntent, 5000, new Intent().putExtra("name", "小刚"));
		// The update screen saves the name on that result; the store is polled until it changes.
		TestSupport.waitFor(() -> {
			synchronized (server.store) {
				return "小刚".equals(server.store.first("users", "user_guid", user.getString("user_guid")).getString("nickname"));
			}
		});

		update.findViewById(R.id.linearLayout_updatepersonaldata_gender_background).performClick();
		// The gender chooser is a PopupWindow in the private chooseGenderView field, outside the
		// activity's view tree, so it is reached by reflection.
		Field pop = UpdateUserDataActivity.class.getDeclaredField("chooseGenderView");
		pop.setAccessible(true);
		((PopupWindow) pop.get(update)).getContentView().findViewById(R.id.linearLayout_updateuserdata_popview_female).performClick();
		TestSupport.waitFor(() -> {
			synchronized (server.store) {
				return "2".equals(server.store.first("users", "user_guid", user.getString("user_guid")).getString("sex"));
			}
		});

		update.findViewById(R.id.linearLayout_updatepersonaldata_height_background).performClick();
		PerfectInformationActivity heightScreen = Robolectric.buildActivity(PerfectInformationActivity.class,
				shadowOf(update).getNextStartedActivity()).setup().get();
		TestSupport.waitFor(() -> heightScreen.findViewById(R.id.textView_fragment_personal_hight) != null);
		assertEquals("0", text(heightScreen, R.id.textView_fragment_personal_hight));

		// android.R.id.home is the up button; the update screen finishes and the still-open center
		// reloads and shows the new name.
		update.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(update.isFinishing());
		TestSupport.waitFor(() -> "小刚".equals(text(center, R.id.textView_personalcenter_username)));
	}

	/** The personal folder (drawer item 1, logged in): add an id card image, see it, delete it. */
	@Test
	public void personalFolderAddsShowsAndDeletesAnImage() throws Exception {
		JSONObject user = user("13900000004");
		// The extra open=1 makes MainActivity show drawer item 1, the personal folder, on start.
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("open", 1)).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridView_personal_folder_idcard);
		// Before any upload the grid has one item; position 0 is the one clicked to add an image.
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

		java.io.File file = new java.io.File(app.getCacheDir(), "idcard.jpg");
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		// A real 40x30 JPEG is written to the cache dir; the stream is closed before the upload so
		// the bytes are flushed.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		grid.performItemClick(null, 0, 0);
		android.support.v4.app.Fragment folder = ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.container);
		java.util.ArrayList<String> files = new java.util.ArrayList<String>();
		files.add(file.getPath());
		// The picker is not run: its answer (codes 109 and a files list) goes straight to the
		// fragment in R.id.container, skipping the activity's usual routing.
		folder.onActivityResult(109, 109, new Intent().putStringArrayListExtra("files", files));
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
		synchronized (server.store) {
			// The upload is recorded on the server under target private_idcard.
			assertEquals(1, server.store.find("uploads", "target", "private_idcard").size());
		}

		// A long press on position 0 asks to delete; the positive button removes the image from
		// the grid and from the server's uploads.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
		synchronized (server.store) {
			assertEquals(0, server.store.find("uploads", "target", "private_idcard").size());
		}
	}
}
