/*
 * Sets a new password for the phone number passed in the launching intent. The finish button stays
 * disabled until both password fields hold at least six characters; checkInputValid recomputes
 * this on every edit and each time the screen resumes. Pressing finish checks that the two entries
 * match, hashes the new one with MD5 and posts it with a timestamp and a token built from the time
 * and the phone number. A successful reply shows a toast and closes the screen, while server or
 * network errors go to ShowError. Tapping the background only hides the keyboard.
 */
package com.action.hzzq.sporter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.common.URLString;
import com.action.hzzq.util.Md5Util;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 忘记密码的逻辑
 * @name  ResetPasswordActivity.java
 */
public class ResetPasswordActivity extends BaseActivity {

	private LinearLayout myBackGroud_ResetPassword;// 重置密码的背景
	private Button completeReset;// 完成按钮
	private EditText newPassword_ResetPassword;// 新密码
	private EditText confirm_ResetPassword;// 再次确认
	/**
	 * Read from the "myPhoneNumber" extra; it names the account being reset and is also an input
	 * to the request token.
	 */
	private String myPhoneNumber;// 我的手机号
	private TextView textView_resetpassword_phone;
	private EditText editText_resetpassword_oldpassord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		this.getActionBar().setDisplayHomeAsUpEnabled(true); 
		Intent mIntent = getIntent();
		if (mIntent!= null) {
			myPhoneNumber = mIntent.getStringExtra("myPhoneNumber");
		}
		// initView only looks up the views; the phone text, listeners and button state are set in
		// initAction from onResume.
		initView();

	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		// initAction ends with checkInputValid, so the button's state matches the current field
		// lengths whenever the screen comes back to the front.
		initAction();
	} 
	@Override
	protected void onPause() {
		keyboardForces();
		super.onPause(); 
	}

	private void initView() {
		myBackGroud_ResetPassword = (LinearLayout) findViewById(R.id.linearLayout_resetpassword_background);
		completeReset = (Button) findViewById(R.id.button_resetpassword_finish);
		newPassword_ResetPassword = (EditText) findViewById(R.id.editText_resetpassword_newpassword);
		confirm_ResetPassword = (EditText) findViewById(R.id.editText_resetpassword_checkpassword);
		textView_resetpassword_phone = (TextView) findViewById(R.id.textView_resetpassword_phone);

	}

	private void initAction() {
		textView_resetpassword_phone.setText(myPhoneNumber);
		// One listener serves both the background and the button and tells them apart by view id.
		myBackGroud_ResetPassword.setOnClickListener(resetPasswordOnclick);
		completeReset.setOnClickListener(resetPasswordOnclick);
		newPassword_ResetPassword.addTextChangedListener(checkText);
		confirm_ResetPassword.addTextChangedListener(checkText);
		// Runs once before any typing, so the button starts in the state that the current field
		// lengths call for.
		checkInputValid();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		if(item.getItemId() == android.R.id.home){
			// Hides the keyboard before closing, as onPause does.
			keyboardForces();
			finish();
			ret = true;
		}else{
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	TextWatcher checkText = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit to either field, since the same watcher is attached to both.
			checkInputValid();
		}
	};

	View.OnClickListener resetPasswordOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_resetpassword_finish:
				resetPassword();
				break;
			case R.id.linearLayout_resetpassword_background:
				keyboardForces();
				break;
			default:
				break;
			}
		}
	};

	private void resetPassword() {
		// The timestamp is sent as-is and also passed through getTimeStampToken and then getToken
		// with the phone number, so the server can rebuild the token from the map.
		String time = TimeInfo.getTimeString();
		String token = MessageTokenEncode.getTimeStampToken(time);
		// Only the MD5 hash of the new password is sent. The hash is computed before the match
		// check and is discarded if the two entries differ.
		String password = Md5Util.getMD5(newPassword_ResetPassword.getText()
				.toString());
		// Exact string comparison of the raw texts: for example, "abc123" against "abc124" shows
		// the mismatch toast and sends nothing.
		if (newPassword_ResetPassword.getText().toString()
				.equals(confirm_ResetPassword.getText().toString())) {
			HashMap<String, String> resetMap = new HashMap<String, String>();
			resetMap.put("phonenumber", myPhoneNumber);
			resetMap.put("password", password);
			resetMap.put("timestamp", time);
			resetMap.put("token", MessageTokenEncode.getToken(token, myPhoneNumber));
			resetMap.put("actioncode", "reset_password");
			mUtilVolley.onRequestPost(resetMap, mActivity, URLString.URL_USER,
					forgetPasswordResponseListener, forgetPasswordErrorListener);
		} else {
			// 两次密码输入不一致
			Toast.makeText(mActivity, "两次密码不正确", Toast.LENGTH_SHORT).show();
		}
	}

	Response.Listener<JSONObject> forgetPasswordResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// 弹出修改成功的提示
				SuccessTipToast successTipToast = new SuccessTipToast(
						ResetPasswordActivity.this, R.string.tip_modify_success);
				successTipToast.show();
				finish();
			} else {
				// On a server-reported error the screen stays open, so the user can retry.
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}

		}
	};

	Response.ErrorListener forgetPasswordErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			mActivity.ShowError("", error.getMessage());
		}
	};

	private void checkInputValid() {
		boolean booleanNewPassWord = false;
		// Length counts characters: "12345" keeps the button disabled, while "123456" in both
		// fields enables it. There is no upper limit, and whether the entries match is checked
		// only on submit.
		if (newPassword_ResetPassword.getText().length() >= 6 ) {
			booleanNewPassWord = true;
		}
		boolean booleanPassWordConfirm = false;
		if (confirm_ResetPassword.getText().length() >= 6 ) {
			booleanPassWordConfirm = true;
		}
		// The non-short-circuit & on two booleans gives the same result as && here.
		boolean isCompleleReset = booleanNewPassWord &booleanPassWordConfirm;
		if (isCompleleReset) {
			// Both enabled and clickable are toggled together, so a disabled button neither looks
			// active nor receives clicks.
			completeReset.setEnabled(true);
			completeReset.setClickable(true);
		} else {
			completeReset.setEnabled(false);
			completeReset.setClickable(false);
		}
	}
}
