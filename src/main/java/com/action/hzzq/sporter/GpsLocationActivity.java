/*
 * Shows a nearly opaque, full-screen city picker with a GPS entry at the top. onCreate reads the
 * intent flags, starts a Baidu LocationClient and builds the list once. The list is made from the
 * city_list table: each city gets a first-letter section, the list is sorted with
 * PinyinComparator, and the side bar jumps to a section. Tapping a row stores its name in
 * location. What the complete button does depends on isSelectGps. When it is true, the name goes
 * back to the caller with result code 100. When it is false, the name is posted as set_city and
 * saved locally once the server accepts it. The location listener writes the located city into the
 * first list entry.
 */
package com.action.hzzq.sporter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.adapter.LocationListAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.util.DBHelper;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.htz.alphabeticalorder.CharacterParser;
import com.htz.alphabeticalorder.PinyinComparator;
import com.htz.alphabeticalorder.SideBar;
import com.htz.alphabeticalorder.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Class Name:GpsLocationActivity <br>
 * Function: city selection with GPS location <br>
 *
 */
public class GpsLocationActivity extends BaseActivity
{

    /**
     * LocationListAdapter
     */
    private LocationListAdapter adapter;

    /**
     * cityNames
     */
    private ListView sortListView;

    /**
     * cancel
     */
    private ImageButton cancel;

    /**
     * complete
     */
    private ImageButton complete;

    /**
     * SideBar
     */
    private SideBar sideBar;

    /**
     * dialog
     */
    private TextView dialog;

    /**
     * CharacterParser
     */
    private CharacterParser characterParser;

    /**
     * pinyinComparator
     */
    private PinyinComparator pinyinComparator;

    /**
     * SourceDateList
     */
    private List<SortModel> SourceDateList;

    /**
     * location String
     */
    private String location = "";

    /**
     * Check the location
     */
    private String LocationgString;

    /**
     * isSelectGps
     */
    private boolean isSelectGps = false;

    /**
     * 第一次登陆
     */
    private boolean fristIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpslocation);
        // 接收参数
        Intent intent = getIntent();
        if (intent != null) {
            // Both flags default to false when absent, and LocationgString stays null if the
            // caller did not pass it.
            isSelectGps = intent.getBooleanExtra("isSelectGps", false);
            fristIn = intent.getBooleanExtra("fristIn", false);
            LocationgString = intent.getStringExtra("LocationgString");
        }
        // The client gets the application context, and onDestroy stops it.
        onGPSCreate(getApplicationContext());
        Window window = GpsLocationActivity.this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        // An alpha of 0.9 makes the window slightly see-through over the screen behind it.
        attributes.alpha = 0.9f;
        window.setAttributes(attributes);
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    protected void onPause()
    {
        keyboardForces();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    /**
     * initViews
     */
    private void initViews()
    {
        sortListView = (ListView) findViewById(R.id.listview_gpslocation_country);
        sideBar = (SideBar) findViewById(R.id.sidrbar_gpslocation_dialog);
        dialog = (TextView) findViewById(R.id.textView_gpslocation_dialog);
        cancel = (ImageButton) findViewById(R.id.imagebutton_gpslocation_exit);
        complete = (ImageButton) findViewById(R.id.imagebutton_gpslocation_complete);
        // initAction is reached only from here, so the list and listeners are built once in
        // onCreate, not on every resume as in the other screens.
        initAction();
    }

    /**
     * initAction
     */
    private void initAction()
    {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar.setTextView(dialog);
        cancel.setOnClickListener(gpsOnClick);
        complete.setOnClickListener(gpsOnClick);
        sideBar.setOnTouchingLetterChangedListener(sideBarChanged);
        sortListView.setOnItemClickListener(myGpsOnItem);
        // filledData adds the GPS placeholder before the cities; the sort then uses
        // PinyinComparator on the whole list.
        SourceDateList = filledData(getCityData());
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new LocationListAdapter(mActivity, SourceDateList, isSelectGps, LocationgString);
        sortListView.setAdapter(adapter);
    }

    /**
     * get city data
     * @return String[]
     */
    private String[] getCityData()
    {
        DBHelper dbHelper = new DBHelper(mActivity);
        SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqliteDatabase.query("city_list", new String[] { "cityname" }, null, null, null, null, null);
        // The array is sized from the row count, so an empty table gives an empty array and the
        // list holds only the GPS entry.
        String[] returnStrings = new String[cursor.getCount()];
        cursor.moveToFirst();
        // The cursor starts on the first row and advances once per row, reading column 0, which is
        // the single requested column cityname.
        for (int i = 0; i < cursor.getCount(); i++) {
            returnStrings[i] = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        // The database is closed before returning, so the cursor must already be closed and all
        // values copied into the array.
        sqliteDatabase.close();
        return returnStrings;
    }

    /**
     * parse the cityDate to alphabet
     * @param date citys
     * @return list data
     */
    @SuppressLint("DefaultLocale")
    private List<SortModel> filledData(String[] date)
    {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        // The placeholder goes in first with section "#"; the location listener and the row-click
        // handler both treat index 0 as this entry.
        SortModel gpsSortModel = new SortModel();
        gpsSortModel.setName("GPS wait...");
        gpsSortModel.setSortLetters("#");
        mSortList.add(gpsSortModel);

        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            // Takes the first character of the converted name and uppercases it; the converted
            // string must not be empty, or substring(0, 1) throws.
            String sortString = characterParser.getSelling(date[i]).substring(0, 1).toUpperCase();
            // Only a single Latin letter becomes its own section; for example a first character
            // "Z" gives section "Z", while "1" falls under "#" together with the GPS entry.
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            }
            else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * gps OnClick
     */
    View.OnClickListener gpsOnClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            // In isSelectGps mode the exit button just closes. Otherwise it closes only when the
            // user already has a saved action city. Both inner branches show the same prompt to
            // pick a city.
            if (view.getId() == R.id.imagebutton_gpslocation_exit) {
                if (isSelectGps) {

                    finish();
                }
                else {
                    if (TextUtils.isEmpty(getUserActionCity())) {
                        if (!TextUtils.isEmpty(location)) {
                            ErrorTipToast errorTipToast = new ErrorTipToast(GpsLocationActivity.this, R.string.tip_please_select_a_city);
                            errorTipToast.show();
                        }
                        else {
                            ErrorTipToast errorTipToast = new ErrorTipToast(GpsLocationActivity.this, R.string.tip_please_select_a_city);
                            errorTipToast.show();
                        }
                    }
                    else {
                        finish();
                    }
                }
            }
            else if (view.getId() == R.id.imagebutton_gpslocation_complete) {
                // In isSelectGps mode the caller always gets result code 100 and a "Location"
                // extra. The extra is the picked city, or the passed-in LocationgString when
                // nothing was picked, which may be null.
                if (isSelectGps) {
                    if (location.equals("")) {
                        Intent intent = new Intent();
                        intent.putExtra("Location", LocationgString);
                        GpsLocationActivity.this.setResult(100, intent);
                        finish();
                    }
                    else {
                        Intent intent = new Intent();
                        intent.putExtra("Location", location);
                        GpsLocationActivity.this.setResult(100, intent);
                        finish();
                    }
                }
                else {
                    // Outside isSelectGps mode, the server is called only when a city was picked.
                    // With a saved city "X" and nothing picked, the screen just closes. With no
                    // saved city and nothing picked, the prompt is shown.
                    if (TextUtils.isEmpty(getUserActionCity()) || !TextUtils.isEmpty(location)) {
                        if (TextUtils.isEmpty(location)) {
                            ErrorTipToast errorTipToast = new ErrorTipToast(GpsLocationActivity.this, R.string.tip_please_select_a_city);
                            errorTipToast.show();
                        }
                        else {
                            setCity();
                        }
                    }
                    else {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * sideBarChanged
     */
    SideBar.OnTouchingLetterChangedListener sideBarChanged = new SideBar.OnTouchingLetterChangedListener()
    {
        @Override
        public void onTouchingLetterChanged(String s)
        {
            // 该字母首次出现的位置
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                sortListView.setSelection(position);
            }
        }
    };

    /**
     * MyItemClickListener
     */
    AdapterView.OnItemClickListener myGpsOnItem = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Row 0 restarts location only while no fix has succeeded. After a successful fix it
            // holds the city name and is picked like any other row.
            if (position == 0 && !isLocationSuccess) {
                SourceDateList.get(0).setName("GPS waiting···");
                adapter.notifyDataSetChanged();
                mLocationClient.start();
            }
            else {
                // Picking a row only records the name and highlights it; nothing is sent until the
                // complete button is pressed.
                location = ((SortModel)adapter.getItem(position)).getName();
                adapter.setSelectItem(position);
                adapter.notifyDataSetInvalidated();
            }
        }
    };

    /**
     * setCity
     */
    private void setCity()
    {
        // A fresh map is built on every call, with the picked city as city_name and the same
        // timestamp-then-GUID token as the other requests.
        HashMap<String, String> bindingMap = new HashMap<String, String>();
        bindingMap.put("actioncode", "set_city");
        bindingMap.put("user_guid", getUserGUID());
        bindingMap.put("city_name", location);
        String timeStamp = TimeInfo.getTimeString();
        bindingMap.put("timestamp", timeStamp);
        String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
        bindingMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
        mUtilVolley.onRequestPost(bindingMap, mActivity, URLString.URL_SETTING, setCityResponseListener, setCityErrorListener);
    }

    /**
     * response listener
     */
    Response.Listener<JSONObject> getCityListResponseListener = new Response.Listener<JSONObject>()
    {

        @Override
        public void onResponse(JSONObject response)
        {

        }
    };

    /**
     * error listener
     */
    Response.ErrorListener getCityListErrorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            ShowError("", error.getMessage());
        }
    };

    /**
     * response listener
     */
    Response.Listener<JSONObject> setCityResponseListener = new Response.Listener<JSONObject>()
    {

        @Override
        public void onResponse(JSONObject response)
        {
            // A failed response shows the error and keeps the screen open.
            ResponseHelper rh = new ResponseHelper(response);
            if (rh.isResponseOK()) {
                // The city is saved locally only after the server accepts it; from then on,
                // getUserActionCity is not empty and the exit button can close the screen.
                setUserActionCity(location);
                SuccessTipToast successTipToast = new SuccessTipToast(mActivity, R.string.tip_modify_success);
                successTipToast.show();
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
    Response.ErrorListener setCityErrorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // A transport failure keeps the screen open with the picked city still selected.
            ShowError("", error.getMessage());
        }
    };

    /**
     * GPS 定位成功
     */
    private boolean isLocationSuccess = false;
    /**
     * 定位客戶端
     */
    private LocationClient mLocationClient = null;
    /**
     * 定位資訊
     */
    private BDLocationListener myListener = new BDLocationListener()
    {
        @Override
        public void onReceiveLocation(BDLocation bdLocation)
        {
            // A null result changes nothing and leaves the client running.
            if (bdLocation != null) {
                // Only GPS or network fixes count as success. Any other result type puts an error
                // text in row 0 and lets a tap on it retry.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    SourceDateList.get(0).setName(bdLocation.getCity());
                    isLocationSuccess = true;
                }
                else {
                    SourceDateList.get(0).setName("GPS定位出错···");
                    isLocationSuccess = false;
                }
                adapter.notifyDataSetChanged();
                // The client stops after the first non-null result, so each start gives one
                // reading, and a tap on row 0 is needed to try again.
                mLocationClient.stop();
            }
        }
    };

    private void onGPSCreate(Context context)
    {
        mLocationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // Address data is requested so that the result can supply the city name written into row
        // 0.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.requestLocation();
        // The first fix is asked for here in onCreate, before the list exists; the listener reads
        // SourceDateList and adapter, which initViews sets later in the same onCreate.
        mLocationClient.start();
    }

}
