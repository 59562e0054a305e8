/*
 * Home screen with an ad pager, navigation entries and a paged list of activities for the user's
 * chosen city. onResume starts the flow: it opens city selection when no city is stored and calls
 * onRefresh when the city differs from loadedCity. onRefresh resets OFFSET_ID and requests the ads
 * and the first page, while onLoadMore requests the next page from the current offset. The two
 * response listeners fill adList and list, which the pager adapter and HotEventsAdapter display,
 * and the local broadcast receiver triggers the same refresh.
 */
package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.adapter.HotEventsAdapter;
import com.action.hzzq.adapter.MainAcitvityListInfo;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.AdvertisementInfo;
import com.action.hzzq.sporter.ActionDetailsActivity;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.CirclePageActivity;
import com.action.hzzq.sporter.ContactsActivity;
import com.action.hzzq.sporter.GpsLocationActivity;
import com.action.hzzq.sporter.HotEventsActivity;
import com.action.hzzq.sporter.ListNewsActivity;
import com.action.hzzq.sporter.LoginActivity;
import com.action.hzzq.sporter.MainActivity;
import com.action.hzzq.sporter.NearbyListActivity;
import com.action.hzzq.sporter.PersonalCenterActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.SelectActionSporterActivity;
import com.action.hzzq.sporter.ToolActivity;
import com.action.hzzq.sporter.WebActivity;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：广告、快捷入口（我的、通讯录、消息、工具）、四个栏目（热门、发起、运动圈、附近）和所在城市的活动列表（下拉刷新、上拉加载更多）。
 * 还没有选择城市时先打开城市选择。
 */
public class MainPageFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Argument key for the section number that onAttach reports to MainActivity.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	private BaseActivity mActivity;
	private ViewPager adgallery;
	private TextView adgallerytxt;
	private LinearLayout ovalLayout1;
	private XListView listView;
	private HotEventsAdapter adapter;
	/**
	 * Filled by activityListener and cleared only when a first-page response arrives.
	 */
	private ArrayList<MainAcitvityListInfo> list = new ArrayList<MainAcitvityListInfo>();
	/**
	 * Read by adPagerAdapter and showAdTitle, and refilled on each successful ad response.
	 */
	private ArrayList<AdvertisementInfo> adList = new ArrayList<AdvertisementInfo>();
	/** 分页：上一页最后一个活动的 id，"0" 为第一页 */
	private String OFFSET_ID = "0";
	/** 列表所属的城市，城市改变后重新加载 */
	private String loadedCity;
	/** 发布了新活动或解散了活动：重新加载 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onRefresh();
		}
	};

	public static MainPageFragment newInstance(int sectionNumber) {
		MainPageFragment fragment = new MainPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must extend BaseActivity, because every request and navigation goes through
		// mActivity.
		mActivity = (BaseActivity) activity;
		if (activity instanceof MainActivity) {
			((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_page, container, false);
		adgallery = (ViewPager) view.findViewById(R.id.adgallery);
		adgallerytxt = (TextView) view.findViewById(R.id.adgallerytxt);
		ovalLayout1 = (LinearLayout) view.findViewById(R.id.ovalLayout1);
		// The pager adapter starts empty; ads fill it after getAds gets a response.
		adgallery.setAdapter(adPagerAdapter);
		adgallery.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showAdTitle(position);
			}
		});
		// All eight views share this fragment's onClick, which maps each id to its screen.
		int[] clickIds = { R.id.linearLayout_navigation_user, R.id.linearLayout_navigation_contacts, R.id.linearLayout_navigation_message,
				R.id.linearLayout_navigation_tool, R.id.relativeLayout_fgt_mian_hotpage, R.id.relativeLayout_fgt_mian_releasepage,
				R.id.relativeLayout_fgt_mian_circlepage, R.id.relativeLayout_fgt_mian_nearpage };
		for (int id : clickIds) {
			view.findViewById(id).setOnClickListener(this);
		}
		adapter = new HotEventsAdapter(mActivity, list);
		listView = (XListView) view.findViewById(R.id.qweqweqweqwe);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 第 0 项为下拉刷新的表头
				int index = position - 1;
				// Positions outside the data, such as the header, are ignored.
				if (index >= 0 && index < list.size()) {
					Intent intent = new Intent(mActivity, ActionDetailsActivity.class);
					intent.putExtra("activity_id", list.get(index).getActivity_id());
					intent.putExtra("activity_logo", list.get(index).getActivity_logo());
					startActivity(intent);
				}
			}
		});
		// Both actions trigger the same refresh; this registration is paired with the unregister
		// in onDestroyView.
		IntentFilter intentFilter = new IntentFilter("com.action.hzzq.UPDATE_ACTION_LIST");
		intentFilter.addAction("com.action.hzzq.DISSOLUTION_ACTION");
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, intentFilter);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from city selection with a new city reloads the
		// list, while coming back with the same city does not.
		String city = mActivity.getUserActionCity();
		if (TextUtils.isEmpty(city)) {
			// 第一次进入：先选择城市
			Intent intent = new Intent(mActivity, GpsLocationActivity.class);
			intent.putExtra("fristIn", true);
			startActivity(intent);
		} else if (!city.equals(loadedCity)) {
			loadedCity = city;
			onRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		// Entries require login by default; tools, hot events, circle and nearby open without it.
		boolean needLogin = true;
		switch (v.getId()) {
		case R.id.linearLayout_navigation_user:
			target = PersonalCenterActivity.class;
			break;
		case R.id.linearLayout_navigation_contacts:
			target = ContactsActivity.class;
			break;
		case R.id.linearLayout_navigation_message:
			target = ListNewsActivity.class;
			break;
		case R.id.relativeLayout_fgt_mian_releasepage:
			target = SelectActionSporterActivity.class;
			break;
		case R.id.linearLayout_navigation_tool:
			target = ToolActivity.class;
			needLogin = false;
			break;
		case R.id.relativeLayout_fgt_mian_hotpage:
			target = HotEventsActivity.class;
			needLogin = false;
			break;
		case R.id.relativeLayout_fgt_mian_circlepage:
			target = CirclePageActivity.class;
			needLogin = false;
			break;
		case R.id.relativeLayout_fgt_mian_nearpage:
			target = NearbyListActivity.class;
			needLogin = false;
			break;
		default:
			return;
		}
		// A signed-out user is sent to login instead of the chosen screen.
		if (needLogin && !mActivity.isLogin()) {
			target = LoginActivity.class;
		}
		startActivity(new Intent(mActivity, target));
	}

	@Override
	public void onRefresh() {
		// The offset goes back to "0" before both requests, which also makes activityListener
		// clear the list when the page arrives.
		OFFSET_ID = "0";
		getAds();
		getActivityList();
	}

	@Override
	public void onLoadMore() {
		// Uses OFFSET_ID as the last page left it, so the next ten start after the last activity
		// shown.
		getActivityList();
	}

	/** 城市里的活动，一次 10 个 */
	private void getActivityList() {
		HashMap<String, String> map = tokenMap("activity_list");
		map.put("guest_city", mActivity.getUserActionCity());
		map.put("recommend", "0");
		// Page size is ten; offset_id is the last activity id seen, or "0" for the first page.
		map.put("return_num", "10");
		map.put("offset_id", OFFSET_ID);
		mActivity.mUtilVolley.onRequestPost(map, mActivity, URLString.URL_HOMEPAGEAD, activityListener, errorListener);
	}

	/** 首页广告 */
	private void getAds() {
		HashMap<String, String> map = tokenMap("ad_list");
		map.put("guest_city", mActivity.getUserActionCity());
		mActivity.mUtilVolley.onRequestPost(map, mActivity, URLString.URL_HOMEPAGEAD, adListener, errorListener);
	}

	/**
	 * Shared by both requests: action code, user guid, timestamp, and a token derived from the
	 * timestamp and then from the guid.
	 */
	private HashMap<String, String> tokenMap(String actionCode) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actioncode", actionCode);
		map.put("user_guid", mActivity.getUserGUID());
		String timeStamp = TimeInfo.getTimeString();
		map.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		map.put("token", MessageTokenEncode.getUserGuidToken(tokenString, mActivity.getUserGUID()));
		return map;
	}

	Response.Listener<JSONObject> activityListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// Checked before the loop changes OFFSET_ID, so only a first-page response clears
				// the list: after onRefresh the old entries are replaced, and after onLoadMore
				// they are kept and the new ones appended.
				if (OFFSET_ID.equals("0")) {
					list.clear();
				}
				try {
					JSONArray ja = rh.getDataJsonArray();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						MainAcitvityListInfo info = new MainAcitvityListInfo();
						info.setActivity_dtime(jo.getString("activity_dtime"));
						info.setActivity_id(jo.getString("activity_id"));
						info.setActivity_logo(jo.getString("activity_logo"));
						info.setActivity_name(jo.getString("activity_name"));
						info.setActivity_user_guid(jo.getString("activity_user_guid"));
						info.setActivity_user_logo(jo.getString("activity_user_logo"));
						info.setSport_name(jo.getString("sport_name"));
						info.setTemperature(jo.getString("activity_fav_num"));
						info.setAddress(jo.getString("activity_address"));
						info.setIs_offical(jo.getString("activity_offical"));
						info.setActivity_status(jo.getString("activity_status"));
						list.add(info);
						// Each item moves the offset forward and leaves it at the page's last id
						// for the next onLoadMore; an empty page leaves it unchanged.
						OFFSET_ID = jo.getString("activity_id");
					}
				} catch (JSONException e) {
					// A bad field stops parsing at that item, but items already added stay, and
					// the list is still redrawn.
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			} else {
				mActivity.ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
			// Both spinners stop whatever the outcome, so neither gesture stays stuck.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};

	Response.Listener<JSONObject> adListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (!rh.isResponseOK()) {
				mActivity.ShowError(rh.getErrorCode(), rh.getErrorMessage());
				return;
			}
			// Cleared only after a good response, so an error keeps the previous ads.
			adList.clear();
			try {
				JSONArray ja = rh.getDataJsonArray();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					AdvertisementInfo info = new AdvertisementInfo();
					info.setImg(jo.getString("img"));
					info.setTitle(jo.getString("title"));
					info.setAd_link(jo.getString("ad_link"));
					info.setAd_jump(jo.getString("ad_jump"));
					info.setAd_jump_id(jo.getString("ad_jump_id"));
					adList.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adPagerAdapter.notifyDataSetChanged();
			// One dot per ad, rebuilt each time so the count matches adList.
			ovalLayout1.removeAllViews();
			for (int i = 0; i < adList.size(); i++) {
				ImageView dot = new ImageView(mActivity);
				dot.setImageResource(R.drawable.dot);
				ovalLayout1.addView(dot);
			}
			// Applies the title and dot state again for the current page, because the ads under it
			// may have changed.
			showAdTitle(adgallery.getCurrentItem());
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Shared by both requests, so a failed ad load also stops the list spinners.
			mActivity.ShowError("", error.getMessage());
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};

	/** 当前广告的标题，当前的圆点高亮 */
	private void showAdTitle(int position) {
		// Shows an empty title when the position has no ad, for example position 0 with an empty
		// adList.
		adgallerytxt.setText(position < adList.size() ? adList.get(position).getTitle() : "");
		for (int i = 0; i < ovalLayout1.getChildCount(); i++) {
			// The dot for the current page is the one disabled, so with three ads on page 1, dots
			// 0 and 2 stay enabled.
			ovalLayout1.getChildAt(i).setEnabled(i != position);
		}
	}

	/** 点击广告：活动打开活动详情，有链接的打开网页 */
	private void openAd(AdvertisementInfo ad) {
		// An ad whose ad_jump is "activity" opens that activity's details using ad_jump_id;
		// otherwise a nonempty ad_link opens in WebActivity, and an ad with neither does nothing.
		if ("activity".equals(ad.getAd_jump())) {
			Intent intent = new Intent(mActivity, ActionDetailsActivity.class);
			intent.putExtra("activity_id", ad.getAd_jump_id());
			intent.putExtra("activity_logo", ad.getImg());
			startActivity(intent);
		} else if (!TextUtils.isEmpty(ad.getAd_link())) {
			Intent intent = new Intent(mActivity, WebActivity.class);
			intent.putExtra("title", ad.getTitle());
			intent.putExtra("url", ad.getAd_link());
			startActivity(intent);
		}
	}

	private PagerAdapter adPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
			// so a refilled adList shows in full.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final AdvertisementInfo ad = adList.get(position);
			ImageView imageView = new ImageView(mActivity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The shared ImageLoader instance loads the picture, and a click passes this page's ad
			// to openAd.
			ImageLoader.getInstance().displayImage(ad.getImg(), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAd(ad);
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};
}
