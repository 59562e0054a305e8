/*
 * Runs the app's side navigation drawer: it shows the user's head image and name, a list of four
 * menu entries, and settings and logout rows, and it refreshes the user area when a local
 * "UPDATE_USER_DATA" broadcast arrives. Menu taps go through selectItem, which records the
 * position, moves the adapter highlight, closes the drawer and reports the position to the host
 * through NavigationDrawerCallbacks. The host must call setUp before the drawer is used, because
 * only setUp assigns mActivity, mDrawerLayout and mDrawerToggle, which the dialogs, database
 * query, action bar and option handling need. Logout sends a signed POST request; on success it
 * clears the login state and sends a local "UPDATE_LOGOUT" broadcast.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.adapter.NavigationListAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.main.fragment.BaseFragment;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.util.DBHelper;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Bundle key holding the selected index; written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Preference key that becomes true the first time the drawer is opened; while it is false on a
     * fresh start, setUp opens the drawer by itself.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * The host activity, cast in onAttach and cleared in onDetach, so the null checks before each
     * callback skip notifications once the fragment is detached.
     */
    private NavigationDrawerCallbacks mCallbacks;

    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private LinearLayout linearLayout_navigationDrawerFragment_logout;
    private LinearLayout linearLayout_navigationDrawerFragment_setting;

    /**
     * Zero-based index into the adapter's items. The list has a header row, so ListView position p
     * maps to index p - 1.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Set only when state is restored; it stops setUp from auto-opening the drawer after a
     * rotation or process restore.
     */
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    private NavigationListAdapter mAdapter;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Cached in onCreate and cast to BaseActivity for login data. mActivity below is a separate
     * reference that is set only in setUp.
     */
    private Activity activity;
    private CircleImageView circleLoginImage;
    private View relativeLayoutView;
    private MainActivity mActivity;


    /**
     * The "what" code that upDateView sends and the handler's switch acts on; any other code is
     * ignored.
     */
    private static final int UPDATE_VIEW = 10;

    /**
     * Registered on the local broadcast manager in onCreate and removed in onDestroy. It reacts
     * only to the user-data update action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.action.hzzq.UPDATE_USER_DATA")){
                    upDateView();
            }
        }
    };

    /**
     * Bound to the looper of the thread that creates the fragment. upDateView can therefore be
     * called from any thread, and the image and name views are still changed on this handler's
     * thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case UPDATE_VIEW:
                    // Reads the current head URL and name from the host at message time, so a
                    // refresh picks up whatever BaseActivity holds then.
                    ImageLoader.getInstance().displayImage(((BaseActivity) activity).getUserHeadUrl(), circleLoginImage);
                    setUserName(((BaseActivity) activity).getUserName());
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before onCreateView runs, because onCreateView and the click handlers cast this
        // reference to BaseActivity.
        activity = getActivity();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
        // At this point the list and drawer do not exist yet, so only the position is stored and
        // the host is told. onAttach has already set mCallbacks, so the host receives the restored
        // index, or 0 on a fresh start.
        selectItem(mCurrentSelectedPosition);
        // 注册Broadcast。
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.hzzq.UPDATE_USER_DATA");
        // The cast requires the host to be a MainActivity; any other activity fails here with
        // ClassCastException.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance((MainActivity)activity);
        mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets onOptionsItemSelected receive the home button press that the drawer toggle
        // consumes.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    public void upDateView(){
        handler.sendEmptyMessage(UPDATE_VIEW);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept because setUserName looks up its text view in it on each call, so
        // setUserName works only after this method has run.
        relativeLayoutView = inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);

        linearLayout_navigationDrawerFragment_logout = (LinearLayout)relativeLayoutView.findViewById(R.id.linearLayout_navigationDrawerFragment_logout);
        linearLayout_navigationDrawerFragment_setting = (LinearLayout)relativeLayoutView.findViewById(R.id.linearLayout_navigationDrawerFragment_setting);

        circleLoginImage = (CircleImageView) relativeLayoutView.findViewById(R.id.imageView_navigation_login_image);
        // A logged-in user gets their name and remote head image. The id passed to setUserPhoto is
        // ignored because usingUserHead is true. Otherwise a placeholder title string and a
        // default image are shown.
        if(((BaseActivity) activity).isLogin()){
            setUserName(((BaseActivity) activity).getUserName());
            setUserPhoto(R.drawable.no_user_head, true);
        }else{
            setUserName(((BaseActivity) activity).getResources().getString(R.string.MainActivity_fragment_title_username));
            circleLoginImage.setImageResource(R.drawable.groupinginformation_list_out_back_image);
        }

        circleLoginImage.setOnClickListener(circleLoginImageOnclickListener);

        mDrawerListView = (ListView) relativeLayoutView.findViewById(R.id.listView_navigationDrawerFragment_menu);
        View line = ((MainActivity)activity).getLayoutInflater().inflate(R.layout.navigation_drawer_listview_header, null);
        // Passing false for isSelectable makes the header row untappable. It still takes position
        // 0, which is why the item listener subtracts one: tapping the first menu entry gives
        // position 1, and selectItem(0) follows.
        mDrawerListView.addHeaderView(line,null,false);
        mDrawerListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectItem(position - 1);
                    }
                });

        mAdapter = new NavigationListAdapter((MainActivity)activity);

        mAdapter.addItem(getString(R.string.MainActivity_fragment_title01), 0);
        mAdapter.addItem(getString(R.string.MainActivity_fragment_title02), 0);
        mAdapter.addItem(getString(R.string.MainActivity_fragment_title03), 0);
        mAdapter.addItem(getString(R.string.MainActivity_fragment_title04), 0);

        mDrawerListView.setAdapter(mAdapter);
        mAdapter.setSelectItem(mCurrentSelectedPosition);
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        linearLayout_navigationDrawerFragment_logout.setOnClickListener(this);
        linearLayout_navigationDrawerFragment_setting.setOnClickListener(this);

        return relativeLayoutView;
    }

    /**
     * Returns false until setUp has supplied the DrawerLayout, so calling it early is harmless.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void setDrawerClose(){
        if(mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView)){
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * A null name is shown as an empty string rather than the text "null".
     */
    public void setUserName(String userName) {
        TextView loginName = (TextView) relativeLayoutView.findViewById(R.id.textView_navigation_login_name);
        loginName.setText(userName == null ? "" : userName);
    }

    /**
     * A logged-out user gets a friend badge of zero. A logged-in user gets the count of pending
     * rows from the local database.
     */
    public void notifyNotifyNumberDataChange(Boolean isLogin){
        notifyFriendMessageDataChange(!isLogin);
        mAdapter.notifyDataSetChanged();
    }

    private void notifyFriendMessageDataChange(Boolean setZero){
        if(setZero){
            mAdapter.setFriendNotifyCount(0);
            mAdapter.notifyDataSetChanged();
        }else{
            // The badge count is the number of friend_list rows with done = "0" for the current
            // user's GUID. The cursor and database are closed before the adapter is updated. This
            // branch uses mActivity, so setUp must already have run.
            DBHelper dbHelper = new DBHelper(mActivity);
            SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
            String[] args = {"0", ((BaseActivity) activity).getUserGUID()};
            Cursor friendMessageCursor = sqliteDatabase.query("friend_list", null,
                    "done=? and guid=?", args, null, null, null);
            int friendNotify = friendMessageCursor.getCount();
            friendMessageCursor.close();
            sqliteDatabase.close();
            mAdapter.setFriendNotifyCount(friendNotify);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When usingUserHead is true, id is ignored and the head image is loaded from the URL the host
     * returns.
     */
    public void setUserPhoto(int id, boolean usingUserHead) {

        if(usingUserHead){
            ImageLoader.getInstance().displayImage(((BaseActivity) activity).getUserHeadUrl(), circleLoginImage);
        }else{
            circleLoginImage.setImageResource(id);
        }
    }

    /**
     * Called by the host once. fragmentId must name the drawer panel view inside drawerLayout,
     * because that view is what openDrawer, closeDrawer and isDrawerOpen act on.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, MainActivity activity) {
        mActivity = activity;
        mFragmentContainerView = mActivity.findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(
                mActivity, mDrawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can still arrive after the fragment has been removed; the menu is
                // then left alone.
                if (!isAdded()) {
                    return;
                }

                mActivity.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The first open stores the learned flag through apply(), which writes
                // asynchronously. The in-memory field is updated at once, so later opens skip this
                // block.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                mActivity.invalidateOptionsMenu();
            }
        };


        // The drawer opens automatically only on a fresh start for a user who has never opened it.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }


        // syncState is posted to the view's queue so the toggle icon matches the drawer's open or
        // closed state after the drawer has restored it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * position is an adapter index, not a ListView position. Each step is skipped until its view
     * or callback exists, so this method can run from onCreate.
     */
    public void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mAdapter.setSelectItem(position);
            // Invalidating the data set redraws every row, so the highlight moves to the new item.
            mAdapter.notifyDataSetInvalidated();


        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * The host must implement NavigationDrawerCallbacks; otherwise attaching fails with a clearer
     * message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // mDrawerToggle exists only after setUp, so a configuration change before setUp would fail
        // here.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // When the toggle consumed the home press and some view has focus, the soft keyboard is
        // hidden and the press is reported as handled. With no focused view the call falls through
        // to super, even though the toggle has already acted.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            if(mActivity != null && mActivity.getCurrentFocus() != null){
                InputMethodManager inputmanger = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(mActivity.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                handled = true;
            }else{
                handled = super.onOptionsItemSelected(item);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Puts the action bar into standard navigation mode with the app name as its title; it reads
     * the bar through mActivity.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        return mActivity.getActionBar();
    }



    /**
     * Tells the host which menu index was chosen and when the head image was tapped.
     */
    public static interface NavigationDrawerCallbacks {

        void onNavigationDrawerItemSelected(int position);

        void onClickLogin();

    }

    @Override
    public void onClick(View v) {
        // Both rows close the drawer after acting. The logout row chooses its dialog from the
        // GUID: a non-empty GUID means a user is logged in and gets the logout confirmation,
        // otherwise the login prompt.
        switch(v.getId()){
            case R.id.linearLayout_navigationDrawerFragment_setting:
                Intent intent = new Intent(mActivity, SettingsActivity.class);
                intent.putExtra("showExit",true);
                startActivity(intent);
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }
                break;
            case R.id.linearLayout_navigationDrawerFragment_logout:
                if(!TextUtils.isEmpty(((BaseActivity) activity).getUserGUID())){
                    exitLogoutDialog();
                }else{
                    loginDialog();
                }

                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }
                break;
        }
    }
    /**
     * Resets the selection to the first item and clears the list's checked row by passing -1. The
     * personal center opens only for a logged-in user and only once the drawer is set up.
     * onClickLogin is sent whether or not the user is logged in.
     */
    View.OnClickListener circleLoginImageOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCurrentSelectedPosition = 0;
            if (mDrawerListView != null) {
                mDrawerListView.setItemChecked(-1, true);
            }
            if (mDrawerLayout != null) {
                if(((BaseActivity) activity).isLogin()){
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                    selectItem(mCurrentSelectedPosition);
                    Intent personalCenterIntent = new Intent(activity, PersonalCenterActivity.class);
                    startActivity(personalCenterIntent);
                }
                mDrawerLayout.closeDrawer(mFragmentContainerView);

            }
            if (mCallbacks != null) {
                mCallbacks.onClickLogin();
            }

        }
    };

    /**
     * Only a positive action is set here; it opens LoginActivity and dismisses the dialog.
     */
    private void loginDialog(){
        DialogHelper dh = new DialogHelper(mActivity);
        dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
        dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                activity.startActivity(intent);
                dialog.cancel();
            }
        });
        dh.show(getResources().getString(R.string.dialog_login_text));
    }


    private void exitLogoutDialog(){
        DialogHelper dh = new DialogHelper(mActivity);
        dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
        dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The first menu item is selected right away; the logout request's result arrives
                // later through the listeners below.
                mCurrentSelectedPosition = 0;
                mainLoginOut();
                selectItem(mCurrentSelectedPosition);
                dialog.cancel();
            }
        });
        dh.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });
        dh.show(getResources().getString(R.string.dialog_logout_text));
    }

    /**
     * The request carries the action code, the user's GUID, a timestamp and a token. The token is
     * derived from the timestamp and then combined with the GUID. It is posted through the host's
     * Volley helper, and the result goes to mainLoginOutResponseListener or
     * mainLoginOutErrorListener.
     */
    private void mainLoginOut(){
        HashMap<String, String> myBugMap = new HashMap<String, String>();
        myBugMap.put("actioncode", "mine_login_out");
        myBugMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
        String timeStamp = TimeInfo.getTimeString();
        myBugMap.put("timestamp", timeStamp);
        String  tokenString  = MessageTokenEncode.getTimeStampToken(timeStamp);
        myBugMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));
        ((BaseActivity) activity).mUtilVolley.onRequestPost(myBugMap, activity,  URLString.URL_MINEINFORMATION, mainLoginOutResponseListener, mainLoginOutErrorListener);
    }

    /**
     * Only a server-confirmed success clears the login state, notifies local receivers through
     * UPDATE_LOGOUT and shows the success toast. Other replies show the server's error code and
     * message.
     */
    Response.Listener<JSONObject> mainLoginOutResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ResponseHelper rh;

            rh = new ResponseHelper(response);

            if(rh.isResponseOK()){
                ((BaseActivity) activity).logout();
                ((BaseActivity) activity).setLogout(true);
                Intent intent = new Intent();
                intent.setAction("com.action.hzzq.UPDATE_LOGOUT");
                mLocalBroadcastManager.sendBroadcast(intent);
                SuccessTipToast successTipToast = new SuccessTipToast(activity, R.string.tip_logout_success);
                successTipToast.show();
            }else{
                ((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
            }

        }
    };
    /**
     * Transport failures have no server code, so an empty code is passed together with Volley's
     * message.
     */
    Response.ErrorListener mainLoginOutErrorListener = new Response.ErrorListener(){

        @Override
        public void onErrorResponse(VolleyError error) {


            ((BaseActivity) activity).ShowError("", error.getMessage());
        }

    };


}
