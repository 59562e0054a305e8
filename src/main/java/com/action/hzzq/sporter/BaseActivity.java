/*
 * Base activity for the app's screens. It keeps the user's login state, profile fields,
 * favourite-sport choices, update timestamps and list-reload flags in the private preferences file
 * "sp_file", and exposes a getter and a setter for each. It also provides shared helpers for
 * network checks, error toasts and logging, hiding the keyboard and naming photo files. onCreate
 * must run first, because it sets mActivity, the UtilVolley request helper and sp, and almost
 * every accessor uses sp directly. onResume also makes sure the directory at Constant.SDPATH
 * exists each time the screen comes back.
 */
package com.action.hzzq.sporter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.action.hzzq.common.Constant;
import com.action.hzzq.model.UserInfoModel;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.UtilVolley;
import com.android.volley.VolleyError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity {

	/**
	 * Opened in onCreate and used by every getter and setter below; only isLogin and isLogout
	 * rebuild it when it is null.
	 */
	private SharedPreferences sp;
	/**
	 * Shared editor field that each setter reassigns from sp.edit() and commits right away, so it
	 * holds no pending changes between calls.
	 */
	private SharedPreferences.Editor editor;
	
	public BaseActivity mActivity;
	public UtilVolley mUtilVolley;
	
	/**
	 * Kept in memory only, not in preferences, so it resets to false for each new activity
	 * instance.
	 */
	private Boolean isChangeToNotice=false;
	private Boolean reGetTokenBoolean=true;
	private InputMethodManager inputmanger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// UtilVolley is built per activity with this activity as its context and is dismissed
		// again in onDestroy.
		mUtilVolley = new UtilVolley(mActivity);
		sp = mActivity.getSharedPreferences("sp_file", Context.MODE_PRIVATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mUtilVolley.dismiss();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	@SuppressLint("NewApi")
	public void startActivity(Intent intent, Bundle options) {
		super.startActivity(intent, options);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so the directory is created again if it was
		// removed while the screen was in the background.
		createdirectory();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/*
	 * 获取是否首次安装
	 * */
	protected boolean isFirstSetUp(Boolean setNotFirst){
		// The marker "sp_firstsetup" counts as absent while it reads as the empty default. It
		// stays absent until a call passes setNotFirst true, so calls with false can repeat the
		// check without using it up.
		boolean firstSetUp = false;
		if(sp.getString("sp_firstsetup", "").equals("")){
			if(setNotFirst){
				editor = sp.edit();
				// Writing the marker and resetting the login flag in one commit makes the next
				// call return false and starts the user logged out.
				editor.putString("sp_firstsetup", "alreadySetUp1");
				editor.putBoolean("sp_islogin", false);
				editor.commit();
			}
			
			firstSetUp = true;
		}
		return firstSetUp;
	}
	
	/**
	 * 获取是否已经登录
	 */
	public boolean isLogin() {
		// Unlike most accessors, this falls back to opening the preferences itself, so it works
		// even when sp has not been set yet.
		if (sp == null) {
			if (mActivity == null) {
				mActivity = this;
			}
			sp = mActivity.getSharedPreferences("sp_file",
					Context.MODE_PRIVATE);
		}
		return sp.getBoolean("sp_islogin", false);

	}
	
	protected void setLogout(Boolean logout) {
		editor = sp.edit();
		editor.putBoolean("sp_islogout", logout);
		editor.commit();

	}

	protected boolean isLogout() {
		if (sp == null) {
			sp = mActivity.getSharedPreferences("sp_file",
					Context.MODE_PRIVATE);
		}
		// The logout flag is read once: when it is true it is cleared straight away, so a second
		// call returns false until setLogout(true) runs again.
		Boolean logout = sp.getBoolean("sp_islogout", false);
		if (logout) {
			setLogout(false);
		}
		return logout;
	}

	protected void setLogin(Boolean status) {
		editor = sp.edit();
		editor.putBoolean("sp_islogin", status);
		editor.commit();
	}
	
	public String getUserName(){
		return sp.getString("sp_username", "");
	}
	
	public void setUserName(String userName){
		editor = sp.edit();
		editor.putString("sp_username", userName);
		editor.commit();
	}
	
	public void setUserBirthDate(String date){
		editor = sp.edit();
		editor.putString("sp_userbirthdata", date);
		editor.commit();
	}
	
	public String getUserBirthDate(){
		return sp.getString("sp_userbirthdata", "");
	}
	
	public void setUserGender(String userGender){
		editor = sp.edit();
		editor.putString("sp_usergender", userGender);
		editor.commit();
	}
	
	public String getUserGender(){
		return sp.getString("sp_usergender", "");
	}
	
	public String getUserCity(){
		return sp.getString("sp_userlocation", "");
	}
	
	public String getUserActionCity(){
		return sp.getString("sp_user_actionlocation", "");
	}
	
	protected void setUserActionCity(String user_Location){
		editor = sp.edit();
		editor.putString("sp_user_actionlocation", user_Location);
		editor.commit();
	}
	
	public String getUserNearActionCity(){
		return sp.getString("sp_user_nearactionlist", "");
	}
	
	protected void setUserNearActionCity(String user_Location){
		editor = sp.edit();
		editor.putString("sp_user_nearactionlist", user_Location);
		editor.commit();
	}
	
	protected void setUserCity(String user_Location){
		editor = sp.edit();
		editor.putString("sp_userlocation", user_Location);
		editor.commit();
	}
	
	/**
	 * Writes nickname, gender, location and avatar link in a single commit. The birth date and the
	 * GUID are not touched here.
	 */
	protected void setUserData(UserInfoModel userInfo){
		editor = sp.edit();
		editor.putString("sp_username", userInfo.mName);//昵称
		editor.putString("sp_usergender", userInfo.mGender);//	性别
		editor.putString("sp_userlocation", userInfo.mLocation);//地点
		editor.putString("sp_userhead", userInfo.mLogoURL);//用户头像链接

		editor.commit();
	}
	
	protected void setUserFavSports(String favSports){
		editor = sp.edit();
		editor.putString("sp_userfavsports", favSports);
		editor.commit();
	}

	protected void setUserFavSportsRate(String favSportsRate){
		editor = sp.edit();
		editor.putString("sp_userfavsportsrate", favSportsRate);
		editor.commit();
	}
	
	public String getUserFavSportsRate(){
		return sp.getString("sp_userfavsportsrate", "");
	}
	
	protected void setUserGuid(String myGuid) {
		editor = sp.edit();
		editor.putString("sp_LOGINGUID", myGuid);
		editor.commit();
	}
	
	protected void setCityUpdateTime(String time){
		editor = sp.edit();
		editor.putString("sp_city_update_time", time);
		editor.commit();
	}
	
	protected void setReloadFriendsList(Boolean reload){
		editor = sp.edit();
		editor.putBoolean("sp_reload_friend", reload);
		editor.commit();
	}
	
	protected void setReloadPersonInformationList(Boolean reload){
		editor = sp.edit();
		editor.putBoolean("sp_reload_person_info", reload);
		editor.commit();
	}
	
	protected void setReloadTeamsList(Boolean reload){
		editor = sp.edit();
		editor.putBoolean("sp_reload_team", reload);
		editor.commit();
	}
	
	protected void setReloadMessagesList(Boolean reload){
		editor = sp.edit();
		editor.putBoolean("sp_reload_message", reload);
		editor.commit();
	}
	
	protected void setReloadActionList(Boolean reload){
		editor = sp.edit();
		editor.putBoolean("sp_reload_action", reload);
		editor.commit();
	}
	
	protected Boolean getReloadFriendsList(){
		return sp.getBoolean("sp_reload_friend", false);
	}
	
	protected Boolean getReloadPersonInformationList(){
		return sp.getBoolean("sp_reload_person_info", false);
	}
	
	protected Boolean getReloadTeamsList(){
		return sp.getBoolean("sp_reload_team", false);
	}
	
	protected Boolean getReloadMessagesList(){
		return sp.getBoolean("sp_reload_message", false);
	}
	
	protected Boolean getReloadActionList(){
		return sp.getBoolean("sp_reload_action", false);
	}
	
	protected void setSporteNameUpdateTime(String time){
		editor = sp.edit();
		editor.putString("sp_sporte_name_update_time", time);
		editor.commit();
	}
	
	protected String getCityUpdateTime(){
		return sp.getString("sp_city_update_time", "");
	}
	
	protected String getSporterNameUpdateTime(){
		return sp.getString("sp_sporte_name_update_time", "");
	}
	
	public String getUserFavSports(){
		return sp.getString("sp_userfavsports", "");
	}
	
	/**
	 * A role string that does not parse as an integer, such as null or "abc", is stored as 2.
	 * getUserRole returns -1 only when no role was ever stored.
	 */
	protected void setUserRole(String myRole) {
		int role = 2;
		try {
			role = Integer.parseInt(myRole);
		} catch (Exception e) {
		}
		editor = sp.edit();
		editor.putInt("sp_USERROLE", role);
		editor.commit();
	}
	
	public int getUserRole() {
		return sp.getInt("sp_USERROLE", -1);
	}

	/**
	 * 注销时清空保存的用户数据
	 */
	protected void logout() {
		// Clears the login flag, name, gender, GUID, avatar and birth date in one commit. City,
		// favourite sports, role and the reload flags stay stored.
		editor = sp.edit();
		editor.putBoolean("sp_islogin", false);
		editor.putString("sp_username","");
		editor.putString("sp_usergender","");
		editor.putString("sp_LOGINGUID", "");
		editor.putString("sp_userhead","");
		editor.putString("sp_userbirthdata","");
		editor.commit();
	}
	
	public void setUserHeadUrl(String url) {
		editor = sp.edit();
		editor.putString("sp_userhead", url);
		editor.commit();
	}
	
	public String getUserHeadUrl() {
		return sp.getString("sp_userhead", "");
	}
	
	protected String getRongIMToken(){
		// Any space in the stored token comes back as '+', so "ab c" is returned as "ab+c".
		return sp.getString("sp_rongimtoken", "").replace(" ", "+");
	}
	
	/**
	 * 判断网络状态
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		boolean result = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null and the result stays false.
		if (mNetworkInfo != null) {
			result = mNetworkInfo.isAvailable();
		}
		return result;
	}
	
	/**
	 * 显示联网错误提示框
	 */
	public void showNetWorkErrorToast(VolleyError error) {
		Toast.makeText(mActivity, getString(R.string.Toast_network_error),
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 获取用户GUID
	 * 
	 * @return 用户GUID
	 */
	public String getUserGUID() {
		return sp.getString("sp_LOGINGUID", "");
	}
	
	public void log(String file,String errorMessage){
		Log.e("SporterMan",file+"----->"+errorMessage);
	}
	
	/**
	 * With no network connection, only the network-error tip is shown and nothing is logged. When
	 * connected, an empty errorCode shows the JSON-error toast, which is what the Volley error
	 * listeners trigger by passing "". Any other code shows the server's errorMessage. Both
	 * connected cases are logged under the errorCode.
	 */
	public void ShowError(String errorCode,String errorMessage){
		if(!isNetworkConnected()){
			ErrorTipToast errorTipToast = new ErrorTipToast(mActivity, R.string.Toast_network_error);
			errorTipToast.show();
		}else{
			if(errorCode.equals("")){
				Toast.makeText(mActivity, getString(R.string.Toast_json_error),Toast.LENGTH_SHORT).show();
			}else{
				ErrorTipToast errorTipToast = new ErrorTipToast(mActivity, errorMessage);
				errorTipToast.show();
			}
			log(errorCode,errorMessage);
			
		}		
	}
	
	/**
	 * 键盘强制收起
	 */
	public void keyboardForces(){
		// When the window has a decor view, its token is used to hide the keyboard; otherwise the
		// token of the currently focused view is used.
		View viewobject=getWindow().peekDecorView();
		if(viewobject!=null){
		inputmanger=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(viewobject.getWindowToken(), 0);
		}else{
		inputmanger=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	
	private void createdirectory() {
		File myfile=new File(Constant.SDPATH);
		if(!myfile.exists()){
		myfile.mkdirs();
		}
		
	}
	
	/*
	 * 用于记录现在是否在互通界面
	 * */
	public void setIsChangeToNoticeFromNotice(Boolean isChangeToNoticeBoolean){
		isChangeToNotice=isChangeToNoticeBoolean;
	}
	
	public Boolean getIsChangeToNoticeFromNotice(){
		return isChangeToNotice;
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted part is a literal prefix, followed by the date and the time to the second.
		// Two calls within the same second therefore return the same name, and ".png" is added
		// after formatting.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'myActivity_IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}
}
