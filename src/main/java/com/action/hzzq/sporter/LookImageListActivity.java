/*
 * Pages through a list of image URLs full screen, starting at a given index. The list is copied
 * from the Forum_imgs extra into images, which both the pager adapter and the title read. Each
 * page change rewrites the action-bar title as position+1 over the count.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻看一组大图：Forum_imgs 为图片地址列表，从 list_position 那张开始，左右滑动翻页，标题显示“第几张/共几张”。
 */
public class LookImageListActivity extends BaseActivity {

	private ViewPager viewpager_lookmagelist_pager;
	/**
	 * Starts empty, so a missing extra leaves zero pages rather than a null list.
	 */
	private List<String> images = new ArrayList<String>();
	private ActionBar actionBar;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookimagelist);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Object list = getIntent().getSerializableExtra("Forum_imgs");
		if (list != null) {
			// The extra must be a Serializable List of String. The cast is unchecked, so other
			// element types would only fail later, when an item is read.
			images.addAll((List<String>) list);
		}
		int position = getIntent().getIntExtra("list_position", 0);

		viewpager_lookmagelist_pager = (ViewPager) findViewById(R.id.viewpager_lookmagelist_pager);
		viewpager_lookmagelist_pager.setAdapter(new ImagePagerAdapter());
		viewpager_lookmagelist_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// Jumps without animation. showTitle is called directly because no page-selected callback
		// fires when the start index equals the pager's current item, for example 0.
		viewpager_lookmagelist_pager.setCurrentItem(position, false);
		showTitle(position);
	}

	private void showTitle(int position) {
		// Example: index 2 in a list of 5 shows 3/5.
		actionBar.setTitle((position + 1) + "/" + images.size());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(LookImageListActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setTag(images.get(position));
			ImageLoader.getInstance().displayImage(images.get(position), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
