/*
 * Lets the signed-in user change their password. The screen has two masked fields, a tap area
 * beside each that toggles plain-text display, and a confirm button. onCreate calls initView,
 * which looks up the views, builds the loading dialog and then calls initAction to attach this
 * activity as the click listener. Confirm calls modifyPassword, which checks that both fields are
 * non-empty, shows the dialog and posts MD5 hashes of both passwords with a timestamp and token
 * through mUtilVolley. The two listener fields then dismiss the dialog and either close the screen
 * with a success toast or show the error.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.util.Md5Util;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener
{

	private ImageView imageview_modify_password_showpassword;
	private ImageView imageview_modify_password_new_showpassword;

	private LinearLayout linearLayout_modify_password_show_oldpassword;
	private LinearLayout linearLayout_modify_password_new_showpassword;
	private Button button_modify_password_confirm;

	/**
	 * Created in initLoadingView, shown by modifyPassword and dismissed by both response
	 * listeners.
	 */
	private LoadingDialog loadwindows;
	private EditText editText_modify_password_oldpassword;
	private EditText editText_modify_password_new_password;

	/**
	 * false means the field is masked, which matches the "show" icon that initAction sets on both
	 * toggles.
	 */
	private boolean showOldPassword = false;
	private boolean showPassword = false;
	private Activity activity;

	/**
	 * Inflated with a null root because the view is handed to LoadingDialog and not attached to a
	 * parent here.
	 */
	private void initLoadingView()
	{
		View contentView = getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);
		loadwindows = new LoadingDialog(contentView, activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		activity = this;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag = false;

		switch (item.getItemId())
		{
		case android.R.id.home: // 点击了系统自带的返回
			// 箭头
			keyboardForces();
			this.finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		keyboardForces();

	}

	private void initView()
	{

		imageview_modify_password_showpassword = (ImageView) findViewById(R.id.imageview_modify_password_showpassword);
		imageview_modify_password_new_showpassword = (ImageView) findViewById(R.id.imageview_modify_password_new_showpassword);

		editText_modify_password_oldpassword = (EditText) findViewById(R.id.editText_modify_password_oldpassword);
		editText_modify_password_new_password = (EditText) findViewById(R.id.editText_modify_password_new_password);

		linearLayout_modify_password_show_oldpassword = (LinearLayout) findViewById(R.id.linearLayout_modify_password_show_oldpassword);
		linearLayout_modify_password_new_showpassword = (LinearLayout) findViewById(R.id.linearLayout_modify_password_new_showpassword);

		button_modify_password_confirm = (Button) findViewById(R.id.button_modify_password_confirm);
		// Must run before any confirm click, because modifyPassword shows loadwindows without a
		// null check.
		initLoadingView();

		initAction();

	}

	private void initAction()
	{
		imageview_modify_password_showpassword
				.setImageResource(R.drawable.password_show_icon);
		imageview_modify_password_new_showpassword
				.setImageResource(R.drawable.password_show_icon);

		linearLayout_modify_password_new_showpassword.setOnClickListener(this);
		linearLayout_modify_password_show_oldpassword.setOnClickListener(this);
		button_modify_password_confirm.setOnClickListener(this);
	}

	private void modifyPassword()
	{
		String timeStamp = TimeInfo.getTimeString();
		String timeStampToken = MessageTokenEncode
				.getTimeStampToken(timeStamp);
		// Both fields are hashed before the emptiness checks, and only the hashes are put into the
		// request.
		String newPassword = Md5Util.getMD5(editText_modify_password_new_password.getText().toString());
		String oldPassword = Md5Util.getMD5(editText_modify_password_oldpassword.getText().toString());
		// The new password is checked first, so when both fields are empty only the new-password
		// toast appears and nothing is sent.
		if (editText_modify_password_new_password.getText().length()<=0) {
			Toast.makeText(mActivity, "新密码为空，请输入", Toast.LENGTH_SHORT).show();
		}else if (editText_modify_password_oldpassword.getText().length()<=0) {
			Toast.makeText(mActivity, "旧密码为空，请输入", Toast.LENGTH_SHORT).show();
		}else {
			// The dialog is anchored to the old-password toggle row and centred; the listeners
			// below dismiss it.
			loadwindows
					.showAtLocation(linearLayout_modify_password_show_oldpassword,
							Gravity.CENTER, 0, 0);
			HashMap<String, String> resetMap = new HashMap<String, String>();
			resetMap.put("user_guid", mActivity.getUserGUID());
			resetMap.put("old_password", oldPassword);
			resetMap.put("new_password", newPassword);
			resetMap.put("new_email", "");
			resetMap.put("timestamp", timeStamp);
			// The token is built from the same timeStamp that is sent as "timestamp", so both
			// values come from a single clock reading.
			resetMap.put("token", MessageTokenEncode.getUserGuidToken(
					timeStampToken, mActivity.getUserGUID()));
			// The shared URL_MINEINFORMATION address is posted with the action name
			// "mine_update_password".
			resetMap.put("actioncode", "mine_update_password");

			mUtilVolley.onRequestPost(resetMap, mActivity,
					URLString.URL_MINEINFORMATION, resetPasswordResponseListener,
					resetPasswordErrorListener);
		}
	}
	/**
	 * Kept in a field so it is ready before modifyPassword runs. On success it shows the toast and
	 * calls finish; the dismissal below still runs afterwards, because finish does not end this
	 * method.
	 */
	Response.Listener<JSONObject> resetPasswordResponseListener = new Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response)
		{

			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK())
			{
				SuccessTipToast successTipToast = new SuccessTipToast(activity, getResources().getString(R.string.tip_modify_successs));
				successTipToast.show();
				finish();
			} else
			{
				// The server's own error code and message are passed on to ShowError.
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}

			if (loadwindows != null && loadwindows.isShowing())
			{
				loadwindows.dismiss();
			}
		}
	};

	/**
	 * Handles a Volley-level failure with no usable response: it shows the error's message and
	 * dismisses the dialog so the screen can be used again.
	 */
	Response.ErrorListener resetPasswordErrorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			ShowError("", error.getMessage());
			if (loadwindows != null && loadwindows.isShowing())
			{
				loadwindows.dismiss();
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.linearLayout_modify_password_show_oldpassword:
			if (!showOldPassword)
			{
				// HideReturnsTransformationMethod shows the characters as typed, and the blank
				// icon marks the field as revealed.
				editText_modify_password_oldpassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				imageview_modify_password_showpassword
						.setImageResource(R.drawable.password_blank_icon);

			} else
			{
				editText_modify_password_oldpassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				imageview_modify_password_showpassword
						.setImageResource(R.drawable.password_show_icon);

			}
			// The flag is flipped after the new mode is applied, so it always records the state
			// now on screen.
			showOldPassword = showOldPassword ? false : true;
			editText_modify_password_oldpassword.postInvalidate();
			CharSequence oldPasswordKoriginText = editText_modify_password_oldpassword
					.getText();
			// Changing the transformation method can move the cursor, so it is put back after the
			// last character; for example, for 8 characters the selection goes to index 8.
			if (oldPasswordKoriginText instanceof Spannable)
			{
				Spannable spanText = (Spannable) oldPasswordKoriginText;
				Selection.setSelection(spanText,
						oldPasswordKoriginText.length());
			}
			break;
		case R.id.linearLayout_modify_password_new_showpassword:

			if (!showPassword)
			{
				editText_modify_password_new_password
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				imageview_modify_password_new_showpassword
						.setImageResource(R.drawable.password_blank_icon);

			} else
			{
				editText_modify_password_new_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				imageview_modify_password_new_showpassword
						.setImageResource(R.drawable.password_show_icon);

			}
			// Same flip-after-apply step as for the old-password field, tracking the new-password
			// field on its own.
			showPassword = showPassword ? false : true;
			editText_modify_password_new_password.postInvalidate();
			CharSequence pKoriginText = editText_modify_password_new_password
					.getText();
			if (pKoriginText instanceof Spannable)
			{
				Spannable spanText = (Spannable) pKoriginText;
				Selection.setSelection(spanText, pKoriginText.length());
			}

			break;
		case R.id.button_modify_password_confirm:
			// The keyboard is handled before the request starts and the loading dialog appears.
			keyboardForces();
			modifyPassword();
			break;
		default:
			break;
		}
	}

}
