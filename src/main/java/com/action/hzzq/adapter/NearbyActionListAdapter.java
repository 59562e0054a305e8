/*
 * Fills each row of a list of nearby activities from a list of MainAcitvityListInfo entries, and
 * reuses row views through a ViewHolder kept as the view tag. Each row's activity status string,
 * parsed to 1–3, picks one slot from five three-slot tables: name colour, row background, sport
 * icon, status badge and creator-avatar frame. The sport icon table is rebuilt for each row from
 * the sport name before the status lookup reads it. The creator avatar loads through the shared
 * ImageLoader with a fade-in listener. Tapping the avatar opens the creator's friend page for a
 * logged-in user, or offers the login screen otherwise.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.FriendsMessageActivity;
import com.action.hzzq.sporter.LoginActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.util.DialogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NearbyActionListAdapter extends BaseAdapter {
	/**
	 * Row background for each status: slot 0 is status 1, slot 1 is status 2 and slot 2 is status
	 * 3, the order every status-indexed table here keeps.
	 */
	private int[] imagesA = new int[] {
			R.drawable.nearactivity_wireframe_conduct,
			R.drawable.nearactivity_wireframe_enroll,
			R.drawable.nearactivity_wireframe_over };
	/**
	 * Filled per row in getView from the sport name. When no name matches, it holds zero ids so no
	 * sport icon is shown.
	 */
	private int[] imagesB = new int[] {};
	/**
	 * Status badge images, indexed by status minus one like imagesA.
	 */
	private int[] imagesC = new int[] {
			R.drawable.nearactivity_state_conduct,
			R.drawable.nearactivity_state_enroll,
			R.drawable.nearactivity_state_over };
	/**
	 * Colour resource ids, not colour values, for the activity name; getView resolves them through
	 * getResources().getColor before use.
	 */
	private int[] textColor = new int[] { R.color.act_text_colors,
			R.color.activity_name_isrunning_textcolor,
			R.color.activity_name_isover_textcolor };
	/**
	 * Frame drawn behind the creator avatar, indexed by status minus one.
	 */
	private int[] imagesD = new int[] { R.drawable.nearactivity_head_conduct,
			R.drawable.nearactivity_head_enroll,
			R.drawable.nearactivity_head_over };
	private ArrayList<MainAcitvityListInfo> list;
	private LayoutInflater layoutInflater;
	private Context context;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener instance serves every row, and its record of already-faded URIs is static, so
	 * it is shared by all adapters of this class.
	 */
	private ImageLoadingListener animateFirstListener2 = new AnimateDisplayListener();

	public NearbyActionListAdapter(Context context,
			ArrayList<MainAcitvityListInfo> list) {
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		// The no_user_head drawable covers the avatar while loading, when the URI is empty and
		// when loading fails; loaded images are cached in memory and on disk.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A fresh row inflates the layout, looks up each child once and stores the holder as the
		// view's tag; a recycled row just reads the holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.activity_nearbylist_item, parent, false);
			holder.textview_nearbylist_item_activitytime = (TextView) convertView
					.findViewById(R.id.textview_nearbylist_item_activitytime);
			holder.textview_nearbylist_item_location = (TextView) convertView
					.findViewById(R.id.textview_nearbylist_item_location);
			holder.textview_nearbylist_item_activityname = (TextView) convertView
					.findViewById(R.id.textview_nearbylist_item_activityname);
			holder.imageView_nearbylist_item_creater_imge = (CircleImageView) convertView
					.findViewById(R.id.imageView_nearbylist_item_creater_imge);
			holder.textview_nearbylist_item_temperature = (TextView) convertView
					.findViewById(R.id.textview_nearbylist_item_temperature);
			holder.imageView_nearbylist_item_activity_state = (ImageView) convertView
					.findViewById(R.id.imageView_nearbylist_item_activity_state);
			holder.imageView_nearbylist_item_sport_type = (ImageView) convertView
					.findViewById(R.id.imageView_nearbylist_item_sport_type);
			holder.linearLayout_nearbylist_item_creater_imge = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_nearbylist_item_creater_imge);
			holder.linearLayout_nearbylist_item_background = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_nearbylist_item_background);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An exact string match against six sport names picks the icon set. The table is
		// reassigned on every call, so a recycled row never keeps the previous row's sport icons.
		// The name must be non-null because equals is called on it.
		if (list.get(position).getSport_name().equals("足球")) {
			imagesB = new int[] { R.drawable.type_football_ongoing,
					R.drawable.type_football_registration,
					R.drawable.type_football_end, };
		} else if (list.get(position).getSport_name().equals("羽毛球")) {
			imagesB = new int[] { R.drawable.type_badminton_ongoing,
					R.drawable.type_badminton_registration,
					R.drawable.type_badminton_end, };
		} else if (list.get(position).getSport_name().equals("跑步")) {
			imagesB = new int[] { R.drawable.type_run_ongoing,
					R.drawable.type_run_registration, R.drawable.type_run_end, };
		} else if (list.get(position).getSport_name().equals("骑行")) {
			imagesB = new int[] { R.drawable.type_riding_ongoing,
					R.drawable.type_riding_registration,
					R.drawable.type_riding_end };
		} else if (list.get(position).getSport_name().equals("篮球")) {
			imagesB = new int[] { R.drawable.type_basketball_ongoing,
					R.drawable.type_basketball_registration,
					R.drawable.type_basketball_end };
		} else if (list.get(position).getSport_name().equals("健身")) {
			imagesB = new int[] { R.drawable.type_bodybuilding_ongoing,
					R.drawable.type_bodybuilding_registration,
					R.drawable.type_bodybuilding_end };
		} else {
			imagesB = new int[] { 0, 0, 0 };
		}

		holder.textview_nearbylist_item_activityname.setText(list.get(position)
				.getActivity_name());
		holder.textview_nearbylist_item_activityname.setSelected(true);// 设置获取焦点，让字幕动起来
		holder.textview_nearbylist_item_activitytime.setText(list.get(position)
				.getActivity_dtime());
		holder.textview_nearbylist_item_location.setText(list.get(position)
				.getAddress());
		// The temperature value is followed directly by a suffix string from resources, with no
		// separator added.
		holder.textview_nearbylist_item_temperature.setText(list.get(position)
				.getTemperature()
				+ context
						.getResources()
						.getString(
								R.string.activity_hotsevents_nearbylist_temperature));
		// With an empty or null status nothing in this block runs, so a recycled row keeps the
		// colour, background and images of the row it last showed.
		if (!TextUtils.isEmpty(list.get(position).getActivity_status())) {
			// Status must parse to 1, 2 or 3. For example, "2" gives index 1, which selects the
			// enroll variant of each table and the second colour. "0" or "4" would index outside
			// the three slots, and a non-numeric string makes parseInt throw.
			holder.textview_nearbylist_item_activityname
					.setTextColor(context.getResources().getColor(
							textColor[Integer.parseInt((list.get(position)
									.getActivity_status())) - 1]));
			holder.linearLayout_nearbylist_item_background
					.setBackgroundResource(imagesA[Integer.parseInt((list
							.get(position).getActivity_status())) - 1]);
			holder.imageView_nearbylist_item_sport_type
					.setImageResource(imagesB[Integer.parseInt((list
							.get(position).getActivity_status())) - 1]);
			holder.imageView_nearbylist_item_activity_state
					.setImageResource(imagesC[Integer.parseInt((list
							.get(position).getActivity_status())) - 1]);
			holder.linearLayout_nearbylist_item_creater_imge
					.setBackgroundResource(imagesD[Integer.parseInt((list
							.get(position).getActivity_status())) - 1]);
		}

		// Loading is asynchronous, so the stub image shows until the listener's onLoadingComplete
		// runs.
		imageLoader.displayImage(list.get(position).getActivity_user_logo(),
				holder.imageView_nearbylist_item_creater_imge, options,
				animateFirstListener2);
		// A new listener is attached on every bind, so the captured final position always matches
		// the row currently shown.
		holder.imageView_nearbylist_item_creater_imge
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A non-empty user GUID from the hosting activity counts as logged in, so
						// the context must be a BaseActivity or the cast throws.
						if (!TextUtils.isEmpty(((BaseActivity) context)
								.getUserGUID())) {
							Intent friendMessageIntent = new Intent(context,
									FriendsMessageActivity.class);
							// The creator's GUID travels to the friend page under the "userId"
							// extra.
							friendMessageIntent.putExtra("userId", list
									.get(position).getActivity_user_guid());
							context.startActivity(friendMessageIntent);
						} else {
							// When not logged in, a confirmation dialog is shown; its positive
							// button starts the login screen and then cancels the dialog.
							DialogHelper dh = new DialogHelper(context);
							dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
							dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(context,
											LoginActivity.class);
									context.startActivity(intent);
									dialog.cancel();
								}
							});
							dh.show("尚未登录！是否跳转到登录界面");
						}
					}
				});

		return convertView;
	}

	public class ViewHolder {
		public TextView textview_nearbylist_item_activitytime;
		public TextView textview_nearbylist_item_location;
		public TextView textview_nearbylist_item_activityname;
		public CircleImageView imageView_nearbylist_item_creater_imge;
		public TextView textview_nearbylist_item_temperature;
		public ImageView imageView_nearbylist_item_activity_state;
		public ImageView imageView_nearbylist_item_sport_type;
		public LinearLayout linearLayout_nearbylist_item_creater_imge;
		public LinearLayout linearLayout_nearbylist_item_background;
	}

	/**
	 * Fades an avatar in over 500 ms the first time its URI finishes loading; later loads of the
	 * same URI appear without the animation.
	 */
	private static class AnimateDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all instances and callback threads share one record. Entries
		 * are only ever added, and each contains check scans the whole linked list.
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
			}
		}

	}

}
