/*
 * Lets the user set a city and street address for an activity, then hands both back to the screen
 * that opened it. Values passed in as "city" and "address" extras fill the fields first. A
 * one-shot location fix then fills the city, unless a city was passed in. Tapping the city field
 * opens GpsLocationActivity, and its "Location" extra replaces the city. The confirm menu item
 * returns both texts with result code 8 and closes the screen.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class PublishActionSelectAddressActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request code that ties the GpsLocationActivity launch to its result in onActivityResult.
	 */
	private final static int GET_LOCATION = 100;
	/**
	 * Result code set on the returned intent when the user confirms, so callers receive 8 rather
	 * than RESULT_OK.
	 */
	private static final int RETRUE_SELECT_ADDRESS =8;

	private EditText editText_publishselectaddress_address;
	private EditText editText_publishselectaddress_city;
	private ActionBar actionBar;
	/**
	 * Either may stay null if the launching intent lacks the extra; TextUtils.isEmpty treats null
	 * and "" alike, so both simply leave the field blank.
	 */
	private String activityCity;
	private String activityAddress;
	
	private Activity activity;

	private LocationClient mLocationClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		setContentView(R.layout.activity_publish_action_selectaddress);

		Intent intent = getIntent();
		if (intent != null) {
			activityCity = intent.getStringExtra("city");
			activityAddress = intent.getStringExtra("address");
		}
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		initView();
		// Location starts after initView so the listener already has a city field to write into.
		getLocal();
	}

	private void initView() {
		editText_publishselectaddress_city = (EditText) findViewById(R.id.editText_publishselectaddress_city);
		editText_publishselectaddress_address = (EditText) findViewById(R.id.editText_publishselectaddress_address);
		
		if (!TextUtils.isEmpty(activityAddress)) {
			editText_publishselectaddress_address.setText(activityAddress);
		}
		if (!TextUtils.isEmpty(activityCity)) {
			editText_publishselectaddress_city.setText(activityCity);
		}
		
		// Only the city field opens the picker; the address field is typed into directly.
		editText_publishselectaddress_city.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editText_publishselectaddress_city:
			gotoSelectCity();
			break;

		default:
			break;
		}

	}

	private void gotoSelectCity() {
		Intent intent = new Intent(activity,
				GpsLocationActivity.class);
		// The current city text is passed so the picker can start from it.
		intent.putExtra("LocationgString", editText_publishselectaddress_city
				.getText().toString());
		intent.putExtra("isSelectGps", true);
		startActivityForResult(intent, GET_LOCATION);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
		// resultCode is not checked: any result that carries a data intent overwrites the city,
		// while null data leaves it untouched.
		switch (requestCode) {
		case GET_LOCATION:
			if (data != null) {
				editText_publishselectaddress_city.setText(data
						.getStringExtra("Location"));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_invite_list_ok, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean back = true;
		if (id == android.R.id.home) {
			keyboardForces();
			finish();
		} else if (id == R.id.action_invite_ok) {
			keyboardForces();
			String city = editText_publishselectaddress_city.getText()
					.toString();
			String address = editText_publishselectaddress_address.getText()
					.toString();
			Intent intent = new Intent();
			intent.putExtra("city", city);
			intent.putExtra("address", address);
			// Both strings are returned as typed, empty or not, with no check before finishing.
			setResult(RETRUE_SELECT_ADDRESS, intent);
			finish();
		} else {
			back = super.onOptionsItemSelected(item);
		}
		return back;
	}
	@Override
	protected void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	private void getLocal() {
		mLocationClient = new LocationClient(activity);
		mLocationClient.registerLocationListener(new MyLocationListener());

		setLocOption();
		mLocationClient.start();
	}

	private void setLocOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果坐标类型为gcj02
		// Requests would repeat every 5000 ms, but the listener stops the client after the first
		// fix, so only one result is ever used.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation loc) {
			// Only while the field is still empty, the detected city is written first and then
			// replaced by the city passed in, so a city already in the field is kept.
			if (TextUtils.isEmpty(editText_publishselectaddress_city.getText())) {
				if (!TextUtils.isEmpty(loc.getCity())) {
					editText_publishselectaddress_city.setText(loc.getCity());
				}
				if (!TextUtils.isEmpty(activityCity)) {
					editText_publishselectaddress_city.setText(activityCity);
				}
			}
			mLocationClient.stop();
		}
	}
}
