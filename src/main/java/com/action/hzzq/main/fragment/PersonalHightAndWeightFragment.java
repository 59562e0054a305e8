/*
 * Collects a user's height and weight with two tuning wheels, either as one step of first-time
 * profile setup or as an edit screen for existing values. The fragment arguments set the mode and
 * starting values, and each wheel change posts a handler message that copies the wheel value into
 * a text view. In edit mode the confirm button returns those texts to the caller as an activity
 * result. In setup mode it chains three requests: fetch an upload token, upload a head image to
 * Qiniu storage, then post the full profile and finish the host activity. Setup mode casts the
 * host to PerfectInformationActivity throughout.
 */
package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.PerfectInformationActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.HorizontalTuneWheel;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.sporter.view.VerticalTuneWheel;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.action.hzzq.util.Tool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息填写页面--身高体重填写
 */
public class PersonalHightAndWeightFragment extends BaseFragment implements View.OnClickListener {
    //视图
    private View view;
    //父类Activity
    private Activity activity;
    //信息传递的Bundle对象
    private Bundle data;
    //高度值
    private String height;
    //体重值
    private String weight;
    /**
     * Value "1" selects the male cartoon and any other value the female one. In edit mode it comes
     * from the arguments; in setup mode it is re-read from the host when the page becomes visible
     * and again just before the profile is posted.
     */
    private String gender = null;
    //是否为修改
    private boolean is_modify = false;
    //初始化数据完成按钮
    private Button button_fragment_personal_complete;
    //返回上一级按钮
    private Button button_fragment_personal_last;
    //身高显示框
    private TextView textView_fragment_personal_hight;
    //体重显示框
    private TextView textView_fragment_personal_weight;
    //人像
    private ImageView imageView_fragment_personal_cartoon_logo;
    //体重控件
    private HorizontalTuneWheel wheel_fragment_personal_cartoon_weight;
    //身高控件
    private VerticalTuneWheel wheel_fragment_personal_cartoon_height;
    //进度条Dialog对话框
    private LoadingDialog loadingGifDialog;

    /**
     * Result code passed to setResult when edited values are returned, so the calling activity can
     * tell this result apart.
     */
    private static final int GET_MY_HEIGHT_WEIGHT = 101;
    private ScrollView scrollView_mainView_background;
    /**
     * Message codes for the handler, telling it which text view to refresh from which wheel.
     */
    private static final int UPDATE_HEIGHT = 1;
    private static final int UPDATE_WEIGHT = 2;
    /**
     * Passed as the second argument to initViewParam on both wheels.
     */
    public static final int MOD_TYPE_ONE = 10;

    /**
     * Built once in onActivityCreated and reused by every postImage call.
     */
    private UploadManager uploadManager;
    /**
     * Head image path taken from the host in getToken; when empty, postImage uploads a bundled
     * default image instead.
     */
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        // With no arguments the fields keep their defaults, so the page opens in setup mode with
        // the wheels at 30 and 150.
        data = getArguments();
        if (data != null) {
            height = data.getString("height");
            weight = data.getString("weight");
            // A true "state" switches the whole fragment into edit mode.
            is_modify = data.getBoolean("state");
            gender = data.getString("gender");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_hight_weight, container, false);
        return view;
    }

    /**
     * 构造进度条
     */
    private void buildLoadingView() {
        // Inflated with no parent because the view is handed to LoadingDialog; this runs from
        // initViews, so the dialog exists before getToken can show it.
        View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        loadingGifDialog = new LoadingDialog(view, activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // Both upload addresses of the zone point at the app's own base URL plus "qiniu". Files
        // over 512 KB go up in 256 KB chunks; for example a 700 KB image is sent as 256 + 256 +
        // 188 KB.
        Configuration config = new Configuration.Builder().zone(new Zone(new ServiceAddress(URLString.URL_BASE + "qiniu"), new ServiceAddress(URLString.URL_BASE + "qiniu"))).chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) //链接超时，秒
                .responseTimeout(60) //服务器响应超时，秒
                .build();
        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        uploadManager = new UploadManager(config);

        // Safe to look up views here because onCreateView has already stored the inflated layout
        // in view.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        buildLoadingView();
        //滚动控件
        scrollView_mainView_background = (ScrollView) view.findViewById(R.id.scrollView_mainView_background);
        //确认按钮
        button_fragment_personal_complete = (Button) view.findViewById(R.id.button_fragment_personal_complete);
        //返回按钮
        button_fragment_personal_last = (Button) view.findViewById(R.id.button_fragment_personal_last);

        textView_fragment_personal_hight = (TextView) view.findViewById(R.id.textView_fragment_personal_hight);
        textView_fragment_personal_weight = (TextView) view.findViewById(R.id.textView_fragment_personal_weight);
        imageView_fragment_personal_cartoon_logo = (ImageView) view.findViewById(R.id.imageView_fragment_personal_cartoon_logo);
        wheel_fragment_personal_cartoon_weight = (HorizontalTuneWheel) view.findViewById(R.id.wheel_fragment_personal_cartoon_weight);
        wheel_fragment_personal_cartoon_height = (VerticalTuneWheel) view.findViewById(R.id.wheel_fragment_personal_cartoon_height);
        // While the height wheel is touched the ScrollView is told not to intercept, so vertical
        // drags turn the wheel instead of scrolling the page; returning false still lets the wheel
        // handle the event.
        wheel_fragment_personal_cartoon_height.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView_mainView_background.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        button_fragment_personal_complete.setOnClickListener(this);
        button_fragment_personal_last.setOnClickListener(this);

        // Edit mode needs height and weight as plain integer strings such as "175", since
        // Integer.parseInt throws NumberFormatException on "175.5" or null, and it needs gender to
        // be non-null.
        if (is_modify) {
            textView_fragment_personal_hight.setText(height);
            textView_fragment_personal_weight.setText(weight);
            button_fragment_personal_last.setText("取消");
            wheel_fragment_personal_cartoon_weight.initViewParam(Integer.parseInt(weight), MOD_TYPE_ONE);
            wheel_fragment_personal_cartoon_height.initViewParam(Integer.parseInt(height), MOD_TYPE_ONE);
            if (gender.equals("1")) {
                imageView_fragment_personal_cartoon_logo.setImageResource(R.drawable.cartoon_male);
            } else {
                imageView_fragment_personal_cartoon_logo.setImageResource(R.drawable.cartoon_female);
            }
        } else {
            // Setup mode starts the wheels at weight 30 and height 150; the text views keep the
            // layout's text until a wheel reports a change.
            wheel_fragment_personal_cartoon_weight.initViewParam(30, MOD_TYPE_ONE);
            wheel_fragment_personal_cartoon_height.initViewParam(150, MOD_TYPE_ONE);
        }

        // Both listeners ignore the passed value and only post a message; the handler then reads
        // getValue and truncates it, so 172.6 is shown as "172".
        wheel_fragment_personal_cartoon_weight.setValueChangeListener(new HorizontalTuneWheel.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                handler.sendEmptyMessage(UPDATE_WEIGHT);
            }
        });
        wheel_fragment_personal_cartoon_height.setValueChangeListener(new VerticalTuneWheel.OnVerticalValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                handler.sendEmptyMessage(UPDATE_HEIGHT);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only in setup mode and once onCreate has stored the activity, so the cartoon
        // follows a gender chosen on an earlier page; an empty gender falls back to the male
        // image.
        if (isVisibleToUser && !is_modify && activity != null) {
            gender = ((PerfectInformationActivity) activity).getGender();
            if (TextUtils.isEmpty(gender)) {
                imageView_fragment_personal_cartoon_logo.setImageResource(R.drawable.cartoon_male);
            } else {
                if (gender.equals("1")) {
                    imageView_fragment_personal_cartoon_logo.setImageResource(R.drawable.cartoon_male);
                } else {
                    imageView_fragment_personal_cartoon_logo.setImageResource(R.drawable.cartoon_female);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Edit mode closes the screen without returning a result; setup mode moves the host's
            // pager to page 2 and calls the host's keyboardForces.
            case R.id.button_fragment_personal_last:
                if (is_modify) {
                    activity.finish();
                } else {
                    ((PerfectInformationActivity) activity).seleterPager(2);
                    ((BaseActivity) activity).keyboardForces();
                }
                break;
            // Setup mode starts the token, upload and profile chain, while edit mode returns the
            // displayed texts rather than reading the wheels again.
            case R.id.button_fragment_personal_complete:
                if (!is_modify) {
                    getToken();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("height", textView_fragment_personal_hight.getText().toString());
                    intent.putExtra("weight", textView_fragment_personal_weight.getText().toString());
                    activity.setResult(GET_MY_HEIGHT_WEIGHT, intent);
                    activity.finish();
                }

                break;
        }
    }

    //处理控件UI显示的Handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case UPDATE_HEIGHT:
                    textView_fragment_personal_hight.setText(Integer.toString((int) wheel_fragment_personal_cartoon_height.getValue()));
                    break;
                case UPDATE_WEIGHT:
                    textView_fragment_personal_weight.setText(Integer.toString((int) wheel_fragment_personal_cartoon_weight.getValue()));
                    break;
            }
        }
    };


    /**
     * Last step of the setup chain: on a successful profile update the host sends its broadcast
     * and finishes; otherwise the server's code and message are shown.
     */
    Response.Listener<JSONObject> upDataResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ResponseHelper rh = new ResponseHelper(response);

            if (rh.isResponseOK()) {
                ((PerfectInformationActivity) activity).sendBroadcast();
                ((PerfectInformationActivity) activity).finish();
            } else {
                ((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }

        }
    };


    /**
     * Handles transport failure of the profile post by showing the Volley message with an empty
     * code.
     */
    Response.ErrorListener upDataErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            ((BaseActivity) activity).ShowError("", error.getMessage());
        }
    };

    /**
     * Handles transport failure of the token request; the loading dialog shown by getToken is
     * hidden here because no later step will run.
     */
    Response.ErrorListener getTokenErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            ((BaseActivity) activity).ShowError("", error.getMessage());
            if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
                loadingGifDialog.dismiss();
            }
        }
    };


    /**
     * Builds the mine_update_info request from the profile the host already stores plus the two
     * displayed texts, with an empty signature. The token is derived from the timestamp first and
     * then combined with the user GUID. Called only after a successful image upload.
     */
    public void upData() {
        gender = ((PerfectInformationActivity) activity).getGender();
        HashMap<String, String> upDataMap = new HashMap<>();
        upDataMap.put("actioncode", "mine_update_info");
        upDataMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
        upDataMap.put("nickname", ((BaseActivity) activity).getUserName());
        upDataMap.put("sex", gender);
        upDataMap.put("born_date", ((BaseActivity) activity).getUserBirthDate());
        upDataMap.put("height", textView_fragment_personal_hight.getText().toString());
        upDataMap.put("weight", textView_fragment_personal_weight.getText().toString());
        upDataMap.put("city", ((BaseActivity) activity).getUserCity());
        upDataMap.put("signature", "");
        String timeStamp = TimeInfo.getTimeString();
        upDataMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        upDataMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));

        ((BaseActivity) activity).mUtilVolley.onRequestPost(upDataMap, activity, URLString.URL_MINEINFORMATION,
                upDataResponseListener, upDataErrorListener);
    }

    /**
     * On success it takes uploadToken from the first data element and starts postImage; a
     * JSONException is only printed, so the chain stops there. The dialog is dismissed once this
     * response is handled, so it is already hidden while the upload runs.
     */
    Response.Listener<JSONObject> getTokenResponseListerner = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ResponseHelper rh = new ResponseHelper(response);

            if (rh.isResponseOK()) {
                try {
                    String tokenString = ((JSONObject) rh.getDataJsonArray().get(0)).getString("uploadToken");
                    postImage(tokenString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
            if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
                loadingGifDialog.dismiss();
            }

        }
    };

    /**
     * Shows the loading dialog, saves the host's head image path for postImage, and asks for a
     * Qiniu upload token with need_callback set to "1", signed the same way as upData.
     */
    private void getToken() {
        loadingGifDialog.showAtLocation(button_fragment_personal_complete, Gravity.CENTER, 0, 0);
        url = ((PerfectInformationActivity) activity).getMy_head_url();
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("actioncode", "img_get_upload_token_qiniu");
        dataMap.put("need_callback", "1");
        dataMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
        String timeStamp = TimeInfo.getTimeString();
        dataMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        dataMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));

        ((BaseActivity) activity).mUtilVolley.onRequestPost(dataMap, activity, URLString.URL_UPLOAD,
                getTokenResponseListerner, getTokenErrorListener);
    }

    /**
     * Uploads the head image under a key like "user/" + time + "_android". The "x:" entries are
     * Qiniu custom variables passed with the upload; together with the callback requested in
     * getToken they carry this app's action code, target and signature, and the JSON response is
     * read for img_url.
     */
    private void postImage(String qiNiuTokenString) {
        Tool tool = new Tool(activity);
        // 上传到七牛的 user/ 用户文件夹
        String key = "user/" + tool.getFileNameTime12() + "_android";
        // Either the decoded default drawable or the image at url scaled through tool.ratio with
        // 800 by 800 bounds.
        byte[] data;

        if (TextUtils.isEmpty(url)) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_user_head);
            data = tool.bitmap2Bytes(bmp);
        } else {
            data = tool.ratio(url, 800f, 800f);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("x:actioncode", "img_upload_callback_qiniu");
        map.put("x:user_guid", ((BaseActivity) activity).getUserGUID());
        map.put("x:target", "user");
        map.put("x:target_id", ((BaseActivity) activity).getUserGUID());
        map.put("x:img", key);
        map.put("x:img_index_id", "1");

        String timeStamp = TimeInfo.getTimeString();
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);

        map.put("x:timestamp", timeStamp);
        map.put("x:token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));

        // The UploadOptions arguments are the custom variables, no MIME type, no CRC check, no
        // progress handler and no cancellation signal. The profile post runs only when both the
        // upload status and the returned JSON report success; every other outcome shows an error
        // and hides the dialog if it is still showing.
        uploadManager.put(data, key, qiNiuTokenString, new UpCompletionHandler() {
            @Override
            public void complete(String fileKey, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    ResponseHelper rh = new ResponseHelper(response);
                    if (rh.isResponseOK()) {
                        try {
                            String headUrl = ((JSONObject) rh.getDataJsonArray().get(0)).getString("img_url");
                            ((BaseActivity) activity).setUserHeadUrl(headUrl);
                            upData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
                                loadingGifDialog.dismiss();
                            }
                        }
                    } else {
                        ((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
                        if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
                            loadingGifDialog.dismiss();
                        }
                    }
                } else {
                    ((BaseActivity) activity).ShowError("1", "上传图片失败");
                    if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
                        loadingGifDialog.dismiss();
                    }
                }
            }
        }, new UploadOptions(map, null, false, null, null));


    }

}
