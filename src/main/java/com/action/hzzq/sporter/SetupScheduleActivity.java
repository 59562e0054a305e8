/*
 * Collects a name for a new schedule group of an activity, asks the server to create it, then
 * moves on to SetupScheduleDetailsActivity with the new group's id. Header data come from the
 * launching intent's extras, and the whole Bundle is forwarded. The next item in the action bar
 * starts the flow: the name is checked for emptiness and createGroup posts activity_new_group. The
 * create reply goes to getMatchListListener, which reads group_id from the first element of the
 * returned data array.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupScheduleActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    private CircleImageView imageView_setup_schedule_userhead_logo;
    private ImageView imageView_setup_schedule_background;
    private TextView textView_setup_schedule_tite;
    private String activity_id, creator_logo, activity_name, activity_logo;
    /**
     * Set from the name field just before validation and read by createGroup, so it always holds
     * the text that was checked.
     */
    private String groupName;
    private EditText editText_setup_schedule_setup_name, editText_setup_schedule_setup_num;
    /**
     * Forwarded whole to the details screen together with the new group_id; null if this screen
     * started without extras.
     */
    private Bundle data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_schedule);
        activity = this;
        data = getIntent().getExtras();
        if (data != null) {
            activity_id = data.getString("activity_id");
            creator_logo = data.getString("creator_logo");
            activity_name = data.getString("activity_name");
            activity_logo = data.getString("activity_logo");
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);

        initView();
    }

    private void initView() {
        imageView_setup_schedule_background = (ImageView) findViewById(R.id.imageView_setup_schedule_background);
        textView_setup_schedule_tite = (TextView) findViewById(R.id.textView_setup_schedule_tite);
        imageView_setup_schedule_userhead_logo = (CircleImageView) findViewById(R.id.imageView_setup_schedule_userhead_logo);
        editText_setup_schedule_setup_name = (EditText) findViewById(R.id.editText_setup_schedule_setup_name);
        editText_setup_schedule_setup_num = (EditText) findViewById(R.id.editText_setup_schedule_setup_num);
        ImageLoader.getInstance().displayImage(creator_logo,
                imageView_setup_schedule_userhead_logo);
        ImageLoader.getInstance()
                .displayImage(activity_logo, imageView_setup_schedule_background);
        textView_setup_schedule_tite.setText(activity_name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The next item comes from menu_activity_next, inflated in onCreateOptionsMenu; both
        // handled items return true.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_activity_next) {
            gotoSetupScheduleDetailsActivity();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Only empty text is rejected; whitespace-only text passes TextUtils.isEmpty and is sent. On
     * rejection the toast appears, no request is made, and the user stays on this form.
     */
    private void gotoSetupScheduleDetailsActivity() {
        groupName = editText_setup_schedule_setup_name.getText().toString();
        if (TextUtils.isEmpty(groupName)) {
            ErrorTipToast errorTipToast = new ErrorTipToast(activity, "小组名称不能为空！");
            errorTipToast.show();
        } else {
            createGroup();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Posts activity_new_group for activity_id and groupName. The timestamp and token follow the
     * same pairing as the other requests: the token is derived from the exact timestamp string
     * that is sent.
     */
    private void createGroup() {
        HashMap<String, String> memberListMap = new HashMap<String, String>();
        memberListMap.put("actioncode", "activity_new_group");
        memberListMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
        memberListMap.put("activity_id", activity_id);
        memberListMap.put("group_name", groupName);
        String timeStamp = TimeInfo.getTimeString();
        memberListMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        memberListMap.put("token",
                MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));
        ((BaseActivity) activity).mUtilVolley
                .onRequestPost(memberListMap, activity, URLString.URL_ACTIVITY, getMatchListListener, errorListener);
    }

    /**
     * A successful reply must carry the created group as the first element of the data array. If
     * the array is empty or lacks group_id, the JSONException is printed and shown, and the user
     * stays on this screen.
     */
    Response.Listener<JSONObject> getMatchListListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ResponseHelper rh = new ResponseHelper(response);
            if (rh.isResponseOK()) {
                try {
                    JSONArray groupArray = rh.getDataJsonArray();
                    JSONObject jo_0 = groupArray.getJSONObject(0);

                    Intent intent = new Intent(activity, SetupScheduleDetailsActivity.class);
                    intent.putExtra("group_id", jo_0.getString("group_id"));
                    // group_id is added before the forwarded extras, so a group_id key already in
                    // the Bundle would overwrite it.
                    intent.putExtras(data);
                    startActivity(intent);
                    // Finishing here means back from the details screen skips this form.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((BaseActivity) activity).ShowError("", e.getMessage());
                }
            } else {
                ((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
        }
    };
    /**
     * Transport failures are shown with an empty error code and the Volley message, and the form
     * stays open for another try.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ((BaseActivity) activity).ShowError("", error.getMessage());
        }
    };

}
