/*
 * Shows the user's stored certificate photos in three grids (ID card, student card, others) and
 * lets the user view, add and delete them. getMinePrivate fetches all three lists from the app
 * server, and its listener hands the data array to a Handler that rebuilds each list, rebinds its
 * grid and resizes it. Tapping the cell after a grid's last item opens an image picker; the chosen
 * file goes through getToken, which asks the server for a Qiniu upload token, and then postImage,
 * which uploads the file and appends the returned record. A confirmed long press calls
 * deleteImage, and the delete response removes the item. The string onClickItem, set by all six
 * click and long-click listeners, is the shared state that tells uploads and deletes which grid
 * they belong to.
 */
package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.action.hzzq.adapter.CertificateAdapter;
import com.action.hzzq.choiseimage.ImgFileListActivity;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.CertificateInfo;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.LookImageListActivity;
import com.action.hzzq.sporter.MainActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFolderFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    /**
     * Each grid is bound to one of the three lists below and shows one cell more than its list
     * holds; a position equal to the list size is that extra cell, which the click listeners treat
     * as "add image".
     */
    private GridView gridView_personal_folder_idcard,gridView_personal_folder_studentcard,gridView_personal_folder_othercard;
    private Activity activity;
    /**
     * These list objects live as long as the fragment; refreshes clear and refill them in place,
     * while the adapters over them are replaced.
     */
    private ArrayList<CertificateInfo> idList = new ArrayList<>();
    private ArrayList<CertificateInfo> stuList = new ArrayList<>();
    private ArrayList<CertificateInfo> othList = new ArrayList<>();
    /**
     * Each adapter is rebuilt and set again after every change instead of being notified, so these
     * fields always point to the adapter currently set on the grid.
     */
    private CertificateAdapter idAdapter;
    private CertificateAdapter stuAdapter;
    private CertificateAdapter othAdapter;
    /**
     * Index of the long-pressed item. It is copied into deletePosition when the delete request is
     * sent, and the delete response removes that copied index.
     */
    private int itemPosition;
    /** Grid and index of the item whose delete request was last sent. */
    private String deleteItem;
    private int deletePosition;
    /**
     * Request code passed to startActivityForResult by the three add-image clicks and matched in
     * onActivityResult.
     */
    private final static int RETRUE_IMAGE_LIST=109;//去选择图片
    /**
     * Message code that getMinePrivateListener sends to handler once ja holds fresh data.
     */
    private final static int UPDATE_VIEW=450;
    /**
     * Built once in onCreate and reused for every upload started by postImage.
     */
    private UploadManager uploadManager;
    private LoadingDialog loadwindows;//Loading窗口
    /**
     * Which grid the user last touched: "0" id card, "1" student card, "2" others. It is set on
     * click and long click. An upload or delete reads it when sent (the upload folder too) and
     * keeps a copy, from which its callback chooses the list, adapter and grid.
     */
    private String onClickItem;
    private LocalBroadcastManager mLocalBroadcastManager;
    private MainActivity mainActivity;
    /**
     * Data array of the last successful mine_private response; written by getMinePrivateListener
     * and read by handler.
     */
    private JSONArray ja;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        mainActivity = (MainActivity) getActivity();
        // Qiniu upload settings: the up and backup addresses are the same path under the app's
        // base URL; data larger than 512 KB is sent in 256 KB chunks; connect and response
        // timeouts are 10 and 60 seconds.
        Configuration config = new Configuration.Builder()
                .zone(new Zone(new ServiceAddress(URLString.URL_BASE + "qiniu"), new ServiceAddress(URLString.URL_BASE + "qiniu")))
                .chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时
                .responseTimeout(60) // 服务器响应超时
                .build();
        // 重用uploadManager
        uploadManager = new UploadManager(config);
        // Listens for the local UPDATE_FRAGMENT broadcast so other screens can make this one
        // reload; registered here and unregistered in onDestroy, so the two must stay paired.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.action.hzzq.UPDATE_FRAGMENT");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);

    }

    // 初始化Loading布局
    private void initLoadingView() {
        // Inflates the waiting layout once; the same LoadingDialog is shown and dismissed around
        // each delete and upload.
        View view = activity.getLayoutInflater()
                .inflate(R.layout.pop_waitting_for, null, false);
        loadwindows = new LoadingDialog(view, activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The three grids are looked up here, but listeners and adapters are attached in
        // onActivityCreated.
        view = inflater.inflate(R.layout.fragment_personal_folder_page, null);

        gridView_personal_folder_idcard = (GridView) view.findViewById(R.id.gridView_personal_folder_idcard);
        gridView_personal_folder_studentcard = (GridView) view.findViewById(R.id.gridView_personal_folder_studentcard);
        gridView_personal_folder_othercard = (GridView) view.findViewById(R.id.gridView_personal_folder_othercard);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Click views or adds an image; long click asks to delete. Each listener first records its
        // grid in onClickItem.
        gridView_personal_folder_idcard.setOnItemClickListener(idcardGridViewItemOnClick);
        gridView_personal_folder_studentcard.setOnItemClickListener(stucardGridViewItemOnClick);
        gridView_personal_folder_othercard.setOnItemClickListener(othcardGridViewItemOnClick);
        gridView_personal_folder_idcard.setOnItemLongClickListener(idcardGridViewItemOnLongClick);
        gridView_personal_folder_studentcard.setOnItemLongClickListener(stucardGridViewItemOnLongClick);
        gridView_personal_folder_othercard.setOnItemLongClickListener(othcardGridViewItemOnLongClick);

        // Adapters start empty over the shared lists; getMinePrivate then fills them
        // asynchronously through handler.
        idAdapter = new CertificateAdapter(activity, idList,2);
        stuAdapter = new CertificateAdapter(activity, stuList,-1);
        othAdapter = new CertificateAdapter(activity, othList,-1);
        gridView_personal_folder_idcard.setAdapter(idAdapter);
        gridView_personal_folder_studentcard.setAdapter(stuAdapter);
        gridView_personal_folder_othercard.setAdapter(othAdapter);

        // The initial load happens each time the activity is created, and the UPDATE_FRAGMENT
        // broadcast triggers the same reload.
        getMinePrivate();

        // 初始化Loading
        initLoadingView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate so the receiver stops getting broadcasts
        // after the fragment is destroyed.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    //广播接收器
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any UPDATE_FRAGMENT broadcast makes the fragment refetch and rebuild all three
            // grids.
            if (intent.getAction().equals("com.action.hzzq.UPDATE_FRAGMENT")) { //更新界面
                getMinePrivate();
            }
        }
    };


    /**
     * Long press on an ID card image shows a delete confirmation; long press on the add cell is
     * consumed without a dialog.
     */
    private AdapterView.OnItemLongClickListener idcardGridViewItemOnLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            onClickItem = "0";
            itemPosition = position;
            // Position equal to the list size is the add cell, which has no certificate to delete;
            // returning true still consumes the long press.
            if(position == idList.size()){
                return true;
            }
            DialogHelper dh = new DialogHelper(activity);
            dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
            dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) { //删除文件
                    // Only the server request is sent here. The item leaves idList when
                    // deleteImageResponseListerner sees success, using deletePosition.
                    deleteImage(idList.get(position).getId());
                    dialog.cancel();
                }
            });
            dh.show("确定删除？");
            return true;

        }
    };

    private AdapterView.OnItemLongClickListener stucardGridViewItemOnLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Same flow as the ID card long press, for the student card grid and stuList.
            onClickItem = "1";
            itemPosition = position;
            if(position == stuList.size()){
                return true;
            }
            DialogHelper dh = new DialogHelper(activity);
            dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
            dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) { //删除文件
                    deleteImage(stuList.get(position).getId());
                    dialog.cancel();
                }
            });
            dh.show("确定删除？");
            return true;

        }
    };
    private AdapterView.OnItemLongClickListener othcardGridViewItemOnLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Same flow again, for the "others" grid and othList.
            onClickItem = "2";
            itemPosition = position;
            if(position == othList.size()){
                return true;
            }
            DialogHelper dh = new DialogHelper(activity);
            dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
            dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) { //删除文件
                    deleteImage(othList.get(position).getId());
                    dialog.cancel();
                }
            });
            dh.show("确定删除？");
            return true;

        }
    };
    //删除证件
    Response.ErrorListener deleteImageErrorListener = new Response.ErrorListener() {
        // Network failure of the delete request: closes the loading window and shows the Volley
        // message; the lists are left unchanged.
        @Override
        public void onErrorResponse(VolleyError error) {
            loadwindows.dismiss();
            ((BaseActivity)activity).ShowError("", error.getMessage());
        }
    };

    /**
     * On success, removes the item at deletePosition from the list named by deleteItem. It then
     * rebinds that grid and resizes it.
     */
    Response.Listener<JSONObject> deleteImageResponseListerner = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ResponseHelper rh = new ResponseHelper(response);
            // On success the item is removed locally only; no refetch is made, so the grid
            // reflects the server only if the request succeeded.
            if (rh.isResponseOK()) { //请求成功
                Tool tool = new Tool(activity);

                if(deleteItem.equals("0")){
                    idList.remove(deletePosition);
                    idAdapter = new CertificateAdapter(activity, idList,2);
                    gridView_personal_folder_idcard.setAdapter(idAdapter);
                    LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gridView_personal_folder_idcard.getLayoutParams();
                    // One extra slot counts the add cell. Rows of three at 95 dp: e.g. 4 items
                    // gives size 5, 5 % 3 = 2, so 5/3+1 = 2 rows and height 190 dp; 5 items gives
                    // size 6, exactly 2 rows, also 190 dp.
                    int size = idList.size()+1;
                    linearParams.height =  size%3 == 0 ?tool.dip2px((size/3)*95):tool.dip2px((size/3+1)*95);
                    // 285 dp equals three 95 dp cells, the row width the height formula assumes.
                    linearParams.width = tool.dip2px(285);
                    gridView_personal_folder_idcard.setLayoutParams(linearParams);
                }else if(deleteItem.equals("1")){
                    stuList.remove(deletePosition);
                    stuAdapter = new CertificateAdapter(activity, stuList,-1);
                    gridView_personal_folder_studentcard.setAdapter(stuAdapter);
                    LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gridView_personal_folder_studentcard.getLayoutParams();
                    int size = stuList.size()+1;
                    linearParams.height =  size%3 == 0 ?tool.dip2px((size/3)*95):tool.dip2px((size/3+1)*95);
                    linearParams.width = tool.dip2px(285);
                    gridView_personal_folder_studentcard.setLayoutParams(linearParams);

                }else if(deleteItem.equals("2")){
                    othList.remove(deletePosition);
                    othAdapter = new CertificateAdapter(activity, othList,-1);
                    gridView_personal_folder_othercard.setAdapter(othAdapter);
                    LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gridView_personal_folder_othercard.getLayoutParams();
                    int size = othList.size()+1;
                    linearParams.height =  size%3 == 0 ?tool.dip2px((size/3)*95):tool.dip2px((size/3+1)*95);
                    linearParams.width = tool.dip2px(285);
                    gridView_personal_folder_othercard.setLayoutParams(linearParams);


                }
                loadwindows .dismiss();
            }else {
                // The server rejected the delete: the item stays in the list and the server's
                // error code and message are shown.
                loadwindows .dismiss();
                ((BaseActivity)activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
        }
    };

    /**
     * Paths returned by the image picker; cleared and refilled on each result, and only the first
     * path is uploaded by postImage.
     */
    private ArrayList<String> listfile = new ArrayList<>();

    /**
     * Tapping an existing image opens the viewer at that index over all images of this grid;
     * tapping the add cell opens the picker.
     */
    private AdapterView.OnItemClickListener idcardGridViewItemOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onClickItem = "0";
            if(position != idList.size()){
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0 ; i < idList.size();i++){
                    list.add(idList.get(i).getImg());
                }
                Intent intent = new Intent(activity, LookImageListActivity.class);
                // The viewer gets every image URL of the grid in list order, so list_position
                // lines up with the tapped index.
                intent.putExtra("Forum_imgs", list);
                intent.putExtra("list_position",position);
                activity.startActivity(intent);

            }else {
                // Picker is asked for a single image, camera allowed, no crop, with a 600×600
                // output size; the result comes back to onActivityResult.
                Intent intent = new Intent(activity, ImgFileListActivity.class);
                intent.putExtra("choiseMore",false);
                intent.putExtra("hasCamera",true);
                intent.putExtra("cropPicture", false);
                intent.putExtra("outputX",600);
                intent.putExtra("outputY",600);
                startActivityForResult(intent, RETRUE_IMAGE_LIST);
            }
        }
    };
    private AdapterView.OnItemClickListener stucardGridViewItemOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same as the ID card click, for the student card grid.
            onClickItem = "1";
            if(position != stuList.size()){
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0 ; i < stuList.size();i++){
                    list.add(stuList.get(i).getImg());
                }
                Intent intent = new Intent(activity, LookImageListActivity.class);
                intent.putExtra("Forum_imgs", list);
                intent.putExtra("list_position",position);
                activity.startActivity(intent);
            }else {
                Intent intent = new Intent(activity, ImgFileListActivity.class);
                intent.putExtra("choiseMore",false);
                intent.putExtra("hasCamera",true);
                intent.putExtra("cropPicture", false);
                intent.putExtra("outputX",600);
                intent.putExtra("outputY",600);
                startActivityForResult(intent, RETRUE_IMAGE_LIST);

            }
        }
    };

    private AdapterView.OnItemClickListener othcardGridViewItemOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same as the ID card click, for the "others" grid.
            onClickItem = "2";
            if(position != othList.size()){
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0 ; i < othList.size();i++){
                    list.add(othList.get(i).getImg());
                }
                Intent intent = new Intent(activity, LookImageListActivity.class);
                intent.putExtra("Forum_imgs", list);
                intent.putExtra("list_position",position);
                activity.startActivity(intent);
            }else {
                Intent intent = new Intent(activity, ImgFileListActivity.class);
                intent.putExtra("choiseMore",false);
                intent.putExtra("hasCamera",true);
                intent.putExtra("cropPicture", false);
                intent.putExtra("outputX",600);
                intent.putExtra("outputY",600);
                startActivityForResult(intent, RETRUE_IMAGE_LIST);

            }
        }
    };

    // 删除证件图片
    private void deleteImage(String id) {
        deleteItem = onClickItem;
        deletePosition = itemPosition;
        // Any attached view can serve as the window anchor; the window is centred on screen
        // whichever grid started the delete.
        loadwindows .showAtLocation(gridView_personal_folder_studentcard, Gravity.CENTER, 0, 0);
        HashMap<String,String> dataMap = new HashMap<String,String>();
        // mine_private_delete is posted to the same URL as the mine_private load, with del_id
        // naming the server record to remove.
        dataMap.put("actioncode","mine_private_delete");
        dataMap.put("user_guid",((BaseActivity)activity).getUserGUID());
        dataMap.put("del_id",id);
        String timeStamp = TimeInfo.getTimeString();
        dataMap.put("timestamp", timeStamp);
        // The request token is derived in two steps: first from the timestamp, then combined with
        // the user GUID; getToken, postImage and getMinePrivate build it the same way.
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        dataMap.put("token",MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity)activity).getUserGUID()));
        ((BaseActivity)activity).mUtilVolley.onRequestPost(dataMap, activity, URLString.URL_MINEINFORMATION, deleteImageResponseListerner, deleteImageErrorListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a non-null result Intent is enough to start an upload.
        switch (requestCode) {
            case RETRUE_IMAGE_LIST://相册返回图片得到列表
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    listfile .clear();
                    // The picker returns its selection under the "files" key; a missing list would
                    // throw here before any upload starts.
                    listfile.addAll(bundle.getStringArrayList("files"));
                    loadwindows .showAtLocation(gridView_personal_folder_studentcard, Gravity.CENTER, 0, 0);
                    // Loading stays visible across both steps; each failure branch in the token
                    // and upload callbacks dismisses it.
                    getToken();
                }
                break;
            default:
                break;
        }
    }

    //获取七牛Token
    Response.ErrorListener getTokenErrorListener = new Response.ErrorListener() {
        // Network failure while fetching the upload token: closes the loading window and shows the
        // Volley message.
        @Override
        public void onErrorResponse(VolleyError error) {
            loadwindows .dismiss();
            ((BaseActivity)activity).ShowError("", error.getMessage());
        }
    };

    Response.Listener<JSONObject> getTokenResponseListerner = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ResponseHelper rh = new ResponseHelper(response);
            if (rh.isResponseOK()) { //请求成功

                try {
                    // The Qiniu token is read from the first element of the data array; a missing
                    // element or key lands in the catch below.
                    String tokenString = ((JSONObject) rh.getDataJsonArray().get(0)).getString("uploadToken");
                    postImage(tokenString);

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadwindows.dismiss();
                    ((BaseActivity)activity).ShowError("", e.getMessage());
                }

            }else {
                loadwindows .dismiss();
                ((BaseActivity)activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
        }
    };

    /**
     * Requests a Qiniu upload token; need_callback is sent as "1", and the upload completion later
     * parses the response body with ResponseHelper, expecting img_id and img_url.
     */
    private void getToken() {
        HashMap<String,String> dataMap = new HashMap<String,String>();
        dataMap.put("actioncode","img_get_upload_token_qiniu");
        dataMap.put("need_callback","1");
        dataMap.put("user_guid",((BaseActivity)activity).getUserGUID());
        String timeStamp = TimeInfo.getTimeString();
        dataMap.put("timestamp", timeStamp);
        String tokenString;
        tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        dataMap.put("token",MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity)activity).getUserGUID()));
        ((BaseActivity)activity).mUtilVolley.onRequestPost(dataMap, activity, URLString.URL_UPLOAD, getTokenResponseListerner, getTokenErrorListener);
    }

    // 上传图片
    private void postImage(String qiNiuTokenString) {
        Tool tool = new Tool(activity);
        String key = null;
        // Copied at upload time so the completion handler still adds to the grid the upload was
        // started from, even if the user taps another grid meanwhile.
        final String uploadItem = onClickItem;
        // The first picked file is scaled by tool.ratio to bounds of 600×600 and uploaded as
        // bytes, not as a file.
        byte[] data = tool.ratio(listfile.get(0),// 缩略
                600, 600);

        HashMap<String, String> map = new HashMap<String, String>();
        // 参数必须是x:开头
        map.put("x:actioncode", "img_upload_callback_qiniu");
        map.put("x:user_guid", ((BaseActivity)activity).getUserGUID());
        // The folder prefix and x:target follow the grid: private_idcard, private_studentid or
        // private_others, each with a time-based file name. key stays null only when onClickItem
        // holds none of "0", "1" or "2".
        if(onClickItem.equals("0")){//身份证
            map.put("x:target", "private_idcard");
            key = "private_idcard/"
                    + tool.getFileNameTime12();//生成文件名
        }else if(onClickItem.equals("1")){//学生证
            map.put("x:target", "private_studentid");
            key = "private_studentid/"
                    + tool.getFileNameTime12();//生成文件名
        }else if(onClickItem.equals("2")){//其他
            map.put("x:target", "private_others");
            key = "private_others/"
                    + tool.getFileNameTime12();//生成文件名

        }
        // target_id and img tell the callback which user and stored key the image belongs to;
        // these x: values go to Qiniu through the UploadOptions built below, with no MIME type, no
        // CRC check and no progress or cancel handler.
        map.put("x:target_id", ((BaseActivity)activity).getUserGUID());
        map.put("x:img", key);
        map.put("x:img_index_id", "1");
        String timeStamp = TimeInfo.getTimeString();
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        map.put("x:timestamp", timeStamp);
        map.put("x:token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity)activity).getUserGUID()));
        // The handler runs when Qiniu finishes. It uses uploadItem, so the grid is the one the
        // key was built for.
        uploadManager.put(data, key, qiNiuTokenString, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo rinfo, JSONObject response) {
                // Two checks: rinfo.isOK covers the Qiniu transfer, then ResponseHelper checks the
                // app-level result carried in the callback body.
                if (rinfo.isOK()) {
                    ResponseHelper rh = new ResponseHelper(response);
                    if (rh.isResponseOK()) {
                        try {
                            // The new record's server id and URL come from the first data element;
                            // the id is what a later delete sends as del_id.
                            JSONObject object = (JSONObject) rh.getDataJsonArray().get(0);
                            CertificateInfo info = new CertificateInfo();
                            info.setId(object.getString("img_id"));
                            info.setImg(object.getString("img_url"));
                            Tool tool = new Tool(activity);
                            // The record is appended to the end of the list, the grid is rebound
                            // and grown by the same rows-of-three formula used on delete and load.
                            if(uploadItem.equals("0")){//身份证
                                idList.add(info);
                                idAdapter = new CertificateAdapter(activity, idList,2);
                                gridView_personal_folder_idcard.setAdapter(idAdapter);
                                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gridView_personal_folder_idcard.getLayoutParams();
                                int size = idList.size()+1;
                                linearParams.height =  size%3 == 0 ?tool.dip2px((size/3)*95):tool.dip2px((size/3+1)*95);
                                linearParams.width = tool.dip2px(285);
                                gridView_personal_folder_idcard.setLayoutParams(linearParams);

                            }else if(uploadItem.equals("1")){//学生证
                                stuList.add(info);
                                stuAdapter = new CertificateAdapter(activity, stuList,-1);
                                gridView_personal_folder_studentcard.setAdapter(stuAdapter);
                                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gridView_personal_folder_studentcard.getLayoutParams();
                                int size = stuList.size()+1;
                                linearParams.height =  size%3 == 0 ?tool.dip2px((size/3)*95):tool.dip2px((size/3+1)*95);
                                linearParams.width = tool.dip2px(285);
                                gridView_personal_folder_studentcard.setLayoutParams(linearParams);
                            }else if(uploadItem.equals("2")){//其他
                                othList.add(info) ;
                                othAdapter = new CertificateAdapter(activity, othList,-1);
                                gridView_personal_folder_othercard.setAdapter(othAdapter);
                                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gridView_personal_folder_othercard.getLayoutParams();
                                int size = othList.size()+1;
                                linearParams.height =  size%3 == 0 ?tool.dip2px((size/3)*95):tool.dip2px((size/3+1)*95);
                                linearParams.width = tool.dip2px(285);
                                gridView_personal_folder_othercard.setLayoutParams(linearParams);

                            }
                            // Loading closes and a success toast appears only after the grid has
                            // been updated.
                            loadwindows .dismiss();
                            SuccessTipToast successTipToast = new SuccessTipToast(activity,"成功");
                            successTipToast.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        loadwindows .dismiss();
                        ((BaseActivity)activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
                    }
                } else {
                    // Transport failure reported by Qiniu; a fixed error code "1" and message are
                    // shown and no list changes.
                    loadwindows .dismiss();
                    ((BaseActivity)activity).ShowError("1", "上传图片失败");
                }
            }

        }, new UploadOptions(map, null, false, null, null));

    }

    /**
     * Loads all three certificate lists in one mine_private request; the response is handled by
     * getMinePrivateListener and then by handler.
     */
    private void getMinePrivate() {
        HashMap<String, String> getAdMap = new HashMap<>();
        getAdMap.put("actioncode", "mine_private");
        getAdMap.put("user_guid", ((BaseActivity) getActivity()).getUserGUID());
        String timeStamp = TimeInfo.getTimeString();
        getAdMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        getAdMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) getActivity()).getUserGUID()));
        ((BaseActivity) getActivity()).mUtilVolley.onRequestPost(getAdMap, (BaseActivity) getActivity(), URLString.URL_MINEINFORMATION, getMinePrivateListener, getMinePrivateErrorListener);

    }

    /**
     * Success stores the data array in ja and defers the parsing and view work to handler; failure
     * shows the server error.
     */
    Response.Listener<JSONObject> getMinePrivateListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            ResponseHelper rh = new ResponseHelper(response);
            if (rh.isResponseOK()) { //请求成功
                ja = rh.getDataJsonArray();
                // handler was created with the fragment, so UPDATE_VIEW is processed on that
                // thread's looper, where the grids are changed.
                handler.sendEmptyMessage(UPDATE_VIEW);
            } else {
                ((BaseActivity) getActivity()).ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }
        }
    };

    Response.ErrorListener getMinePrivateErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    /**
     * Rebuilds the grids from ja: each element names its type and carries an imgs array.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_VIEW:

                    try {
                        // Entries are matched by type; a type absent from ja leaves its list and
                        // grid untouched, and an unknown type is skipped.
                        for (int i = 0 ;i <ja.length();i++){
                            JSONObject jo = ja.getJSONObject(i);
                            String type = jo.getString("type");
                            Tool tool = new Tool(activity);
                            // The list is cleared before it is refilled, so a reload replaces the
                            // ID card images instead of appending duplicates.
                            if(type.equals("idcard")){
                                idList.clear();
                                JSONArray idInfo = jo.getJSONArray("imgs");
                                // A bad image entry stops filling this list, but the grid is still
                                // rebound with the entries read before it.
                                try {
                                    for (int i1_for =0; i1_for <idInfo .length();i1_for++){
                                        JSONObject jo_for = idInfo .getJSONObject(i1_for);
                                        CertificateInfo info = new CertificateInfo();
                                        info.setId(jo_for.getString("id"));
                                        info.setImg(jo_for.getString("img"));
                                        idList.add(info);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                idAdapter = new CertificateAdapter(activity, idList,2);
                                gridView_personal_folder_idcard.setAdapter(idAdapter);
                                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gridView_personal_folder_idcard.getLayoutParams();
                                // Same sizing as elsewhere: e.g. 2 images gives size 3, exactly
                                // one row of 95 dp; 0 images gives size 1, also one row for the
                                // add cell alone.
                                int size = idList.size()+1;
                                linearParams.height =  size%3 == 0 ?tool.dip2px((size/3)*95):tool.dip2px((size/3+1)*95);
                                linearParams.width = tool.dip2px(285);
                                gridView_personal_folder_idcard.setLayoutParams(linearParams);
                            }else if(type.equals("studentid")){
                                // Same clear-and-refill as the ID card branch, for the student
                                // card list.
                                stuList.clear();
                                JSONArray idInfo = jo.getJSONArray("imgs");
                                try {
                                    for (int i1_for =0; i1_for <idInfo .length();i1_for++){
                                        JSONObject jo_for = idInfo .getJSONObject(i1_for);
                                        CertificateInfo info = new CertificateInfo();
                                        info.setId(jo_for.getString("id"));
                                        info.setImg(jo_for.getString("img"));
                                        stuList.add(info);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                stuAdapter = new CertificateAdapter(activity, stuList,-1);
                                gridView_personal_folder_studentcard.setAdapter(stuAdapter);
                                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gridView_personal_folder_studentcard.getLayoutParams();
                                int size = stuList.size()+1;
                                linearParams.height =  size%3 == 0 ?tool.dip2px((size/3)*95):tool.dip2px((size/3+1)*95);
                                linearParams.width = tool.dip2px(285);
                                gridView_personal_folder_studentcard.setLayoutParams(linearParams);

                            }else if(type.equals("others")){
                                // Same clear-and-refill, for the "others" list.
                                othList.clear();
                                JSONArray idInfo = jo.getJSONArray("imgs");
                                try {
                                    for (int i1_for =0; i1_for <idInfo .length();i1_for++){
                                        JSONObject jo_for = idInfo .getJSONObject(i1_for);
                                        CertificateInfo info = new CertificateInfo();
                                        info.setId(jo_for.getString("id"));
                                        info.setImg(jo_for.getString("img"));
                                        othList.add(info);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                othAdapter = new CertificateAdapter(activity, othList,-1);
                                gridView_personal_folder_othercard.setAdapter(othAdapter);
                                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gridView_personal_folder_othercard.getLayoutParams();
                                int size = othList.size()+1;
                                linearParams.height =  size%3 == 0 ?tool.dip2px((size/3)*95):tool.dip2px((size/3+1)*95);
                                linearParams.width = tool.dip2px(285);
                                gridView_personal_folder_othercard.setLayoutParams(linearParams);

                            }
                        }
                    } catch (JSONException e) {
                        // A missing type or imgs field ends the whole loop, so later types in ja
                        // are not processed.
                        e.printStackTrace();
                    }
                    break;
            }
        }

    };
    @Override
    public void onClick(View v) {

    }
}
