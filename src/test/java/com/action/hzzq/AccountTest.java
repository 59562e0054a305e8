/*
 * Runs the account screens end to end under Robolectric against the in-process BackendServer
 * returned by TestSupport.server. Each test seeds the server's store or the sp_file preferences,
 * then drives the app from LoadingActivity into MainActivity's drawer by clicking views. It waits
 * with TestSupport.waitFor for answers that arrive on other threads, and finally checks toasts,
 * view visibility, preferences and store rows. The static helpers startApp, section and confirm
 * are package-visible. Store access is mostly wrapped in its lock because requests are answered on
 * other threads.
 */
package com.action.hzzq;

import static com.action.hzzq.SettingsTest.next;
import static com.action.hzzq.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.FindPasswordActivity;
import com.action.hzzq.sporter.LoadingActivity;
import com.action.hzzq.sporter.LoginActivity;
import com.action.hzzq.sporter.MainActivity;
import com.action.hzzq.sporter.ModifyPasswordActivity;
import com.action.hzzq.sporter.PerfectInformationActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.RegisterActivity;
import com.action.hzzq.sporter.ResetPasswordActivity;
import com.action.hzzq.util.Md5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import server.BackendServer;

/** Register, log in, log out, find and reset password, change password, account safety. Third-party sign-in and binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Application app;
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each test gets the server through TestSupport, and the tests below seed and read its
		// store directly.
		server = TestSupport.server();
	}

	@After
	public void tearDown() {
		// The sign-in tests set these properties; clearing them means later tests, which expect
		// sign-in to fail without them, start unaffected.
		System.clearProperty("sporter.sns.uid");
		System.clearProperty("sporter.sns.name");
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("sp_file", Context.MODE_PRIVATE);
	}

	/** A registered account in the replacement's store, with the password as the app sends it. */
	private JSONObject account(String phone, String password, String nickname) throws Exception {
		// The GUID is "guid-" followed by the phone, and the password is stored as its MD5, so a
		// login from the app matches it.
		JSONObject user = new JSONObject().put("user_guid", "guid-" + phone).put("phonenumber", phone)
				.put("password", Md5Util.getMD5(password)).put("nickname", nickname).put("sex", "1").put("city", "杭州").put("logo", "");
		// The store is locked because the server handles requests on other threads.
		synchronized (server.store) {
			server.store.insert("users", user);
		}
		return user;
	}

	/** The code the replacement sent to the phone (what the user reads in the SMS), once the app has its answer. */
	private String codeSentTo(final String phone) throws Exception {
		// The first wait ends once the server has stored a code for this phone.
		TestSupport.waitFor(() -> {
			synchronized (server.store) {
				return server.store.first("verification_codes", "phonenumber", phone) != null;
			}
		});
		// Answers arrive on several threads: the next request's answer must not overtake this one.
		TestSupport.waitFor(() -> app.getString(R.string.tip_verify_code_get_success).equals(toastText()));
		synchronized (server.store) {
			return server.store.first("verification_codes", "phonenumber", phone).getString("code");
		}
	}

	private String passwordOf(String phone) throws Exception {
		synchronized (server.store) {
			return server.store.first("users", "phonenumber", phone).getString("password");
		}
	}

	/**
	 * Fills a field by id without simulating key presses.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The program's start: LoadingActivity hands over to MainActivity (with the drawer), as the launcher starts it. */
	static MainActivity startApp(Application app) throws Exception {
		// commit, not apply, so both values are stored before LoadingActivity is built.
		app.getSharedPreferences("sp_file", Context.MODE_PRIVATE).edit().putString("sp_firstsetup", "alreadySetUp1")
				.putString("sp_user_actionlocation", "杭州").commit();
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The hand-over need not happen inside setup, so the test polls until an activity start
		// has been recorded.
		TestSupport.waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		Intent intent = shadowOf(loading).getNextStartedActivity();
		// Fails at once if LoadingActivity started anything other than MainActivity.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// MainActivity is built from the recorded intent, so any extras that LoadingActivity added
		// reach it.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Picks a drawer section (0 home, 1 personal folder, 2 account safety, 3 about us). */
	static void section(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.listView_navigationDrawerFragment_menu);
		// performItemClick takes a list position, so the header count is added: with one header,
		// section 2 becomes position 3.
		list.performItemClick(null, position + list.getHeaderViewsCount(), position);
		// Idling the main looper runs the work the click posted before the test looks at the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the latest dialog. */
	static void confirm() {
		// Acts on the dialog shown last, so the caller must have just opened the dialog it means
		// to confirm.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String drawerName(MainActivity main) {
		return ((TextView) main.findViewById(R.id.textView_navigation_login_name)).getText().toString();
	}

	/**
	 * Expects a logged-out drawer: the dialog of the logout row then offers login, as
	 * logoutFromDrawer checks, and confirming it opens LoginActivity.
	 */
	private static LoginActivity loginScreenFromDrawer(MainActivity main) {
		main.findViewById(R.id.linearLayout_navigationDrawerFragment_logout).performClick();
		confirm();
		return next(main, LoginActivity.class);
	}

	/** Logs out from the drawer and opens the login screen from it. */
	private static LoginActivity logOutToLogin(final MainActivity main) throws Exception {
		main.findViewById(R.id.linearLayout_navigationDrawerFragment_logout).performClick();
		confirm();
		final String loggedOut = main.getString(R.string.MainActivity_fragment_title_username);
		// Waiting for the logged-out name ensures the second click below finds the logged-out
		// state.
		TestSupport.waitFor(() -> loggedOut.equals(drawerName(main)));
		return loginScreenFromDrawer(main);
	}

	/** Register with phone, code and password (a wrong code is refused); the app logs in and goes on to PerfectInformationActivity. */
	@Test
	public void registerNewAccount() throws Exception {
		// Section 2 is account safety, which while logged out shows the login and register
		// buttons.
		MainActivity main = startApp(app);
		section(main, 2);
		// The other-login toggle slides out and back, and the buttons are there again.
		for (int i = 0; i < 2; i++) {
			main.findViewById(R.id.textView_loginOrRegister_show_other_login).performClick();
			// Two seconds of looper time let each slide finish before the next click.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_loginORregister_register).getVisibility());
		main.findViewById(R.id.button_loginORregister_register).performClick();
		final RegisterActivity register = next(main, RegisterActivity.class);
		type(register, R.id.editText_register_new_phoneNumber, "13800000201");
		register.findViewById(R.id.button_register_new_verify).performClick();
		String code = codeSentTo("13800000201");
		type(register, R.id.editText_register_new_password, "abc123");

		// A wrong four-digit code derived from the real one: 4711 becomes 4712 and 9999 wraps to
		// 0000, so for any code below 10000 it differs from the real code.
		type(register, R.id.editText_register_new_verify, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		register.findViewById(R.id.button_register_new_creat).performClick();
		TestSupport.waitFor(() -> "验证码错误".equals(toastText()));

		type(register, R.id.editText_register_new_verify, code);
		register.findViewById(R.id.button_register_new_creat).performClick();
		// A successful create ends in a dialog that is confirmed before the test waits for the
		// stored login.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		confirm();
		TestSupport.waitFor(() -> "13800000201".equals(prefs().getString("sp_username", "")));
		assertTrue(prefs().getBoolean("sp_islogin", false));
		// The stored password is the MD5 of the typed one, the same form that account() seeds.
		assertEquals(Md5Util.getMD5("abc123"), passwordOf("13800000201"));
		// getNextStartedActivity consumes the recorded start and shows that RegisterActivity moved
		// on to PerfectInformationActivity.
		assertEquals(PerfectInformationActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}

	/** Log in from the drawer; empty fields are caught, a wrong password shows the server's error, then the drawer shows the name. */
	@Test
	public void loginShowsNameInDrawer() throws Exception {
		account("13800000202", "abc123", "跑步者");
		final MainActivity main = startApp(app);
		final LoginActivity login = loginScreenFromDrawer(main);

		login.findViewById(R.id.button_login_new_enter).performClick();
		// Checked without waiting: the empty-field error is already shown when the click returns.
		assertEquals(app.getString(R.string.tip_enter_the_phone_number_is_wrong), toastText());

		type(login, R.id.editText_login_new_phone, "13800000202");
		type(login, R.id.editText_login_new_passerword, "wrong1");
		login.findViewById(R.id.button_login_new_enter).performClick();
		TestSupport.waitFor(() -> "密码错误".equals(toastText()));
		// A refused login must leave the session flag unset.
		assertFalse(prefs().getBoolean("sp_islogin", false));

		type(login, R.id.editText_login_new_passerword, "abc123");
		login.findViewById(R.id.button_login_new_enter).performClick();
		// Requires both that the login screen is finishing and that the drawer of the still-open
		// MainActivity shows the name.
		TestSupport.waitFor(() -> login.isFinishing() && "跑步者".equals(drawerName(main)));
		assertTrue(prefs().getBoolean("sp_islogin", false));
	}

	/** Log out from the drawer; the app is logged out and the drawer offers login again. */
	@Test
	public void logoutFromDrawer() throws Exception {
		// The session comes from TestSupport.loggedIn rather than from the login screen.
		TestSupport.loggedIn(app, "13800000203", "退出者");
		final MainActivity main = startApp(app);
		assertEquals("退出者", drawerName(main));

		main.findViewById(R.id.linearLayout_navigationDrawerFragment_logout).performClick();
		confirm();
		final String loggedOut = app.getString(R.string.MainActivity_fragment_title_username);
		TestSupport.waitFor(() -> loggedOut.equals(drawerName(main)));
		assertFalse(prefs().getBoolean("sp_islogin", true));
		// The GUID preference is emptied rather than removed; a missing key would return the null
		// default and fail this check.
		assertEquals("", prefs().getString("sp_LOGINGUID", null));

		// A second click on the same row now shows the login prompt instead of the logout one.
		main.findViewById(R.id.linearLayout_navigationDrawerFragment_logout).performClick();
		assertEquals(app.getString(R.string.dialog_login_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Step 1 gets a code, step 2 checks it (a wrong one is refused), ResetPasswordActivity sets the new password. */
	@Test
	public void findPasswordSetsNewPassword() throws Exception {
		account("13800000204", "old123", "找回者");
		MainActivity main = startApp(app);
		section(main, 2);
		// While logged out, section 2 offers the login button that leads to the forgotten-password
		// link.
		main.findViewById(R.id.button_loginORregister_enter).performClick();
		LoginActivity fromLogin = next(main, LoginActivity.class);
		fromLogin.findViewById(R.id.linearLayout_login_new_forgetpassword).performClick();
		final FindPasswordActivity find = next(fromLogin, FindPasswordActivity.class);
		type(find, R.id.editText_fragment_findpassword_new_phone, "13800000204");
		find.findViewById(R.id.button_fragment_findpassword_new_get_verify).performClick();
		String code = codeSentTo("13800000204");
		// Step 2 is used only after the activity has recorded the phone from step 1.
		TestSupport.waitFor(() -> "13800000204".equals(find.getPhone()));

		String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
		type(find, R.id.editText_fragment_step2_findpassword_new_verifycode, wrong);
		find.findViewById(R.id.button_fragment_step2_findpassword_new_get_verify).performClick();
		TestSupport.waitFor(() -> "验证码错误".equals(toastText()));
		// A refused code must start no activity.
		assertNull(shadowOf(find).getNextStartedActivity());

		type(find, R.id.editText_fragment_step2_findpassword_new_verifycode, code);
		find.findViewById(R.id.button_fragment_step2_findpassword_new_get_verify).performClick();
		// The right code finishes FindPasswordActivity, and the next started activity is
		// ResetPasswordActivity.
		TestSupport.waitFor(() -> find.isFinishing());
		final ResetPasswordActivity reset = next(find, ResetPasswordActivity.class);
		type(reset, R.id.editText_resetpassword_newpassword, "new456");
		type(reset, R.id.editText_resetpassword_checkpassword, "new456");
		reset.findViewById(R.id.button_resetpassword_finish).performClick();
		TestSupport.waitFor(() -> reset.isFinishing());

		// The server now holds the MD5 of the new password.
		assertEquals(Md5Util.getMD5("new456"), passwordOf("13800000204"));

		final LoginActivity login = loginScreenFromDrawer(main);
		type(login, R.id.editText_login_new_phone, "13800000204");
		// Logging in with the old password is refused before the new one succeeds.
		type(login, R.id.editText_login_new_passerword, "old123");
		login.findViewById(R.id.button_login_new_enter).performClick();
		TestSupport.waitFor(() -> "密码错误".equals(toastText()));
		type(login, R.id.editText_login_new_passerword, "new456");
		login.findViewById(R.id.button_login_new_enter).performClick();
		TestSupport.waitFor(() -> login.isFinishing());
		assertTrue(prefs().getBoolean("sp_islogin", false));
	}

	/** Change password from the safety section; a wrong old password is refused by the server. */
	@Test
	public void modifyPasswordFromSafetySection() throws Exception {
		TestSupport.loggedIn(app, "13800000205", "改密者");
		synchronized (server.store) {
			// The password is overwritten with a known MD5, so old123 counts as the correct old
			// password.
			server.store.first("users", "phonenumber", "13800000205").put("password", Md5Util.getMD5("old123"));
		}
		final MainActivity main = startApp(app);
		section(main, 2);
		// The section fills in asynchronously, so the test waits for the password row before
		// clicking it.
		TestSupport.waitFor(() -> main.findViewById(R.id.linearLayout_main_safetymanagementfragment_password_background).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.imageView_main_safetymanagementfragment_modify_password).performClick();
		final ModifyPasswordActivity modify = next(main, ModifyPasswordActivity.class);
		type(modify, R.id.editText_modify_password_oldpassword, "bad999");
		type(modify, R.id.editText_modify_password_new_password, "new456");
		modify.findViewById(R.id.button_modify_password_confirm).performClick();
		TestSupport.waitFor(() -> "旧密码错误".equals(toastText()));
		// A refused change keeps the screen open.
		assertFalse(modify.isFinishing());

		type(modify, R.id.editText_modify_password_oldpassword, "old123");
		modify.findViewById(R.id.button_modify_password_confirm).performClick();
		TestSupport.waitFor(() -> modify.isFinishing());
		assertEquals(Md5Util.getMD5("new456"), passwordOf("13800000205"));
	}

	/** The safety section shows the bound phone and the bindings the server reports; without the sign-in settings a bind changes nothing. */
	@Test
	public void safetySectionShowsBindings() throws Exception {
		JSONObject user = TestSupport.loggedIn(app, "13800000206", "安全者");
		synchronized (server.store) {
			// One seeded QQ binding for this user; WeChat and Sina have none.
			server.store.insert("user_auths", new JSONObject().put("user_guid", user.getString("user_guid")).put("platform", "QQ")
					.put("authorization_code", "qq-uid-206"));
		}
		final MainActivity main = startApp(app);
		section(main, 2);
		TestSupport.waitFor(() -> main.findViewById(R.id.linearLayout_main_safetymanagementfragment_is_bunding_phone).getVisibility() == View.VISIBLE);
		// QQ shows its bound row, WeChat shows its bind button, and the bound row for Sina stays
		// hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout_main_safetymanagementfragment_is_bunding_qq).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout_main_safetymanagementfragment_bunding_wechat).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.linearLayout_main_safetymanagementfragment_is_bunding_sina).getVisibility());

		// With no sporter.sns properties set, binding WeChat ends in the platform error toast.
		main.findViewById(R.id.imageView_main_safetymanagementfragment_bunding_wechat).performClick();
		TestSupport.waitFor(() -> app.getString(R.string.tip_login_platform_onunsuccess).equals(toastText()));
		synchronized (server.store) {
			// Still only the seeded QQ row.
			assertEquals(1, server.store.find("user_auths", "user_guid", user.getString("user_guid")).size());
		}
	}

	/** QQ sign-in makes an account for the uid and shows its name; the same uid signs in to it again; WeChat's same uid is another binding. */
	@Test
	public void qqSignInMakesOneAccount() throws Exception {
		// These properties are the sign-in settings used here: the uid, and the nickname that the
		// drawer is expected to show.
		System.setProperty("sporter.sns.uid", "uid-17-1");
		System.setProperty("sporter.sns.name", "企鹅");
		final MainActivity main = startApp(app);
		section(main, 2);
		main.findViewById(R.id.button_loginORregister_enter).performClick();
		final LoginActivity login = next(main, LoginActivity.class);
		login.findViewById(R.id.linearLayout_login_new_qq).performClick();
		TestSupport.waitFor(() -> login.isFinishing() && "企鹅".equals(drawerName(main)));
		String guid = prefs().getString("sp_LOGINGUID", "");

		final LoginActivity again = logOutToLogin(main);
		again.findViewById(R.id.linearLayout_login_new_qq).performClick();
		TestSupport.waitFor(() -> again.isFinishing() && "企鹅".equals(drawerName(main)));
		// The same uid on QQ signs in to the same account, so the GUID is unchanged.
		assertEquals(guid, prefs().getString("sp_LOGINGUID", ""));

		final LoginActivity wechat = logOutToLogin(main);
		wechat.findViewById(R.id.linearLayout_login_new_wechat).performClick();
		TestSupport.waitFor(() -> wechat.isFinishing() && "企鹅".equals(drawerName(main)));
		// The same uid through WeChat makes a second account with its own GUID, which leaves two
		// user_auths rows with that uid.
		assertNotEquals(guid, prefs().getString("sp_LOGINGUID", ""));
		synchronized (server.store) {
			assertEquals(2, server.store.find("user_auths", "authorization_code", "uid-17-1").size());
		}
	}

	/** A phone account binds QQ; a uid another user holds shows the server's error. */
	@Test
	public void bindQqInSafetySection() throws Exception {
		TestSupport.loggedIn(app, "13800001702", "绑定者");
		synchronized (server.store) {
			// The uid tried first is already held by guid-other.
			server.store.insert("user_auths", new JSONObject().put("user_guid", "guid-other").put("platform", "QQ")
					.put("authorization_code", "uid-17-2-held"));
		}
		final MainActivity main = startApp(app);
		section(main, 2);
		TestSupport.waitFor(() -> main.findViewById(R.id.linearLayout_main_safetymanagementfragment_is_bunding_phone).getVisibility() == View.VISIBLE);
		// Set only now, after the section has loaded and just before the bind click.
		System.setProperty("sporter.sns.uid", "uid-17-2-held");
		main.findViewById(R.id.imageView_main_safetymanagementfragment_bunding_qq).performClick();
		TestSupport.waitFor(() -> "该帐号已绑定其他用户".equals(toastText()));

		System.setProperty("sporter.sns.uid", "uid-17-2");
		main.findViewById(R.id.imageView_main_safetymanagementfragment_bunding_qq).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.linearLayout_main_safetymanagementfragment_is_bunding_qq).getVisibility() == View.VISIBLE);
		// Once bound, the QQ bind button gives way to the bound row.
		assertEquals(View.GONE, main.findViewById(R.id.linearLayout_main_safetymanagementfragment_bunding_qq).getVisibility());
	}

	/** Without the settings, QQ sign-in ends in the error toast and makes no account (binding: safetySectionShowsBindings). */
	@Test
	public void qqSignInWithoutSettingsFails() throws Exception {
		final MainActivity main = startApp(app);
		final LoginActivity login = loginScreenFromDrawer(main);
		// Counted before the click to show that the failed sign-in adds no user.
		int users = server.store.table("users").size();
		login.findViewById(R.id.linearLayout_login_new_qq).performClick();
		TestSupport.waitFor(() -> app.getString(R.string.tip_login_platform_onunsuccess).equals(toastText()));
		assertFalse(prefs().getBoolean("sp_islogin", false));
		assertEquals(users, server.store.table("users").size());
	}
}
