/*
 * Shows a list of friends to invite, each row with an avatar, nickname, location and a check mark
 * that is visible when the friend's check flag is "1". Rows are recycled through an InviteHolder
 * kept as the view's tag; the holder also carries the row's friend id and an isChecked flag. A
 * caller toggles a row by setting the holder's isChecked and then calling chooseView. That call
 * writes "1" or "0" into the model and updates the mark, so getView repaints the same state after
 * scrolling. Avatars load asynchronously and fade in the first time each URI is displayed.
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
import android.widget.TextView;

import com.action.hzzq.model.InviteFriendsInfo;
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

@SuppressLint("InflateParams")
public class InviteJoinAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * The list is stored as passed; chooseView changes its items in place.
	 */
	private ArrayList<InviteFriendsInfo> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateDisplayListener();

	public InviteJoinAdapter(Context context,
			ArrayList<InviteFriendsInfo> list) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		// The no_user_head drawable stands in while loading, for an empty URI and on failure, and
		// results are cached on disk and in memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_user_head)
				.showImageForEmptyUri(R.drawable.no_user_head)
				.showImageOnFail(R.drawable.no_user_head).cacheOnDisc(true)
				.cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		InviteHolder inviteHolder;
		if (view == null) {
			// Inflating with a null root ignores the item layout's own root layout params; the
			// SuppressLint annotation silences the lint warning about this.
			view = layoutInflater.inflate(R.layout.activity_invite_list_item,
					null);
			inviteHolder = new InviteHolder(view);
			view.setTag(inviteHolder);
		} else {
			inviteHolder = (InviteHolder) view.getTag();
		}
		imageLoader.displayImage(list.get(position).getLogo(),
				inviteHolder.circleImageView_invite_list_userhead_item,
				options, animateFirstListener);
		inviteHolder.textView_invite_list_name_item.setText(list.get(position)
				.getNickname());
		inviteHolder.textView_invite_list_user_location_item.setText(list.get(
				position).getLocation());
		// The flag is compared with equals, so a null flag throws. Any value other than "1" hides
		// the mark, and INVISIBLE keeps its space in the layout.
		if (list.get(position).getCheak().equals("1")) {
			inviteHolder.imageView_invite_list_choose_item.setVisibility(View.VISIBLE);
		} else {
			inviteHolder.imageView_invite_list_choose_item.setVisibility(View.INVISIBLE);
		}
		// Rewritten on every bind so that the holder names the friend of the row its view
		// currently shows.
		inviteHolder.guidString=list.get(position).getFriends_id();
		return view;
	}
	public class InviteHolder {
		private TextView textView_invite_list_name_item;// 名称
		private TextView textView_invite_list_user_location_item;// 位置
		private CircleImageView circleImageView_invite_list_userhead_item;// 头像
		private ImageView imageView_invite_list_choose_item;
		public String guidString;
		/**
		 * Nothing in this adapter assigns it; chooseView only reads it, so callers set it first.
		 */
		public boolean isChecked = false;
		public InviteHolder(View view) {
			textView_invite_list_name_item = (TextView) view
					.findViewById(R.id.textView_invite_list_name_item);
			textView_invite_list_user_location_item = (TextView) view
					.findViewById(R.id.textView_invite_list_user_location_item);
			circleImageView_invite_list_userhead_item = (CircleImageView) view
					.findViewById(R.id.circleImageView_invite_list_userhead_item);
			imageView_invite_list_choose_item = (ImageView) view
					.findViewById(R.id.imageView_invite_list_choose_item);
		}
		
	}
	/**
	 * position must be the row this holder is bound to, or the flag is written to another friend
	 * while this view's mark changes.
	 */
	public void chooseView(InviteHolder vh, int position){
		if(vh.isChecked){
			list.get(position).setCheak("1");
			vh.imageView_invite_list_choose_item.setVisibility(View.VISIBLE);
		}
		else{
			list.get(position).setCheak("0");
			vh.imageView_invite_list_choose_item.setVisibility(View.INVISIBLE);
		}
			
	}
	/**
	 * This nested class is separate from the one in HotEventsAdapter, so it keeps its own static
	 * list of faded-in URIs.
	 */
	private static class AnimateDisplayListener extends SimpleImageLoadingListener {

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
			}
		}
	
	}
}
