/*
 * Lets the user write a forum post, attach up to nine pictures from a picker screen or the camera,
 * and submit it. The complete menu item runs cheakPost, which either sends the post at once or
 * first fetches an upload token, uploads each path in list to Qiniu one after another through
 * postImage, and only then calls createNewPost with the collected keys. The list field is shared
 * by the grid adapter, the upload chain and the final request, and postImageNo is the cursor that
 * chain advances. On success a local broadcast asks post lists to refresh and the screen closes.
 */
package com.action.hzzq.sporter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.adapter.PostingAdapter;
import com.action.hzzq.choiseimage.ImgFileListActivity;
import com.action.hzzq.common.Constant;
import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.util.ChooseImageUtils;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.ImageToJsonHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.action.hzzq.util.Tool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖界面
 */
@SuppressLint("InflateParams")
public class PostingActivity extends BaseActivity {

    // 拍照常量
    private static final int GET_CAMERA_PHOTO = 300;
    // 传递回图片选择的list
    private static final int RETRUE_IMAGE_LIST = 109;
    // 界面引用
    private Activity activity;
    // 相机拍摄的照片文件
    private File takePhotoFile = new File(Constant.SDPATH, getPhotoFileName());
    // 拍照file上传的路径
    private String activityLogoUrl;
    // 编辑帖子内容
    private TextView editText_postingactivity_postcontent;
    // 发送的用户帖子到服务器的id
    private String sendId;
    // 发送帖子成功的数量
    private int sendNo = 0;
    // 显示发送帖子图标的gridview
    private GridView upPostPhoto_GridView;
    // 导入上传图片的list
    private ArrayList<String> list = new ArrayList<String>();
    // 显示图片的适配器
    private PostingAdapter photoListAdapter;
    // 活动的id和俱乐部的id
    private String activity_id, team_id;
    // 加载框
    private LoadingDialog loadwindows;
    // 用户头像
    private CircleImageView imageView_post_item_userimage;
    // 七牛上传接口
    private UploadManager uploadManager;
    // 获取七牛的token
    private String tokenString;
    // 上传图片成功的数量
    private int postImageNo = 0;
    // 上传图片的key
    private String[] imagStrings;
    private String onClickItem;
    private int itemPosition;
    // 是否点击了PK帖
    private boolean is_pk_post;
    // 是成员或是领队
    private boolean is_member, is_leader;
    /**
     * 本地广播
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Reads the posting context from the intent: activity_id marks an activity post and team_id a
     * club post, while the three flags are read only after a successful post, to choose the next
     * screen. The upload manager is built before initView, so it exists before any upload can
     * start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posting);
        activity = this;
        // Obtained once here and used only to send the list-refresh broadcast after a post is
        // created.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        getActionBar().setDisplayHomeAsUpEnabled(true); // 显示返回键
        Intent intent = getIntent();
        // Without an intent both ids stay null, and createNewPost then sends no forum_type at all.
        if (intent != null) {
            activity_id = intent.getStringExtra("activity_id");
            team_id = intent.getStringExtra("team_id");
            is_pk_post = intent.getBooleanExtra("is_pk_post", false);
            is_member = intent.getBooleanExtra("is_member", false);
            is_leader = intent.getBooleanExtra("is_leader", false);
        }
        // Data larger than 512 KB is sent in 256 KB chunks, so a 1 MB payload would go as four
        // pieces; connecting may take 10 seconds and the server 60 seconds to answer.
        Configuration config = new Configuration.Builder()
                .zone(new Zone(new ServiceAddress(URLString.URL_BASE + "qiniu"), new ServiceAddress(URLString.URL_BASE + "qiniu")))
                .chunkSize(256 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(512 * 1024)    // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时（秒）
                .responseTimeout(60)          // 服务器响应超时（秒）
                .build();
        uploadManager = new UploadManager(config);// 初始化七牛接口
        // Must follow setContentView because initView looks the views up in that layout.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actionbar_complete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the home and complete items count as handled; any other item is passed
        // to the superclass.
        boolean b = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.actionbar_menu_complete) {
            // 点击完成出现的操作
            cheakPost();
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * 判断发送的帖子是否正确
     */
    private void cheakPost() {
        // Empty content stops here with a toast: the loading dialog is not shown and no request is
        // sent.
        String content = editText_postingactivity_postcontent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            // 内容没填
            ErrorTipToast errorTipToast = new ErrorTipToast(activity,
                    R.string.tip_post_content_cannot_be_empty);
            errorTipToast.show();
        } else {
            // 显示加载框
            loadwindows.showAtLocation(editText_postingactivity_postcontent,
                    Gravity.CENTER, 0, 0);
            // With no pictures imagStrings is cleared, so createNewPost sends an empty imgs value;
            // otherwise one key slot per picture is allocated and the chain restarts at index 0
            // with a newly fetched token.
            if (list.size() == 0) {
                imagStrings = null;
                createNewPost();
            } else {
                // For example, three pictures give a three-slot array that postImage fills in list
                // order.
                imagStrings = new String[list.size()];
                postImageNo = 0;// 表示开始从第一张图片开始传
                getToken();
            }
        }
    }

    /**
     * 调用七牛的获取token的接口
     */
    private void getToken() {
        // The request is signed: a token is derived from the timestamp and combined with the user
        // GUID, so the timestamp sent must be the same one the token was built from.
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("actioncode", "img_get_upload_token_qiniu");
        dataMap.put("user_guid", getUserGUID());
        String timeStamp = TimeInfo.getTimeString();
        dataMap.put("timestamp", timeStamp);
        // token
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        dataMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));
        mUtilVolley.onRequestPost(dataMap, activity, URLString.URL_UPLOAD,
                getTokenResponseListerner, getTokenErrorListener);
    }

    /**
     * A network failure hides the loading dialog so the user can press complete again.
     */
    Response.ErrorListener getTokenErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            loadwindows.dismiss();
            ShowError("", error.getMessage());
        }
    };
    Response.Listener<JSONObject> getTokenResponseListerner = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            ResponseHelper rh = new ResponseHelper(response);
            if (rh.isResponseOK()) {
                try {
                    // The upload token is read from the first element of the data array.
                    JSONObject object = (JSONObject) rh.getDataJsonArray().get(0);
                    tokenString = object.getString("uploadToken");
                    // Uploading begins only after the token is stored, because every put call
                    // passes it.
                    postImage();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadwindows.dismiss();
                    ShowError("", e.getMessage());
                }
            } else {
                // A server-side rejection also hides the dialog and shows the returned code and
                // message.
                loadwindows.dismiss();
                ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
        }
    };

    /**
     * 传图片
     */
    private void postImage() {
        // Uploads the picture at postImageNo and calls itself again from the completion callback,
        // so pictures go strictly one at a time in list order.
        Tool tool = new Tool(activity);
        String key = "";
        // Keys start with "post/" followed by a time-based name from Tool and are stored at the
        // same index as the picture, so the key order matches list order.
        key = "post/" + tool.getFileNameTime12();
        imagStrings[postImageNo] = key;
        // The bytes sent come from Tool.ratio applied to the file path with 600 by 600 as its
        // limits, not from the raw file.
        byte[] uploadData = tool.ratio(list.get(postImageNo), 600f, 600f);
        HashMap<String, String> map = new HashMap<String, String>();
        uploadManager.put(uploadData, key, tokenString,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject response) {
                        // 返回状态判断
                        if (info.isOK()) {
                            // With three pictures the callbacks at indices 0 and 1 advance the
                            // cursor, and at index 2, which equals size minus one, the post itself
                            // is created.
                            if (postImageNo < list.size() - 1) {
                                postImageNo++;
                                postImage();
                            } else {
                                createNewPost();
                            }
                        } else {
                            // Any failed picture ends the chain: keys already uploaded stay in
                            // imagStrings, but no post is created.
                            loadwindows.dismiss();
                            ShowError("1", "上传图片失败");
                        }
                    }
                }, new UploadOptions(map, null, false, null, null));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        keyboardForces();
        super.onPause();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The field is typed as TextView; only its text is read when checking and sending the
        // post.
        editText_postingactivity_postcontent = (TextView) findViewById(R.id.editText_postingactivity_postcontent);
        upPostPhoto_GridView = (GridView) findViewById(R.id.gridview_postingactivity_upPhoto);
        imageView_post_item_userimage = (CircleImageView) findViewById(R.id.imageView_pub_post_userimage);
        // The user's head image is loaded asynchronously from the URL supplied by getUserHeadUrl.
        ImageLoader.getInstance().displayImage(getUserHeadUrl(), imageView_post_item_userimage);
        // 初始化动作
        initAction();
    }

    /**
     * 初始化动作
     */
    private void initAction() {
        // The adapter holds the same list instance, so adding paths and calling
        // notifyDataSetChanged refreshes the grid without setting a new adapter.
        photoListAdapter = new PostingAdapter(mActivity, list);
        upPostPhoto_GridView.setAdapter(photoListAdapter);
        upPostPhoto_GridView.setOnItemClickListener(upPostPhotoListener);
        // cheakPost and every callback show or dismiss loadwindows, so it must exist before the
        // complete item can be pressed.
        initLoadingView();
    }

    /**
     * gridview的点击事件
     */
    AdapterView.OnItemClickListener upPostPhotoListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only a tap on the cell just after the last picture, position equal to list.size,
            // opens the picker; taps on existing pictures do nothing.
            if (list.size() == position) {
                // 跳转到图片选择界面
                Intent intent = new Intent(activity, ImgFileListActivity.class);
                intent.putExtra("choiseMore", true);
                // Keeps the total at nine: with four pictures already chosen the picker allows
                // five more.
                intent.putExtra("maxLength", 9 - list.size());
                intent.putExtra("hasCamera", true);
                intent.putExtra("cropPicture", false);
                intent.putExtra("outputX", 600);
                intent.putExtra("outputY", 600);
                // The chosen paths come back in onActivityResult under RETRUE_IMAGE_LIST.
                startActivityForResult(intent, RETRUE_IMAGE_LIST);
                keyboardForces();
            }
        }
    };

    /**
     * 初始化加载框
     */
    private void initLoadingView() {
        // Inflated without a parent because the view becomes the content of the LoadingDialog,
        // which is later shown with showAtLocation.
        View view = activity.getLayoutInflater().inflate(
                R.layout.pop_waitting_for, null, false);
        loadwindows = new LoadingDialog(view, activity);
    }

    /**
     * Scratch list for one picker result; it is cleared each time before its paths are copied into
     * list.
     */
    private ArrayList<String> listfile = new ArrayList<String>();

    /**
     * 界面的回调
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        switch (requestCode) {
            // The cropped image was written into takePhotoFile; decoding it checks that the file
            // holds a readable image before its path is added to the grid.
            case GET_CAMERA_PHOTO:
                // 接受裁剪图片后的bitmap
                if (Uri.fromFile(takePhotoFile) != null) {
                    Bitmap photoBp = decodeUriAsBitmap(Uri.fromFile(takePhotoFile));
                    if (photoBp != null) {
                        list.add(takePhotoFile.getPath());
                        setGridView();
                        photoListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Picker paths arrive under the "files" key and are appended after the existing ones,
            // then the grid is resized and redrawn.
            case RETRUE_IMAGE_LIST:
                // 接受图片选择后的list
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    listfile.clear();
                    listfile.addAll(bundle.getStringArrayList("files"));
                    list.addAll(listfile);
                    setGridView();
                    photoListAdapter.notifyDataSetChanged();
                }
                break;
            // Result of takePhoto. The photo is cropped to an 800 by 800
            // square written back into the same file, and the crop result returns as
            // GET_CAMERA_PHOTO.
            case 1:
                // 调用照相机
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(Uri.fromFile(takePhotoFile), "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 800);
                    intent.putExtra("outputY", 800);
                    intent.putExtra("scale", true);
                    intent.putExtra("output", Uri.fromFile(takePhotoFile));
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true);
                    startActivityForResult(intent, GET_CAMERA_PHOTO);
                }
                break;
            // The returned URI is handed to ChooseImageUtils.cropPicture, which is given
            // takePhotoFile as its output at 800 by 800.
            case 500:
                if (data != null) {
                    uri = data.getData();
                    ChooseImageUtils.getInstance().cropPicture(activity, uri, Uri.fromFile(takePhotoFile), 800, 800);
                }
                break;
            // Here the URI is first turned into a file path by ChooseImageUtils.getPath, and that
            // file is cropped into takePhotoFile.
            case 600:
                if (data != null) {
                    uri = data.getData();
                    String thePath = ChooseImageUtils.getInstance().getPath(activity, uri);
                    ChooseImageUtils.getInstance().cropPicture(activity, Uri.fromFile(new File(thePath)), Uri.fromFile(takePhotoFile), 800, 800);
                }
                break;
            // Handled exactly like GET_CAMERA_PHOTO: the path is added only if takePhotoFile
            // decodes to a bitmap.
            case ChooseImageUtils.CROP_PICTURE:
                // 裁剪图片的回调
                if (Uri.fromFile(takePhotoFile) != null) {
                    Bitmap photoBp = decodeUriAsBitmap(Uri.fromFile(takePhotoFile));
                    if (photoBp != null) {
                        list.add(takePhotoFile.getPath());
                        setGridView();
                        photoListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 2:
                if (requestCode == 2) {
                    activityLogoUrl = data.getAction();
                    if (activityLogoUrl.equals("")) {
                    }
                }
                break;
        }
    }

    /**
     * 调用相机
     */
    public void takePhoto() {
        // A new file is made for every capture so paths already in list keep their own files;
        // request code 1 routes the result to the crop step.
        takePhotoFile = new File(Constant.SDPATH, getPhotoFileName());
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(takePhotoFile));
        startActivityForResult(openCameraIntent, 1);
    }

    /**
     * 设置gridView的显示
     */
    public void setGridView() {
        // Sizes the grid for the pictures plus one extra cell, three cells per row, 100 dp per
        // row, at most three rows. For example, four pictures give five cells, 5 / 3 + 1 = 2 rows,
        // so 200 dp; nine pictures give ten cells, 10 / 3 + 1 = 4, capped to 3 rows, so 300 dp.
        Tool tool = new Tool(activity);
        // The cast requires the grid's parent to be a LinearLayout; other layout params would
        // throw ClassCastException.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) upPostPhoto_GridView.getLayoutParams(); // 取控件gridView当前的布局参数
        if (list.size() > 9) {
            linearParams.height = tool.dip2px(300);
            linearParams.width = tool.dip2px(285);
        } else {
            int sum = 0;
            if ((list.size() + 1) % 3 == 0) {
                sum = (list.size() + 1) / 3;
            } else if ((list.size() + 1) / 3 + 1 <= 3) {
                sum = (list.size() + 1) / 3 + 1;
            } else {
                sum = 3;
            }
            linearParams.height = tool.dip2px(100 * sum);
            linearParams.width = tool.dip2px(285);
        }
        upPostPhoto_GridView.setLayoutParams(linearParams);
    }

    Response.Listener<JSONObject> createNewPostResponseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            ResponseHelper rh = new ResponseHelper(response);
            if (rh.isResponseOK()) {
                try {
                    // Reading the first data element makes malformed data throw JSONException,
                    // which skips the whole success path.
                    rh.getDataJsonArray().getJSONObject(0);
                    // 刷新列表
                    Intent intent = new Intent();
                    // Any receiver registered with this local broadcast manager for this action
                    // reloads its post list.
                    intent.setAction("com.action.hzzq.UPDATE_POST_LIST");
                    mLocalBroadcastManager.sendBroadcast(intent);
                    loadwindows.dismiss();
                    SuccessTipToast successTipToast =
                            new SuccessTipToast(activity, R.string.tip_release_success);
                    successTipToast.show();
                    // A PK post opens the team's full post list with the membership flags before
                    // this screen closes.
                    if (is_pk_post) {
                        Intent i = new Intent(activity, AllPostActivity.class);
                        i.putExtra("team_id", team_id);
                        i.putExtra("is_member", is_member);
                        i.putExtra("is_leader", is_leader);
                        startActivity(i);
                    }
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On rejection the screen stays open with the text and pictures intact; pressing
                // complete again uploads every picture anew, since cheakPost resets postImageNo.
                ShowError(rh.getErrorCode(), rh.getErrorMessage());
                loadwindows.dismiss();
            }
        }
    };
    Response.ErrorListener createNewPostErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            loadwindows.dismiss();
            ShowError("", error.getMessage());
        }
    };

    /**
     * 创建一个新帖子 发送基本数据
     */
    private void createNewPost() {
        // Sends the post text and image keys; it runs either straight from cheakPost or after the
        // last picture upload succeeds.
        HashMap<String, String> createPostMap = new HashMap<String, String>();
        createPostMap.put("actioncode", "forum_new");
        createPostMap.put("user_guid", getUserGUID());
        if (activity_id != null) {
            createPostMap.put("forum_type", "activity");
            createPostMap.put("activity_id", activity_id);
            createPostMap.put("team_id", "0");
        }
        // Runs after the activity branch, so when both ids are set the post is sent as a team
        // post.
        if (team_id != null) {
            createPostMap.put("forum_type", "team");
            createPostMap.put("activity_id", "0");
            createPostMap.put("team_id", team_id);
        }
        createPostMap.put("forum_content", editText_postingactivity_postcontent
                .getText().toString());
        // Keys are joined with a trailing comma, e.g. post/a and post/b become "post/a,post/b,";
        // with no pictures the value is an empty string.
        String images = "";
        if (imagStrings != null) {
            for (int i = 0; i < imagStrings.length; i++) {
                images += imagStrings[i] + ",";
            }
        }
        createPostMap.put("imgs", images);
        String timeStamp = TimeInfo.getTimeString();
        createPostMap.put("timestamp", timeStamp);
        // token
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        createPostMap.put("token",
                MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
        mUtilVolley.onRequestPost(createPostMap, mActivity, URLString.URL_FORUM,
                createNewPostResponseListener, createNewPostErrorListener);
    }

    /**
     * Counts successful single-image uploads in sendNo and requests the next index until the count
     * equals list.size, then shows a toast and closes.
     */
    Response.Listener<JSONObject> getCreateNewPostResponseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            ResponseHelper rh = new ResponseHelper(response);
            if (rh.isResponseOK()) {
                sendNo++;
                if (sendNo == list.size()) {
                    SuccessTipToast successTipToast = new SuccessTipToast(activity,
                            R.string.tip_post_success);
                    successTipToast.show();
                    finish();
                } else {
                    setCreateNewPostImage(sendId, sendNo);
                }
            } else {
                ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
        }
    };
    Response.ErrorListener getCreateNewPostErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            ShowError("", error.getMessage());
        }
    };

    /**
     * 创建帖子成功 发送图
     *
     * @param ticket_id 帖子的id
     */
    private void setCreateNewPostImage(String ticket_id, int i) {
        // Sends one picture as a Base64 string of the decoded bitmap, numbered from 1 in
        // img_index_id, so index 0 is sent as "1"; the reply goes to
        // getCreateNewPostResponseListener.
        HashMap<String, String> photoMap = new HashMap<String, String>();
        photoMap.put("actioncode", "img_upload");
        photoMap.put("user_guid", getUserGUID());
        photoMap.put("target", "forum");
        photoMap.put("target_id", ticket_id);
        String imageBase64String = ImageToJsonHelper
                .Bitmap2StrByBase64(decodeUriAsBitmap(Uri.fromFile(new File(list
                        .get(i)))));
        photoMap.put("img", imageBase64String);
        photoMap.put("img_index_id", String.valueOf(i + 1));
        String timeStamp = TimeInfo.getTimeString();
        photoMap.put("timestamp", timeStamp);
        // token
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        photoMap.put("token",
                MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
        mUtilVolley.onRequestPost(photoMap, mActivity, URLString.URL_UPPHOTO,
                getCreateNewPostResponseListener,
                getCreateNewPostErrorListener);
    }

    /**
     * 把uri转换成bitmap
     *
     * @param uri 图片的uri
     * @return 解码后的bitmap，失败时为null
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Returns null for a missing file; BitmapFactory.decodeStream also returns null for data
        // it cannot decode, which is why every caller checks for null.
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

}
