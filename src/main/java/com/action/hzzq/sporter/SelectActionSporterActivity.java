/*
 * Shows six sport tiles, hides all but basketball, and lets the user pick one to start publishing
 * an activity. onCreate loads the layout, turns on the up arrow and calls initView, which binds
 * the views and hides the other five tiles. A tap runs onClick: initSelectSportImage resets every
 * icon, the tapped tile's icon switches to its selected drawable, and gotoPublishAction hands the
 * sport name to PublishActionActivity and closes this screen.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SelectActionSporterActivity extends BaseActivity implements
		View.OnClickListener {
	private ActionBar actionBar;
	private Activity activity;

	/**
	 * Icons are paired with tiles by number: 01 basketball, 02 football, 03 running, 04 badminton,
	 * 05 fitness, 06 cycling, matching the drawables used in onClick and initSelectSportImage.
	 */
	private ImageView imageView_selectsport_01, imageView_selectsport_02,
			imageView_selectsport_03, imageView_selectsport_04,
			imageView_selectsport_05, imageView_selectsport_06;

	private RelativeLayout relativeLayout_selectsport_basketball,
			relativeLayout_selectsport_football,
			relativeLayout_selectsport_running,
			relativeLayout_selectsport_badminton,
			relativeLayout_selectsport_fitness,
			relativeLayout_selectsport_cycling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectsport);

		activity = this;
		// The result is dereferenced at once, so the window theme must supply an action bar.
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		this.initView();
	}

	private void initView() {

		this.imageView_selectsport_01 = (ImageView) this
				.findViewById(R.id.imageView_selectsport_01);
		this.imageView_selectsport_02 = (ImageView) this
				.findViewById(R.id.imageView_selectsport_02);
		this.imageView_selectsport_03 = (ImageView) this
				.findViewById(R.id.imageView_selectsport_03);
		this.imageView_selectsport_04 = (ImageView) this
				.findViewById(R.id.imageView_selectsport_04);
		this.imageView_selectsport_05 = (ImageView) this
				.findViewById(R.id.imageView_selectsport_05);
		this.imageView_selectsport_06 = (ImageView) this
				.findViewById(R.id.imageView_selectsport_06);

		this.relativeLayout_selectsport_basketball = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_selectsport_basketball);
		this.relativeLayout_selectsport_football = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_selectsport_football);
		this.relativeLayout_selectsport_running = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_selectsport_running);
		this.relativeLayout_selectsport_badminton = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_selectsport_badminton);
		this.relativeLayout_selectsport_fitness = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_selectsport_fitness);
		this.relativeLayout_selectsport_cycling = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_selectsport_cycling);

		
		/**
		 * 只保留篮球，隐藏足球、跑步和其他3项
		 */
		relativeLayout_selectsport_football.setVisibility(View.GONE);
		// The hidden tiles still get click listeners below, but a GONE view takes no touches, so
		// only basketball can actually be chosen.
		relativeLayout_selectsport_running.setVisibility(View.GONE);
		relativeLayout_selectsport_badminton.setVisibility(View.GONE);
		relativeLayout_selectsport_fitness.setVisibility(View.GONE);
		relativeLayout_selectsport_cycling.setVisibility(View.GONE);
		
		
		// All six findViewById results must be non-null here; a missing id in activity_selectsport
		// would throw before any listener is set.
		this.relativeLayout_selectsport_basketball.setOnClickListener(this);
		this.relativeLayout_selectsport_football.setOnClickListener(this);
		this.relativeLayout_selectsport_running.setOnClickListener(this);
		this.relativeLayout_selectsport_badminton.setOnClickListener(this);
		this.relativeLayout_selectsport_fitness.setOnClickListener(this);
		this.relativeLayout_selectsport_cycling.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow calls keyboardForces before finish, so the keyboard step runs while this
		// screen is still current.
		case android.R.id.home:
			// 软键盘强制
			keyboardForces();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_selectsport_basketball:
			// Resetting all six icons first keeps exactly one tile shown as selected, whichever
			// tile was highlighted before.
			this.initSelectSportImage();
			this.imageView_selectsport_01
					.setImageResource(R.drawable.launchactivity_icon_sports_basketball_selected);
			// The literal passed here becomes the sportName extra, so a basketball tap sends "篮球"
			// to the publish screen.
			gotoPublishAction("篮球");
			break;
		case R.id.relativeLayout_selectsport_football:
			this.initSelectSportImage();
			this.imageView_selectsport_02
					.setImageResource(R.drawable.launchactivity_icon_sports_football_selected);
			gotoPublishAction("足球");
			break;
		case R.id.relativeLayout_selectsport_running:
			this.initSelectSportImage();
			this.imageView_selectsport_03
					.setImageResource(R.drawable.launchactivity_icon_sports_running_selected);
			gotoPublishAction("跑步");
			break;
		case R.id.relativeLayout_selectsport_badminton:
			this.initSelectSportImage();
			this.imageView_selectsport_04
					.setImageResource(R.drawable.launchactivity_icon_sports_badminton_selected);
			gotoPublishAction("羽毛球");
			break;
		case R.id.relativeLayout_selectsport_fitness:
			this.initSelectSportImage();
			this.imageView_selectsport_05
					.setImageResource(R.drawable.launchactivity_icon_sports_fitness_selected);
			gotoPublishAction("健身");
			break;
		case R.id.relativeLayout_selectsport_cycling:
			this.initSelectSportImage();
			this.imageView_selectsport_06
					.setImageResource(R.drawable.launchactivity_icon_sports_cycling_selected);
			gotoPublishAction("骑行");
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the activity field stored in onCreate as the Intent context. Calling finish right after
	 * startActivity drops this picker from the back stack, so Back from the publish screen skips
	 * it.
	 */
	private void gotoPublishAction(String sprtName) {
		Intent intent = new Intent(activity, PublishActionActivity.class);
		intent.putExtra("sportName", sprtName);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Sets every icon to its unselected drawable; onClick relies on this before it applies the one
	 * selected drawable.
	 */
	private void initSelectSportImage() {
		this.imageView_selectsport_01
				.setImageResource(R.drawable.launchactivity_icon_sports_basketball);
		this.imageView_selectsport_02
				.setImageResource(R.drawable.launchactivity_icon_sports_football);
		this.imageView_selectsport_03
				.setImageResource(R.drawable.launchactivity_icon_sports_running);
		this.imageView_selectsport_04
				.setImageResource(R.drawable.launchactivity_icon_sports_badminton);
		this.imageView_selectsport_05
				.setImageResource(R.drawable.launchactivity_icon_sports_fitness);
		this.imageView_selectsport_06
				.setImageResource(R.drawable.launchactivity_icon_sports_cycling);
	}
}
