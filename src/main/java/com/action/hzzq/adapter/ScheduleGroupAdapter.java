/*
 * Binds a list of RoundDataInfo match records to ListView rows, one row per match, showing the
 * time, both team logos and names, and a score block. getView inflates a row once and keeps its
 * child views in a ViewHolder stored as the row's tag, so recycled rows skip the view lookups.
 * Each call then rewrites the text, colours, icon and score visibility, so nothing from a row's
 * previous match stays on screen. Logos load asynchronously through the shared ImageLoader
 * singleton, which the application class initialises at startup. A static listener records which
 * logo URIs have already been shown, so the fade-in plays only the first time each one appears.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.model.RoundDataInfo;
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

public class ScheduleGroupAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Process-wide singleton; it must have been initialised with a configuration before the first
	 * getView call, or displayImage cannot run.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options1;
	/**
	 * Both listeners read and write the same static displayedImages list, so a logo that has faded
	 * in as a home logo will not fade in again as an away logo.
	 */
	private ImageLoadingListener animateFirstListener1 = new AnimateDisplayListener();
	private DisplayImageOptions options2;
	private ImageLoadingListener animateFirstListener2 = new AnimateDisplayListener();

	/**
	 * Held by reference, not copied, so a caller that changes this list must call
	 * notifyDataSetChanged before the ListView asks for rows again.
	 */
	private ArrayList<RoundDataInfo> list;

	/**
	 * Builds two option sets. Both show the light grey colour while loading, for an empty URI and
	 * on failure, and cache decoded logos in memory and on disk. options1 is used for home logos
	 * and options2 for away logos.
	 */
	public ScheduleGroupAdapter(Context context, ArrayList<RoundDataInfo> list) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options1 = new DisplayImageOptions.Builder()
				/******************** 以下是设置加载过程中的图片 ********************/
				// 设置图片下载期间显示的图片
				.showStubImage(R.color.light_grey)
				/******************** 以下是设置Uri为空或是错误的时候显示的图片 ********************/
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.color.light_grey)
				// 设置图片加载失败时显示的图片
				.showImageOnFail(R.color.light_grey)
				/******************** 以下是设置下载的图片是否缓存在内存中或者磁盘中 ********************/
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				// 构建完成
				.build();
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options2 = new DisplayImageOptions.Builder()
				/******************** 以下是设置加载过程中的图片 ********************/
				// 设置图片下载期间显示的图片
				.showStubImage(R.color.light_grey)
				/******************** 以下是设置Uri为空或是错误的时候显示的图片 ********************/
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.color.light_grey)
				// 设置加载失败时显示的图片，并缓存在内存中
				.showImageOnFail(R.color.light_grey).cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				// 构建完成
				.build();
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
		// The id is just the position, so it does not follow a match if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// views are looked up once; otherwise the holder cached in the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing parent with false uses the parent's layout params without attaching the row;
			// the ListView attaches the returned view itself.
			convertView = layoutInflater.inflate(
					R.layout.schedulegroup_list_item, parent, false);
			holder.textView_schedulegroup_item_time = (TextView) convertView
					.findViewById(R.id.textView_schedulegroup_item_time);
			holder.imageView_schedulegroup_item_home = (CircleImageView) convertView
					.findViewById(R.id.imageView_schedulegroup_item_home);
			holder.imageView_schedulegroup_item_away = (CircleImageView) convertView
					.findViewById(R.id.imageView_schedulegroup_item_away);
			holder.textView_schedulegroup_item_homename = (TextView) convertView
					.findViewById(R.id.textView_schedulegroup_item_homename);
			holder.textView_schedulegroup_item_awayname = (TextView) convertView
					.findViewById(R.id.textView_schedulegroup_item_awayname);
			holder.textView_schedulegroup_item_home_score = (TextView) convertView
					.findViewById(R.id.textView_schedulegroup_item_home_score);
			holder.textView_schedulegroup_item_away_score = (TextView) convertView
					.findViewById(R.id.textView_schedulegroup_item_away_score);
			holder.imageView_schedulegroup_item_win_icon = (ImageView) convertView
					.findViewById(R.id.imageView_schedulegroup_item_win_icon);
			holder.linearLayout_schedulegroup_item_score_layout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_schedulegroup_item_score_layout);
			// The tag is what the else branch reads back when this row is recycled for another
			// position.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each space becomes a line break, so a date and a clock time separated by one space show
		// on two lines. getMatch_time must not be null.
		holder.textView_schedulegroup_item_time.setText(list.get(position)
				.getMatch_time().replace(" ", "\n"));
		// Binding a new URI to a recycled ImageView replaces that view's earlier request, so a
		// slow logo from the row's previous match does not land on this one.
		imageLoader.displayImage(list.get(position).getMatch_home_logo(),
				holder.imageView_schedulegroup_item_home, options1,
				animateFirstListener1);
		imageLoader.displayImage(list.get(position).getMatch_away_logo(),
				holder.imageView_schedulegroup_item_away, options2,
				animateFirstListener2);
		holder.textView_schedulegroup_item_homename.setText(list.get(position)
				.getMatch_home_name());
		holder.textView_schedulegroup_item_awayname.setText(list.get(position)
				.getMatch_away_name());
		// A null or empty winner guid means the match has no result yet. Both scores show the
		// placeholder text, the names and scores all use the hint colour, and the third win icon
		// is shown.
		if (TextUtils.isEmpty(list.get(position).getWinner_guid())) {
			holder.linearLayout_schedulegroup_item_score_layout
					.setVisibility(View.VISIBLE);
			holder.textView_schedulegroup_item_home_score.setText("暂无");
			holder.textView_schedulegroup_item_away_score.setText("暂无");
			holder.textView_schedulegroup_item_home_score.setTextColor(context
					.getResources().getColor(R.color.activity_publicaction_hint));
			holder.textView_schedulegroup_item_away_score.setTextColor(context
					.getResources().getColor(R.color.activity_publicaction_hint));
			holder.textView_schedulegroup_item_homename.setTextColor(context
					.getResources().getColor(R.color.activity_publicaction_hint));
			holder.textView_schedulegroup_item_awayname.setTextColor(context
					.getResources().getColor(R.color.activity_publicaction_hint));
			holder.imageView_schedulegroup_item_win_icon
					.setImageResource(R.drawable.competitionactivities_lineargraph03);
		} else {
			// The score layout is made visible in both branches, so a recycled row never keeps an
			// earlier visibility.
			holder.linearLayout_schedulegroup_item_score_layout
					.setVisibility(View.VISIBLE);
			// Only an exact match with the home guid counts as a home win. Any other non-empty
			// winner guid falls into the away branch below. For example, when the winner is the
			// home side, the home score shows getWinner_score in white and the away score shows
			// getLoser_score in the hint colour.
			if (list.get(position).getWinner_guid()
					.equals(list.get(position).getMatch_home_guid())) {
				holder.textView_schedulegroup_item_home_score.setText(list.get(
						position).getWinner_score());
				holder.textView_schedulegroup_item_away_score.setText(list.get(
						position).getLoser_score());
				holder.textView_schedulegroup_item_home_score.setTextColor(context
						.getResources().getColor(R.color.white));
				holder.textView_schedulegroup_item_away_score.setTextColor(context
						.getResources().getColor(R.color.activity_publicaction_hint));
				holder.textView_schedulegroup_item_homename.setTextColor(context
						.getResources().getColor(R.color.white));
				holder.textView_schedulegroup_item_awayname.setTextColor(context
						.getResources().getColor(R.color.activity_publicaction_hint));
				holder.imageView_schedulegroup_item_win_icon
						.setImageResource(R.drawable.competitionactivities_lineargraph02);
			} else {
				// Away win: the scores swap sides, so the loser score goes to home, the away name
				// and score turn white, and the first win icon is used.
				holder.textView_schedulegroup_item_home_score.setText(list.get(
						position).getLoser_score());
				holder.textView_schedulegroup_item_away_score.setText(list.get(
						position).getWinner_score());
				holder.textView_schedulegroup_item_home_score.setTextColor(context
						.getResources().getColor(R.color.activity_publicaction_hint));
				holder.textView_schedulegroup_item_away_score.setTextColor(context
						.getResources().getColor(R.color.white));
				holder.textView_schedulegroup_item_homename.setTextColor(context
						.getResources().getColor(R.color.activity_publicaction_hint));
				holder.textView_schedulegroup_item_awayname.setTextColor(context
						.getResources().getColor(R.color.white));
				holder.imageView_schedulegroup_item_win_icon
						.setImageResource(R.drawable.competitionactivities_lineargraph01);
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's child views so getView can rebind them without searching the layout again;
	 * one instance lives in each inflated row's tag.
	 */
	public class ViewHolder {
		public TextView textView_schedulegroup_item_time;
		public CircleImageView imageView_schedulegroup_item_home;
		public CircleImageView imageView_schedulegroup_item_away;
		public TextView textView_schedulegroup_item_homename;
		public TextView textView_schedulegroup_item_awayname;
		public TextView textView_schedulegroup_item_home_score;
		public TextView textView_schedulegroup_item_away_score;
		public ImageView imageView_schedulegroup_item_win_icon;
		public LinearLayout linearLayout_schedulegroup_item_score_layout;
	}

	/**
	 * Static nested class, so it holds no reference to the adapter; all of its state is the shared
	 * static list.
	 */
	private static class AnimateDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so it is shared by every listener instance in the process and kept for the
		 * process's lifetime. It grows by one entry per new URI and is wrapped so concurrent calls
		 * are serialised.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was decoded, so no animation runs and the URI is not
			// recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The check is a linear scan of the linked list, so its cost grows with the number
				// of distinct logos shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Only the first display of a URI fades in over 500 ms; later displays of the same
				// URI, from cache or on recycled rows, appear at once.
				if (firstDisplay) {
					// 是否第一次显示
					FadeInBitmapDisplayer.animate(imageView, 500);
					// 图片淡入效果
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
