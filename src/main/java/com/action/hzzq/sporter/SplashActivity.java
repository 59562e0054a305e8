package com.action.hzzq.sporter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 首次安装时的引导页，最后一页点击进入主界面。
 */
public class SplashActivity extends BaseActivity {

	private static final int[] GUIDE_LAYOUTS = { R.layout.activity_guide_1, R.layout.activity_guide_2,
			R.layout.activity_guide_3, R.layout.activity_guide_4 };

	private ArrayList<View> pages = new ArrayList<View>();
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getActionBar().hide();

		for (int layout : GUIDE_LAYOUTS) {
			pages.add(getLayoutInflater().inflate(layout, null));
		}
		pages.get(pages.size() - 1).findViewById(R.id.iv_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 引导看完，记录已安装
				isFirstSetUp(true);
				startActivity(new Intent(mActivity, MainActivity.class));
				finish();
			}
		});

		ll = (LinearLayout) findViewById(R.id.ll);
		for (int i = 0; i < pages.size(); i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.dot);
			ll.addView(dot, new LinearLayout.LayoutParams(24, 24));
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pages.get(position));
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		showDot(0);
	}

	/** 当前页的圆点高亮 */
	private void showDot(int position) {
		for (int i = 0; i < ll.getChildCount(); i++) {
			ll.getChildAt(i).setEnabled(i != position);
		}
	}
}
