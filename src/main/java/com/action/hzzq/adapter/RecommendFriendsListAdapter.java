/*
 * Holds recommended users in its own list, filled one entry at a time by addData and emptied by
 * clearData, and binds each to a row showing name, avatar, gender icon and city. Rows are reused
 * through a ViewHolder kept as the view tag, which also records the GUID of the user shown.
 * Avatars load through the shared ImageLoader. Its listener fades in images loading for the first
 * time and puts the default head on a load that returns no bitmap.
 */
package com.action.hzzq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.model.UserInfoModel;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 类名称：RecommendFriendsListAdapter<br/>
 * 类描述：<推荐好友列表Adapter><br/>
 */


public class RecommendFriendsListAdapter extends BaseAdapter {
	/**
	 * Besides the row's views, guidString carries the GUID of the user the row currently shows; it
	 * is updated on every bind, so code holding the view can read it from the tag.
	 */
	public class ViewHolder {
		public CircleImageView civLogo;
		public TextView tvName;
		public TextView tvLetter;
		public TextView tvUserId;
		public TextView tvUserGuid;
		public TextView textView_fragment_main_friends_new_list_friendscity;
		public LinearLayout linearlayout_fragment_main_friends_new_list_catalogbackground;
		public ImageView image_fragment_main_friends_new_list_logo_gender;
		public String guidString;
	}

	private ArrayList<UserInfoModel> mData = new ArrayList<UserInfoModel>();
	private Context context;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateDisplayListener();
	
	/**
	 * 构造函数
	 * @param context
	 */
	public RecommendFriendsListAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.no_user_head)
		.showImageForEmptyUri(R.drawable.no_user_head)
		.showImageOnFail(R.drawable.no_user_head).cacheInMemory(true)
		.cacheOnDisc(true).build();
	}
	/**
	 * Appends without notifying the list, so the caller must call notifyDataSetChanged after
	 * adding, for example once after a batch of additions.
	 */
	public void addData(UserInfoModel uim) {
		mData.add(uim);
		
	}
	/**
	 * Empties the list and notifies at once, so the list redraws with zero rows.
	 */
	public void clearData(){
		mData.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public UserInfoModel getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {

			// Inflated with no parent; each child view is looked up once and the holder is stored
			// as the tag for later reuse.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_friendslist_list_item_new, null);

			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.textView_fragment_main_friends_new_list_friendsname);
			viewHolder.tvLetter = (TextView) convertView
					.findViewById(R.id.textView_fragment_main_friends_new_list_catalog);
			viewHolder.tvUserGuid = (TextView) convertView
					.findViewById(R.id.textView_fragment_main_friends_new_list_friend_guid);
			viewHolder.tvUserId = (TextView) convertView
					.findViewById(R.id.textView_fragment_main_friends_new_list_myfriend_id);
			viewHolder.textView_fragment_main_friends_new_list_friendscity = (TextView) convertView
					.findViewById(R.id.textView_fragment_main_friends_new_list_friendscity);
			viewHolder.image_fragment_main_friends_new_list_logo_gender = (ImageView) convertView
					.findViewById(R.id.image_fragment_main_friends_new_list_logo_gender);
			viewHolder.civLogo = (CircleImageView) convertView
					.findViewById(R.id.imageView_fragment_main_friends_new_list_friendsHead);
			viewHolder.linearlayout_fragment_main_friends_new_list_catalogbackground = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_fragment_main_friends_new_list_catalogbackground);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The catalog header of this layout is hidden on every bind, so no row shows a letter
		// section.
		viewHolder.linearlayout_fragment_main_friends_new_list_catalogbackground
				.setVisibility(View.GONE);

		viewHolder.tvName.setText(mData.get(position).mName);
		imageLoader.displayImage(mData.get(position).mLogoURL,
				viewHolder.civLogo, options, animateFirstListener);
		// Gender "1" gets the man icon. Any other value, including an empty string, gets the woman
		// icon, and a null gender would make equals throw.
		if (mData.get(position).mGender.equals("1")){
			viewHolder.image_fragment_main_friends_new_list_logo_gender
					.setImageResource(R.drawable.personalpower_head_man);
		}else{
			viewHolder.image_fragment_main_friends_new_list_logo_gender
					.setImageResource(R.drawable.personalpower_head_woman);
		}
		viewHolder.textView_fragment_main_friends_new_list_friendscity
				.setText(mData.get(position).mLocation);
		viewHolder.guidString = mData.get(position).mUserGuid;

		return convertView;
		
	}

	private static class AnimateDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, synchronized and only ever added to, so it grows with each distinct URI loaded
		 * by any instance of this class.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}else{
				// When loading finishes without a bitmap, the default head image is set directly,
				// so the avatar shows it instead of the stub.
				ImageView imageView = (ImageView) view;
				imageView.setImageResource(R.drawable.no_user_head);
			}
		}
	}

}
