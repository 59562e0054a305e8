/*
 * Binds a list of sports activities to list rows, inflating one item layout per row and caching
 * its child views in a ViewHolder stored as the view's tag. For each row, getView first picks the
 * sport's three-entry icon set from the sport name. It then takes the activity status minus one as
 * an index into that set and into four fixed three-entry arrays, which choose the title colour,
 * backgrounds and state badges. The activity logo and the organiser avatar load asynchronously
 * through the ImageLoader singleton. Tapping the avatar opens the organiser's profile when a user
 * GUID is present, and otherwise offers to open the login screen.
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

public class HotEventsAdapter extends BaseAdapter {
	/**
	 * The list is stored as passed and read on every call, so the caller's later changes show once
	 * the view is refreshed.
	 */
	private ArrayList<MainAcitvityListInfo> list;
	/**
	 * Must be a BaseActivity, because the avatar click handler casts it to one to read the user
	 * GUID.
	 */
	private Context context;
	private LayoutInflater layoutInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions options1;
	/**
	 * Two instances, but both share the static displayedImages list of AnimateDisplayListener, so
	 * a URI faded in for one view is not faded again for the other.
	 */
	private ImageLoadingListener animateFirstListener1 = new AnimateDisplayListener();
	private ImageLoadingListener animateFirstListener2 = new AnimateDisplayListener();

	public HotEventsAdapter(Context context,
			ArrayList<MainAcitvityListInfo> list) {
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		
		// Avatar options show the no_user_head drawable while loading, for an empty URI and on
		// failure, and cache results in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_user_head)
				.showImageForEmptyUri(R.drawable.no_user_head)
				.showImageOnFail(R.drawable.no_user_head).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Activity logo options use the light_grey colour resource as the placeholder in all three
		// cases.
		options1 = new DisplayImageOptions.Builder()
				.showStubImage(R.color.light_grey)
				.showImageForEmptyUri(R.color.light_grey)
				.showImageOnFail(R.color.light_grey).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	/**
	 * Each state array is indexed by status minus one: index 0 is the ongoing ("conduct") look, 1
	 * is enrolment, 2 is over. The per-sport imagesB sets follow the same ongoing, registration,
	 * end order, so all the arrays must stay aligned.
	 */
	private int imagesA[] = { R.drawable.nearactivity_wireframe_conduct,
			R.drawable.nearactivity_wireframe_enroll,
			R.drawable.nearactivity_wireframe_over };
	private int imagesC[] = { R.drawable.nearactivity_state_conduct,
			R.drawable.nearactivity_state_enroll,
			R.drawable.nearactivity_state_over };
	private int textColor[] = { R.color.act_text_colors,
			R.color.activity_name_isrunning_textcolor,
			R.color.activity_name_isover_textcolor };
	private int imagesD[] = { R.drawable.nearactivity_head_conduct,
			R.drawable.nearactivity_head_enroll,
			R.drawable.nearactivity_head_over };
	/**
	 * Replaced in getView by the three-entry array for the row's sport name. A row whose name
	 * matches no branch gets an array of zeros, which clears the type icon.
	 */
	private int imagesB[] = {};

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
		// The id is the position, so ids change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Passing parent with false applies the parent's layout params without attaching the
			// row; the ListView attaches it itself.
			convertView = layoutInflater.inflate(
					R.layout.activity_hotevents_item, parent, false);
			viewHolder.textView_hotevents_item_time = (TextView) convertView
					.findViewById(R.id.textView_hotevents_item_time);
			viewHolder.imageView_hotevents_item_icon = (ImageView) convertView
					.findViewById(R.id.imageView_hotevents_item_icon);
			viewHolder.textView_hotevents_item_tite = (TextView) convertView
					.findViewById(R.id.textView_hotevents_item_tite);
			viewHolder.linearLayout_hotevents_item_userhead_background = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_hotevents_item_userhead_background);
			viewHolder.textView_hotevents_item_location = (TextView) convertView
					.findViewById(R.id.textView_hotevents_item_location);
			viewHolder.textview_hotevents_item_temperature = (TextView) convertView
					.findViewById(R.id.textview_hotevents_item_temperature);
			viewHolder.imageView_hotevents_item_userhead = (CircleImageView) convertView
					.findViewById(R.id.imageView_hotevents_item_userhead);
			viewHolder.imageView_hotevents_item_activity_type = (ImageView) convertView
					.findViewById(R.id.imageView_hotevents_item_activity_type);
			viewHolder.imageView_hotevents_item_activitystate = (ImageView) convertView
					.findViewById(R.id.imageView_hotevents_item_activitystate);
			viewHolder.imageview_hotevents_item_background = (ImageView) convertView
					.findViewById(R.id.imageview_hotevents_item_background);
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//根据运动类型选择图片
		if (list.get(position).getSport_name().equals("足球")) {
			imagesB = new int[] { R.drawable.type_football_ongoing,
					R.drawable.type_football_registration,
					R.drawable.type_football_end };
		} else if (list.get(position).getSport_name().equals("羽毛球")) {
			imagesB = new int[] { R.drawable.type_badminton_ongoing,
					R.drawable.type_badminton_registration,
					R.drawable.type_badminton_end };
		} else if (list.get(position).getSport_name().equals("跑步")) {
			imagesB = new int[] { R.drawable.type_run_ongoing,
					R.drawable.type_run_registration, R.drawable.type_run_end };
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
		viewHolder.textView_hotevents_item_tite.setText(list.get(position)
				.getActivity_name());//活动名称
		viewHolder.textView_hotevents_item_tite.setSelected(true);//设置滚动控件获得焦点
		viewHolder.textView_hotevents_item_time.setText(list.get(position)
				.getActivity_dtime());//活动时间
		viewHolder.textView_hotevents_item_location.setText(list.get(position)
				.getAddress());//活动地点
		viewHolder.textView_hotevents_item_location.setSelected(true);//设置滚动控件获得焦点
		// The shown text is the temperature value followed by the unit string resource.
		viewHolder.textview_hotevents_item_temperature.setText(list.get(
				position).getTemperature()+context.getResources().getString(R.string.activity_hotsevents_nearbylist_temperature));//活动温度
		
		
		// The status must parse to 1, 2 or 3. For example, "3" gives index 2, so the isover text
		// colour, the over wireframe and head, type_*_end and state_over are used. Other numbers
		// throw an index error, and non-numeric text throws NumberFormatException. An empty status
		// skips all five state visuals.
		if (!TextUtils.isEmpty(list.get(position).getActivity_status())) {
			// textColor holds colour resource ids, which are resolved to actual colours here.
			viewHolder.textView_hotevents_item_tite.setTextColor(context
					.getResources().getColor(
							textColor[Integer.parseInt(list.get(position)
									.getActivity_status()) - 1]));
			viewHolder.linearLayout_hotevents_item_userhead_background
					.setBackgroundResource(imagesD[Integer.parseInt(list.get(
							position).getActivity_status()) - 1]);
			viewHolder.imageview_hotevents_item_background
					.setImageResource(imagesA[Integer.parseInt(list.get(
							position).getActivity_status()) - 1]);
			// Reads the imagesB set chosen above for this same row, so the sport-name branch must
			// run first.
			viewHolder.imageView_hotevents_item_activity_type
					.setImageResource(imagesB[Integer.parseInt(list.get(
							position).getActivity_status()) - 1]);
			viewHolder.imageView_hotevents_item_activitystate
					.setImageResource(imagesC[Integer.parseInt(list.get(
							position).getActivity_status()) - 1]);
		}
		// Called on every bind so that a recycled view is pointed at this row's URI, showing the
		// placeholder until the load finishes.
		imageLoader.displayImage(list.get(position).getActivity_logo(),
				viewHolder.imageView_hotevents_item_icon, options1,
				animateFirstListener1);
		imageLoader.displayImage(list.get(position).getActivity_user_logo(),
				viewHolder.imageView_hotevents_item_userhead, options,
				animateFirstListener2);

		// The listener is replaced on each bind so that its captured position matches the row the
		// view currently shows.
		viewHolder.imageView_hotevents_item_userhead
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {//实现点击某个子activy头像后查询其好友资料详情
						// An empty GUID is treated as not logged in.
						if (!TextUtils.isEmpty(((BaseActivity) context)
								.getUserGUID())) {// 判断用户是否登录
							Intent friendMessageIntent = new Intent(context,
									FriendsMessageActivity.class);
							// The profile screen receives the organiser's GUID under the "userId"
							// extra.
							friendMessageIntent.putExtra("userId", list.get(
									position).getActivity_user_guid());
							context.startActivity(friendMessageIntent);
						} else {
							DialogHelper dh = new DialogHelper(context);
							dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
							dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(context,
											LoginActivity.class);
									context.startActivity(intent);
									// The dialog is cancelled after the login screen is started.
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
		public TextView textView_hotevents_item_time;
		public ImageView imageView_hotevents_item_icon;
		public ImageView imageview_hotevents_item_background;
		public ImageView imageView_hotevents_item_activitystate;
		public ImageView imageView_hotevents_item_activity_type;
		public CircleImageView imageView_hotevents_item_userhead;
		public TextView textView_hotevents_item_tite;
		public TextView textView_hotevents_item_location;
		public TextView textview_hotevents_item_temperature;
		public LinearLayout linearLayout_hotevents_item_userhead_background;
	}

	/**
	 * displayedImages is static, so one list is shared by every listener of this class across all
	 * HotEventsAdapter instances. Entries are only ever added, and the synchronized wrapper guards
	 * each individual call.
	 */
	private static class AnimateDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is ignored, so that URI can still fade in on a later successful load.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The image fades in over 500 ms the first time its URI completes, and later
					// completions show it without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
