/*
 * Part of the backend stand-in (see BackendServer): users, sign-up, login and passwords. Table "users": user_guid, phonenumber, password (as posted), nickname, sex, city, logo.
 * Also "verification_codes" (phonenumber, code, is_reg: the codes this stand-in issued, each used once), "password_resets"
 * (phonenumber: a reset allowed by a checked code) and "user_auths" (user_guid, platform, authorization_code: third-party bindings).
 */
package server;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountActions {

	private final Random random = new Random();

	/**
	 * Each handler is bound to a module and action pair through server.on. It reads the posted
	 * fields from the map p and returns the result of BackendServer.ok or fail. All handlers share
	 * the server's single Store.
	 */
	void register(BackendServer server) {
		final Store store = server.store;

		// 短信验证码：生成并记住，is_reg=1 用于注册或绑定（手机号须未注册），0 用于找回密码（须已注册）
		server.on("setting", "send_verification_code", p -> {
			String phone = p.get("phonenumber");
			// Only exactly eleven digits pass, so a ten-digit number like 1380000000 is rejected
			// with 2001.
			if (phone == null || !phone.matches("\\d{11}")) {
				return BackendServer.fail("2001", "手机号码不正确");
			}
			boolean registered = store.first("users", "phonenumber", phone) != null;
			// An is_reg of "1" requires an unregistered number. Any other value, or no value at
			// all, requires a registered number (the next check).
			if ("1".equals(p.get("is_reg")) && registered) {
				return BackendServer.fail("2002", "该手机号已注册");
			}
			if (!"1".equals(p.get("is_reg")) && !registered) {
				return BackendServer.fail("2003", "该手机号未注册");
			}
			// The %04d format zero-pads, so a draw of 7 becomes "0007" and codes are always four
			// digits.
			String code = String.format("%04d", random.nextInt(10000));
			String pwdToken = UUID.randomUUID().toString().replace("-", "");
			// Removing the phone's older codes leaves one issued code per phone. useCode's first()
			// then finds the latest code, and an earlier code stops working.
			store.table("verification_codes").removeAll(store.find("verification_codes", "phonenumber", phone));
			store.insert("verification_codes", new JSONObject().put("phonenumber", phone).put("code", code).put("is_reg", p.get("is_reg"))
					.put("pwd_token", pwdToken));
			return BackendServer.ok(new JSONObject().put("phonenumber", phone).put("pwd_token", pwdToken));
		});

		server.on("user", "register", p -> {
			String phone = p.get("phonenumber");
			// This check runs before useCode, so a sign-up refused for a taken number does not use
			// up the code.
			if (store.first("users", "phonenumber", phone) != null) {
				return BackendServer.fail("2002", "该手机号已注册");
			}
			if (!useCode(store, phone, p.get("verificationcode"))) {
				return BackendServer.fail("2004", "验证码错误");
			}
			store.insert("users", newUser(phone, p.get("password"), p.get("city")));
			return BackendServer.ok();
		});

		server.on("user", "login", p -> {
			JSONObject user = store.first("users", "phonenumber", p.get("phonenumber"));
			// Third-party accounts are stored with an empty phone number, so an empty phone could
			// match one of them. The isEmpty check turns that case into "not registered".
			if (user == null || p.get("phonenumber").isEmpty()) {
				return BackendServer.fail("2003", "该手机号未注册");
			}
			if (!user.optString("password").equals(p.get("password"))) {
				return BackendServer.fail("2005", "密码错误");
			}
			return login(user, p);
		});

		// 第三方登录：已绑定的帐号直接登录，否则以该授权新建帐号
		server.on("user", "auth_callback", p -> {
			String platform = p.get("platform");
			String code = p.get("authorization_code");
			if (platform == null || code == null || code.isEmpty()) {
				return BackendServer.fail("2006", "授权信息不完整");
			}
			JSONObject user = null;
			// If several bindings share the code, the last one on the same platform decides the
			// user.
			for (JSONObject auth : store.find("user_auths", "authorization_code", code)) {
				if (platform.equals(auth.optString("platform"))) {
					user = store.first("users", "user_guid", auth.optString("user_guid"));
				}
			}
			if (user == null) {
				// A new third-party account has no phone or password. Its nickname comes from
				// screen_name in authorization_info, and a missing field parses as "{}", which
				// gives an empty name.
				user = store.insert("users", newUser("", "", ""));
				String name = new JSONObject(p.containsKey("authorization_info") ? p.get("authorization_info") : "{}").optString("screen_name");
				user.put("nickname", name);
				store.insert("user_auths", new JSONObject().put("user_guid", user.getString("user_guid")).put("platform", platform)
						.put("authorization_code", code));
			}
			return login(user, p);
		});

		server.on("user", "user_bind_mobile", p -> {
			JSONObject user = store.first("users", "user_guid", p.get("user_guid"));
			if (user == null) {
				return BackendServer.fail("2007", "用户不存在");
			}
			String phone = p.get("phonenumber");
			JSONObject owner = store.first("users", "phonenumber", phone);
			// The rows are compared by reference, so binding a number the same account already
			// holds is allowed.
			if (owner != null && owner != user) {
				return BackendServer.fail("2002", "该手机号已注册");
			}
			if (!useCode(store, phone, p.get("verificationcode"))) {
				return BackendServer.fail("2004", "验证码错误");
			}
			// Binding sets the password as well as the number, so the account can then log in by
			// phone.
			user.put("phonenumber", phone).put("password", p.get("password"));
			return BackendServer.ok();
		});

		// 找回密码第一步：核对验证码，允许该手机号重设一次密码；pwd_token 供客户端核对
		server.on("user", "reset_password_check", p -> {
			String phone = p.get("phonenumber");
			String code = p.get("verificationcode");
			if (store.first("users", "phonenumber", phone) == null) {
				return BackendServer.fail("2003", "该手机号未注册");
			}
			if (!useCode(store, phone, code)) {
				return BackendServer.fail("2004", "验证码错误");
			}
			// This keeps at most one pending reset per phone; reset_password consumes it.
			store.table("password_resets").removeAll(store.find("password_resets", "phonenumber", phone));
			store.insert("password_resets", new JSONObject().put("phonenumber", phone));
			String timeToken = BackendServer.md5(p.get("timestamp") + "sporter");
			// The token is md5(md5(phone without its first four digits + first three code digits)
			// + md5(timestamp + "sporter")). For example, 13800001234 with code 0427 hashes
			// "0001234042". Both substrings are in range because the user's phone passed the
			// eleven-digit check when its code was issued, and the code matched a four-digit
			// issued code.
			String pwdToken = BackendServer.md5(BackendServer.md5(phone.substring(4) + code.substring(0, 3)) + timeToken);
			return BackendServer.ok(new JSONObject().put("pwd_token", pwdToken));
		});

		server.on("user", "reset_password", p -> {
			String phone = p.get("phonenumber");
			JSONObject allowed = store.first("password_resets", "phonenumber", phone);
			JSONObject user = store.first("users", "phonenumber", phone);
			if (allowed == null || user == null) {
				return BackendServer.fail("2008", "请先验证手机号");
			}
			// The allowance is removed before the password changes, so one checked code permits
			// exactly one reset.
			store.table("password_resets").remove(allowed);
			user.put("password", p.get("password"));
			return BackendServer.ok();
		});

		server.on("mineinformation", "mine_update_password", p -> {
			JSONObject user = store.first("users", "user_guid", p.get("user_guid"));
			if (user == null) {
				return BackendServer.fail("2007", "用户不存在");
			}
			// Passwords are stored as posted, so this is a plain string comparison with the posted
			// old_password.
			if (!user.optString("password").equals(p.get("old_password"))) {
				return BackendServer.fail("2009", "旧密码错误");
			}
			user.put("password", p.get("new_password"));
			return BackendServer.ok();
		});

		server.on("mineinformation", "mine_login_out", p -> {
			JSONObject user = store.first("users", "user_guid", p.get("user_guid"));
			if (user == null) {
				return BackendServer.fail("2007", "用户不存在");
			}
			// Logout clears the push client id that login recorded and marks the user offline.
			user.put("getui_clientid", "").put("online", "0");
			return BackendServer.ok();
		});

		// 绑定状态：手机号及各第三方平台
		server.on("mineinformation", "auth_manage", p -> {
			JSONObject user = store.first("users", "user_guid", p.get("user_guid"));
			if (user == null) {
				return BackendServer.fail("2007", "用户不存在");
			}
			// The mobile flag is "1" only for a non-empty phone number. The three platform flags
			// start at "0", and the loop below sets them.
			JSONObject state = new JSONObject().put("auth_mobile", user.optString("phonenumber").isEmpty() ? "0" : "1")
					.put("auth_qq", "0").put("auth_sina", "0").put("auth_wechat", "0");
			for (JSONObject auth : store.find("user_auths", "user_guid", p.get("user_guid"))) {
				// The key is the stored platform lowercased, so a binding with platform QQ sets
				// auth_qq to "1".
				state.put("auth_" + auth.optString("platform").toLowerCase(), "1");
			}
			return BackendServer.ok(state);
		});

		server.on("mineinformation", "user_auth_callback", p -> {
			String guid = p.get("user_guid");
			String platform = p.get("platform");
			String code = p.get("authorization_code");
			if (store.first("users", "user_guid", guid) == null) {
				return BackendServer.fail("2007", "用户不存在");
			}
			if (!"1".equals(p.get("is_auth")) || platform == null || code == null || code.isEmpty()) {
				return BackendServer.fail("2006", "授权信息不完整");
			}
			// A code already bound to a different user on the same platform is refused. The same
			// user binding the same code again passes.
			for (JSONObject auth : store.find("user_auths", "authorization_code", code)) {
				if (platform.equals(auth.optString("platform")) && !guid.equals(auth.optString("user_guid"))) {
					return BackendServer.fail("2010", "该帐号已绑定其他用户");
				}
			}
			// Removing this user's earlier binding for the platform keeps one binding per user per
			// platform.
			for (JSONObject auth : store.find("user_auths", "user_guid", guid)) {
				if (platform.equals(auth.optString("platform"))) {
					store.table("user_auths").remove(auth);
				}
			}
			store.insert("user_auths", new JSONObject().put("user_guid", guid).put("platform", platform).put("authorization_code", code));
			return BackendServer.ok();
		});
	}

	/**
	 * A new user defaults to user_role "2", and the phone number doubles as the nickname.
	 */
	private static JSONObject newUser(String phone, String password, String city) throws Exception {
		return new JSONObject().put("user_guid", UUID.randomUUID().toString()).put("phonenumber", phone).put("password", password)
				.put("nickname", phone).put("sex", "").put("city", city == null ? "" : city).put("logo", "").put("user_role", "2");
	}

	/** The last code issued to the phone is right: it is used up. */
	private static boolean useCode(Store store, String phone, String code) {
		// Only the single stored code for the phone is checked. A wrong or missing code returns
		// false and keeps the stored code, so the user can try again.
		JSONObject issued = store.first("verification_codes", "phonenumber", phone);
		if (issued == null || !issued.optString("code").equals(code)) {
			return false;
		}
		store.table("verification_codes").remove(issued);
		return true;
	}

	private static JSONObject login(JSONObject user, Map<String, String> p) throws Exception {
		// Login records the posted push client id, or an empty string if none was posted, and
		// marks the user online. The reply carries only the guid and the role, which defaults to
		// "2".
		user.put("getui_clientid", p.containsKey("getui_clientid") ? p.get("getui_clientid") : "").put("online", "1");
		return BackendServer.ok(new JSONObject().put("user_guid", user.getString("user_guid"))
				.put("user_role", user.optString("user_role", "2")));
	}
}
