/*
 * Runs the first step of password recovery: it checks the entered mobile number and asks the
 * server to send a verification code to it. A valid number leads getVerifyCode to POST a
 * timestamped, token-signed request. The response listener saves the number on
 * FindPasswordActivity and moves its pager to page 1, or shows the server's error. Tapping the
 * background only hides the keyboard.
 */
package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.FindPasswordActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFindPasswordStep1Fragment extends BaseFragment implements View.OnClickListener {

    private View view;

    /**
     * Full-page background; clicking it hides the soft keyboard.
     */
    private LinearLayout linearLayout_fragment_findpassword_new_mybackground;

    private EditText editText_fragment_findpassword_new_phone; // 手机号码 输入框

    private Button button_fragment_findpassword_new_get_verify; // 获取验证码按钮

    private Activity activity; // 当前的Activity对象

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_findpassword_step1, container, false);

        // Captured here; onClick, getVerifyCode and both Volley listeners use this field, so they
        // can only work after onCreateView has run.
        activity = getActivity(); // 当前的Activity对象

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化页面元素
     */
    private void initViews() {
        editText_fragment_findpassword_new_phone = (EditText) view
                .findViewById(R.id.editText_fragment_findpassword_new_phone);

        button_fragment_findpassword_new_get_verify = (Button) view
                .findViewById(R.id.button_fragment_findpassword_new_get_verify);
        button_fragment_findpassword_new_get_verify.setOnClickListener(this);

        linearLayout_fragment_findpassword_new_mybackground = (LinearLayout) view
                .findViewById(R.id.linearLayout_fragment_findpassword_new_mybackground);
        linearLayout_fragment_findpassword_new_mybackground.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.linearLayout_fragment_findpassword_new_mybackground:
            ((BaseActivity) activity).keyboardForces(); // 隐藏键盘
            break;

        case R.id.button_fragment_findpassword_new_get_verify: // 获取验证码
            // 判断手机号码是否符合规则
            Pattern pv = Pattern.compile("^1[3-9]\\d{9}$");
            Matcher mv = pv.matcher(editText_fragment_findpassword_new_phone.getText().toString());
            if (mv.matches()) {
                getVerifyCode(); // 获取验证码
            } else {
                Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
            }

            ((BaseActivity) activity).keyboardForces(); // 隐藏键盘

            break;

        default:
            break;
        }
    }

    /**
     * 获取验证码的网络请求监听
     */
    Response.Listener<JSONObject> verifyResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ResponseHelper rh = new ResponseHelper(response);
            if (rh.isResponseOK()) {
                SuccessTipToast successTipToast = new SuccessTipToast(activity, R.string.tip_verify_code_get_success);
                successTipToast.show();
                try {
                    rh.getMessage().getJSONArray("data").getJSONObject(0).getString("pwd_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((FindPasswordActivity) activity).setPhone(editText_fragment_findpassword_new_phone.getText()
                        .toString()); // 保存电话号码
                ((FindPasswordActivity) activity).seleterPager(1); // 跳转到下一步
            } else {
                ((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
            } // end if
        }
    };

    Response.ErrorListener verifyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ((BaseActivity) activity).ShowError("", error.getMessage());
        }
    };

    /**
     * 请求验证码方法
     */
    private void getVerifyCode() {
        // 当前时间
        String timeStamp = TimeInfo.getTimeString();
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);

        // 请求发送验证码
        HashMap<String, String> getVerifyFindMap = new HashMap<String, String>();
        getVerifyFindMap.put("actioncode", "send_verification_code");
        getVerifyFindMap.put("phonenumber", editText_fragment_findpassword_new_phone.getText().toString());
        // Sent as "0" together with the send_verification_code action code.
        getVerifyFindMap.put("is_reg", "0");
        getVerifyFindMap.put("timestamp", timeStamp);
        getVerifyFindMap.put("token", MessageTokenEncode.getToken(tokenString,
                editText_fragment_findpassword_new_phone.getText().toString()));

        // POST 方式提交
        ((BaseActivity) activity).mUtilVolley.onRequestPost(getVerifyFindMap, activity, URLString.URL_SETTING,
                verifyResponseListener, verifyErrorListener);
    }
}
