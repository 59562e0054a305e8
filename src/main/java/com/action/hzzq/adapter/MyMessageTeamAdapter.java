/*
 * Shows a list of TeamListInfo entries by reusing the friends-list row layout. Each row gets the
 * team name, logo and city, while the layout's gender icon and letter catalog bar are hidden.
 * Logos load asynchronously through the ImageLoader singleton, with the default head as
 * placeholder, and fade in the first time each URI appears.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.model.TeamListInfo;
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

public class MyMessageTeamAdapter extends BaseAdapter
{
	// 团队列表信息
	private ArrayList<TeamListInfo> list;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;
	private Context context;

	public MyMessageTeamAdapter(Context context, ArrayList<TeamListInfo> list)
	{
		// The caller's list is kept by reference, so after changing it the caller must call
		// notifyDataSetChanged for the rows to follow.
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		// The default head image serves as stub, empty-URI image and failure image, with memory
		// and disc caching.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_user_head)
				.showImageForEmptyUri(R.drawable.no_user_head)
				.showImageOnFail(R.drawable.no_user_head).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new holder is created on every call but kept only when a row is inflated; for a
		// recycled row it is replaced by the holder from the tag.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null)
		{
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
			// Hidden once at inflation; getView never shows it again, so recycled rows keep it
			// hidden.
			viewHolder.image_fragment_main_friends_new_list_logo_gender.setVisibility(View.GONE);
			viewHolder.civLogo = (CircleImageView) convertView
					.findViewById(R.id.imageView_fragment_main_friends_new_list_friendsHead);
			viewHolder.linearlayout_fragment_main_friends_new_list_catalogbackground = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_fragment_main_friends_new_list_catalogbackground);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 不需要字母栏
		viewHolder.linearlayout_fragment_main_friends_new_list_catalogbackground.setVisibility(View.GONE);

		// Name, logo and city are set on every bind so a recycled row never shows the previous
		// team.
		viewHolder.tvName.setText(list.get(position).getTeam_name());
		imageLoader.displayImage(list.get(position).getTeam_logo(),
				viewHolder.civLogo, options, animateFirstListener);
		viewHolder.textView_fragment_main_friends_new_list_friendscity
				.setText(list.get(position).getTeam_city());
		return convertView;
	}

	/**
	 * Child views of one row, found once at inflation and reused through the row tag.
	 */
	public class ViewHolder
	{
		public CircleImageView civLogo;
		public TextView tvLetter;
		public TextView tvName;
		public TextView tvUserGuid;
		public TextView tvUserId;
		public LinearLayout linearlayout_fragment_main_friends_new_list_catalogbackground;
		public TextView textView_fragment_main_friends_new_list_friendscity;
		public ImageView image_fragment_main_friends_new_list_logo_gender;
	}

	// 下面是处理图片的一些内容
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 下面是一些功能变量
	private ImageLoadingListener animateFirstListener = new AnimateDisplayListener();

	/**
	 * Same first-show fade as in ListNewsAdapter, but with a separate static URI list, so a logo
	 * already faded there still fades once here.
	 */
	private static class AnimateDisplayListener extends
			SimpleImageLoadingListener
	{
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
