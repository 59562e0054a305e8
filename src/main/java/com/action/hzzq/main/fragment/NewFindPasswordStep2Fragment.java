/*
 * Runs the second step of password recovery: it shows the number saved by step 1, takes a
 * 4-character verification code, and asks the server to check it. Before sending, checkVerifycode
 * also works out an expected pwd_token from the phone number, the code and the request's timestamp
 * token. The response listener compares that value with the pwd_token the server returns. On a
 * match it opens ResetPasswordActivity with the phone number and finishes the recovery activity.
 * phone_String is filled only when the page becomes visible, so checkVerifycode relies on that
 * having happened first.
 */
package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.FindPasswordActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.ResetPasswordActivity;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.Md5Util;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFindPasswordStep2Fragment extends BaseFragment implements View.OnClickListener {

    private View view;

    private LinearLayout linearLayout_fragment_step2_findpassword_new_mybackground;

    private EditText editText_fragment_step2_findpassword_new_verifycode; // 验证码
    // 输入框

    private Button button_fragment_step2_findpassword_new_get_verify; // 找回密码按钮

    private TextView textView_fragment_step2_phommumber; // 电话号码

    private Activity activity; // 当前Activity对象

    /**
     * Expected token computed locally in checkVerifycode before the request is sent, so it is
     * already set when the response is compared against it.
     */
    private String mypwd_token; // 密码token

    /**
     * Copied from the host in setUserVisibleHint; the token, the local pwd_token and the
     * ResetPasswordActivity extra all use it.
     */
    private String phone_String; // 电话号码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured in onCreate, earlier than in step 1, because setUserVisibleHint and initViews
        // need the host.
        activity = getActivity(); // 当前Activity对象
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_findpassword_step2, container, false);

        // Views are looked up in onCreateView, so the phone text view exists once the page is
        // built and setUserVisibleHint can write to it.
        initViews(); // 初始化页面元素

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs each time the pager shows this page and picks up the number that step 1 saved on
        // the host.
        if (isVisibleToUser) {
            // 得到来自上一步的电话号码
            textView_fragment_step2_phommumber.setText(((FindPasswordActivity) activity).getPhone());
            phone_String = ((FindPasswordActivity) activity).getPhone();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 初始化页面元素
     */
    private void initViews() {
        editText_fragment_step2_findpassword_new_verifycode = (EditText) view
                .findViewById(R.id.editText_fragment_step2_findpassword_new_verifycode);

        textView_fragment_step2_phommumber = (TextView) view.findViewById(R.id.textView_fragment_step2_phommumber);

        linearLayout_fragment_step2_findpassword_new_mybackground = (LinearLayout) view
                .findViewById(R.id.linearLayout_fragment_step2_findpassword_new_mybackground);
        button_fragment_step2_findpassword_new_get_verify = (Button) view
                .findViewById(R.id.button_fragment_step2_findpassword_new_get_verify);

        linearLayout_fragment_step2_findpassword_new_mybackground.setOnClickListener(this);
        button_fragment_step2_findpassword_new_get_verify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.linearLayout_fragment_step2_findpassword_new_mybackground:
            ((BaseActivity) activity).keyboardForces(); // 隐藏键盘
            break;

        case R.id.button_fragment_step2_findpassword_new_get_verify: // 验证
        {
            // The code must be exactly 4 characters long; any other length shows an error toast
            // and sends nothing.
            if (editText_fragment_step2_findpassword_new_verifycode.length() == 4) {
                checkVerifycode(); // 请求网络进行验证
            } else {
                ErrorTipToast errorTipToast = new ErrorTipToast(activity, R.string.tip_get_verification_code_length);
                errorTipToast.show();
            }
            ((BaseActivity) activity).keyboardForces(); // 隐藏键盘
        }
            break;

        default:
            break;
        }
    }

    /*
     * 匹配验证
     */
    private void checkVerifycode() {
        // 当前时间
        String timeStamp = TimeInfo.getTimeString();
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);

        // 提交验证
        HashMap<String, String> infoFindNextMap = new HashMap<String, String>();
        // The phonenumber parameter comes straight from the host, while the token uses
        // phone_String; both hold the same number once the page has been shown.
        infoFindNextMap.put("phonenumber", ((FindPasswordActivity) activity).getPhone());
        infoFindNextMap.put("verificationcode", editText_fragment_step2_findpassword_new_verifycode.getText()
                .toString());
        infoFindNextMap.put("timestamp", timeStamp);
        infoFindNextMap.put("token", MessageTokenEncode.getToken(tokenString, phone_String));
        infoFindNextMap.put("actioncode", "reset_password_check");

        // MD5 of (MD5 of the phone number from index 4 on, followed by the first three characters
        // of the code), followed by the timestamp token. For example, phone "13812345678" and code
        // "1234" give the inner input "2345678123".
        mypwd_token = Md5Util.getMD5(Md5Util.getMD5(phone_String.substring(4)
                + editText_fragment_step2_findpassword_new_verifycode.getText().toString().substring(0, 3))
                + tokenString);

        // POST 方式提交
        ((BaseActivity) activity).mUtilVolley.onRequestPost(infoFindNextMap, activity, URLString.URL_USER,
                findPasswordResponseListener, findPasswordErrorListener);
    }

    /**
     * 重设密码的网络请求监听
     */
    Response.Listener<JSONObject> findPasswordResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ResponseHelper rh = new ResponseHelper(response);
            if (rh.isResponseOK()) {
                String pwd_tokenJSON = "";
                try {
                    pwd_tokenJSON = rh.getMessage().getJSONArray("data").getJSONObject(0).getString("pwd_token");
                    // A matching token leads to the reset screen; a mismatch shows a failure toast
                    // and keeps the user on this step.
                    if (pwd_tokenJSON.toString().equals(mypwd_token)) {
                        Toast.makeText(activity, "安全验证成功，请重设密码", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(activity, ResetPasswordActivity.class);
                        // The number goes to ResetPasswordActivity as the "myPhoneNumber" extra,
                        // and the recovery activity is finished so Back does not return to these
                        // steps.
                        intent.putExtra("myPhoneNumber", phone_String);
                        startActivity(intent);

                        ((FindPasswordActivity) activity).finish();
                    } else {
                        Toast.makeText(activity, "安全验证失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // If the response lacks data[0].pwd_token, the exception is only printed and
                    // no toast is shown.
                    e.printStackTrace();
                }

            } else {
                ((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
            } // end if
        }
    };

    Response.ErrorListener findPasswordErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ((BaseActivity) activity).ShowError("", error.getMessage());
        }
    };
}
