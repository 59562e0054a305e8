/*
 * Binds team member rows, each showing an avatar, nickname, city and an identity label, and reuses
 * row views through an AGroup holder stored as the view tag. A role of "1" marks the leader, who
 * gets the leader label and a framed avatar. Any other member gets the self label when their GUID
 * equals the one held by the hosting BaseActivity, and a blank label otherwise. Every branch sets
 * the label and starts the avatar load, so a recycled row never shows a stale identity.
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

import com.action.hzzq.model.TeamdetialMenberInfo;
import com.action.hzzq.sporter.BaseActivity;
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

public class NewTeamMemberAdapter extends BaseAdapter {
	/**
	 * The initial empty list is replaced by the constructor's argument, so the adapter reads the
	 * caller's list object directly.
	 */
	private ArrayList<TeamdetialMenberInfo> list = new ArrayList<TeamdetialMenberInfo>();;
	private Context context;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener serves all rows, and the set of already-faded URIs is static, so it is shared
	 * by every adapter of this class.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateDisplayListener();

	public NewTeamMemberAdapter(Context context,
			ArrayList<TeamdetialMenberInfo> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		// The no_user_head drawable covers loading, empty URIs and failures; results are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_user_head)
				.showImageForEmptyUri(R.drawable.no_user_head)
				.showImageOnFail(R.drawable.no_user_head).cacheInMemory(true)
				.cacheOnDisc(true).build();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		AGroup aGroup;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.teamdetial_list_member_new, null);
			// The holder does each child lookup once per inflated row view, so later binds skip
			// findViewById.
			aGroup = new AGroup(convertView);
			convertView.setTag(aGroup);
		} else {
			aGroup = (AGroup) convertView.getTag();
		}

		// The frame is cleared first because only the leader branch sets one; without this, a
		// recycled row that once showed the leader would keep the frame.
		aGroup.linearLayout_teamdetial_new_list_menber_head_background
				.setBackgroundResource(0);
		if (list.get(position).getUser_role() != null) {
			// Role is compared as a string and only "1" counts as leader. The leader check comes
			// before the self check, so a leader who is also the current user gets the leader
			// label.
			if (list.get(position).getUser_role().equals("1")) {
				aGroup.linearLayout_teamdetial_new_list_menber_head_background
						.setBackgroundResource(R.drawable.nearactivity_head_conduct);
				aGroup.textView_teamdetial_new_list_identity
						.setText(context
								.getResources()
								.getString(
										R.string.textView_teamdetial_new_list_identity_leader));
				imageLoader
						.displayImage(
								list.get(position).getUser_logo(),
								aGroup.imageView_teamdetial_new_list_menber_head,
								options, animateFirstListener);
			} else {
				// The context must be a BaseActivity for this cast, and the member's GUID must be
				// non-null because equals is called on it.
				if (list.get(position).getUser_guid()
						.equals(((BaseActivity) context).getUserGUID())) {
					aGroup.textView_teamdetial_new_list_identity
							.setText(context
									.getResources()
									.getString(
											R.string.textView_teamdetial_new_list_identity_myselft));
					imageLoader
							.displayImage(
									list.get(position).getUser_logo(),
									aGroup.imageView_teamdetial_new_list_menber_head,
									options, animateFirstListener);
				} else {
					imageLoader
							.displayImage(
									list.get(position).getUser_logo(),
									aGroup.imageView_teamdetial_new_list_menber_head,
									options, animateFirstListener);
					aGroup.textView_teamdetial_new_list_identity.setText("");
				}
			}
		} else {
			// A missing role falls back to the same self-or-blank choice as a non-leader role.
			if (list.get(position).getUser_guid()
					.equals(((BaseActivity) context).getUserGUID())) {
				aGroup.textView_teamdetial_new_list_identity
						.setText(context
								.getResources()
								.getString(
										R.string.textView_teamdetial_new_list_identity_myselft));
				imageLoader
						.displayImage(
								list.get(position).getUser_logo(),
								aGroup.imageView_teamdetial_new_list_menber_head,
								options, animateFirstListener);
			} else {
				imageLoader
						.displayImage(
								list.get(position).getUser_logo(),
								aGroup.imageView_teamdetial_new_list_menber_head,
								options, animateFirstListener);
				aGroup.textView_teamdetial_new_list_identity.setText("");
			}
		}
		aGroup.textView_teamdetial_new_list_name_item.setText(list
				.get(position).getUser_nickname());
		aGroup.textView_teamdetial_new_list_city_item.setText(list
				.get(position).getCity_name());
		return convertView;
	}

	class AGroup {
		CircleImageView imageView_teamdetial_new_list_menber_head;
		TextView textView_teamdetial_new_list_name_item;
		TextView textView_teamdetial_new_list_identity;
		TextView textView_teamdetial_new_list_city_item;
		LinearLayout linearLayout_teamdetial_new_list_menber_head_background;

		public AGroup(View rootView) {
			this.imageView_teamdetial_new_list_menber_head = (CircleImageView) rootView
					.findViewById(R.id.imageView_teamdetial_new_list_menber_head);
			this.textView_teamdetial_new_list_name_item = (TextView) rootView
					.findViewById(R.id.textView_teamdetial_new_list_name_item);
			this.textView_teamdetial_new_list_identity = (TextView) rootView
					.findViewById(R.id.textView_teamdetial_new_list_identity);
			this.textView_teamdetial_new_list_city_item = (TextView) rootView
					.findViewById(R.id.textView_teamdetial_new_list_city_item);
			this.linearLayout_teamdetial_new_list_menber_head_background = (LinearLayout) rootView
					.findViewById(R.id.linearLayout_teamdetial_new_list_menber_head_background);
		}
	}

	/**
	 * Fades an avatar in over 500 ms the first time its URI loads; later loads of that URI, in any
	 * row or adapter of this class, appear without the fade.
	 */
	private static class AnimateDisplayListener extends
			SimpleImageLoadingListener {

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
