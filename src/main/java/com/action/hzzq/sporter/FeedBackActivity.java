/*
 * Collects free-text feedback from the user and posts it to the settings endpoint. onCreate binds
 * the text box and send button, and onResume attaches the click listener. A click checks that the
 * text is not empty, fills the shared sendMap with the action code, user GUID, timestamp, token,
 * content and an empty type, and posts it through mUtilVolley. The success listener shows a toast
 * and closes the screen. A server-reported error or a Volley failure goes to ShowError and leaves
 * the screen open for another try.
 */
package com.action.hzzq.sporter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.action.hzzq.common.URLString;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity
{
    /**
     * 内容
     */
    private EditText feedBackEditText;

    /**
     * 发送意见
     */
    private Button feedBackSendbutton;

    /**
     * 网络请求
     */
    RequestQueue mRequestQueue;

    /**
     * 发送map
     */
    private final HashMap<String, String> sendMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The listener is attached here rather than in onCreate, so it is set again on every
        // resume; setOnClickListener replaces the previous one, which leaves one listener on the
        // button.
        initAction();
    }

    @Override
    protected void onPause()
    {
        keyboardForces();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true when the home arrow is handled here; any other item is left to the
        // superclass.
        boolean status = true;
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        else {
            status = super.onOptionsItemSelected(item);
        }
        return status;
    }

    private void initView()
    {
        feedBackEditText = (EditText) findViewById(R.id.editText_feedback_suggestion);
        feedBackSendbutton = (Button) findViewById(R.id.button_feedback_send);
    }

    /**
     * action loading
     */
    private void initAction()
    {
        feedBackSendbutton.setOnClickListener(feedBackOnClickListener);
    }

    /**
     * 发送反馈
     */
    View.OnClickListener feedBackOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            feedBack();
        }
    };

    /**
     * 开始反馈
     */
    private void feedBack()
    {
        // TextUtils.isEmpty is true only for null or zero length, so text made only of spaces
        // passes this check and is sent.
        if (TextUtils.isEmpty(feedBackEditText.getText().toString())) {
            ErrorTipToast errorTipToast = new ErrorTipToast(this, "内容不能为空！");
            errorTipToast.show();
        }
        else {
            // sendMap is a field reused across sends, so each send overwrites the same keys
            // instead of building a new map.
            sendMap.put("actioncode", "feedback");
            sendMap.put("user_guid", getUserGUID());
            String timeStamp = TimeInfo.getTimeString();
            sendMap.put("timestamp", timeStamp);
            // The token is built in two steps: first from the exact timestamp string put in the
            // map, then combined with the user GUID.
            String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
            sendMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
            sendMap.put("feedback_content", feedBackEditText.getText().toString());
            sendMap.put("feedback_type", "");
            // The call passes mActivity, the context field from the base class, which this class
            // never assigns.
            mUtilVolley.onRequestPost(sendMap, mActivity, URLString.URL_SETTING, feedBackResponseListener, feedBackErrorListener);
        }
    }

    /**
     * response listener
     */
    Response.Listener<JSONObject> feedBackResponseListener = new Response.Listener<JSONObject>()
    {

        @Override
        public void onResponse(JSONObject response)
        {
            ResponseHelper rh = new ResponseHelper(response);
            if (rh.isResponseOK()) {
                SuccessTipToast successTipToast = new SuccessTipToast(FeedBackActivity.this, R.string.tip_submitted_successfully);
                successTipToast.show();
                // Only a response the helper judges OK closes the screen; otherwise the typed text
                // stays for another send.
                finish();
            }
            else {
                ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
        }
    };

    /**
     * error listener
     */
    Response.ErrorListener feedBackErrorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // A transport failure has no server error code, so an empty code is passed with the
            // Volley message.
            ShowError("", error.getMessage());
        }
    };

}
