/*
 * Hosts a two-tab contacts screen, friends at page 0 and teams at page 1, inside a pager that does
 * not respond to swipes. onCreate looks up the views and attaches the adapter, and tab clicks then
 * call seleterPager. Each tab click also changes the tab background, the label colours and the add
 * menu item. selectItem holds the current page, and the search menu item reads it to choose which
 * activity to open. The add item is only visible while the team tab is selected.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.adapter.ContactsAdapter;
import com.action.hzzq.sporter.view.NoScrollViewPager;

public class ContactsActivity extends BaseActivity implements View.OnClickListener{
	private 	Activity activity;
	private NoScrollViewPager viewPager_home_pager;
	private ActionBar actionBar;
	private LinearLayout linearLayout_contactsactivity_friends,linearLayout_contactsactivity_team,linearLayout_contactsactivity_background;
	private TextView textView_contactsactivity_team,textView_contactsactivity_friends;
	/**
	 * Index of the page on screen: 0 is the friends tab and 1 is the team tab. It starts at 0, so
	 * the friends tab opens first.
	 */
	private int selectItem=0;
	private ContactsAdapter mAdapter;
	/**
	 * Set in onCreateOptionsMenu so that onClick can later show, hide or re-icon the add item when
	 * the tab changes.
	 */
	private Menu menu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		activity=this;
		actionBar=getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		initView();
	}

	private void initView() {
		viewPager_home_pager=(NoScrollViewPager) findViewById(R.id.viewPager_home_pager);
		linearLayout_contactsactivity_friends=(LinearLayout) findViewById(R.id.linearLayout_contactsactivity_friends);
		linearLayout_contactsactivity_team=(LinearLayout) findViewById(R.id.linearLayout_contactsactivity_team);
		linearLayout_contactsactivity_background=(LinearLayout) findViewById(R.id.linearLayout_contactsactivity_background);
		textView_contactsactivity_team=(TextView) findViewById(R.id.textView_contactsactivity_team);
		textView_contactsactivity_friends=(TextView) findViewById(R.id.textView_contactsactivity_friends);
		initAction();
	}

	private void initAction() {
		mAdapter = new ContactsAdapter(getSupportFragmentManager(), mActivity);
		viewPager_home_pager.setAdapter(mAdapter);
		// The page is set without animation, and setNoScroll(true) turns off swiping. Because of
		// this the page changes only through the tab clicks, which keeps selectItem in step with
		// the visible page.
		viewPager_home_pager.setCurrentItem(selectItem, false);
		viewPager_home_pager.setNoScroll(true);
		// The starting background shows the friends tab as selected, which matches selectItem = 0.
		linearLayout_contactsactivity_background.setBackgroundResource(R.drawable.bt_contacts_tab_friends_background);
		linearLayout_contactsactivity_friends.setOnClickListener(this);
		linearLayout_contactsactivity_team.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		keyboardForces();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu=menu;
		getMenuInflater().inflate(R.menu.menu_activity_contacts, menu);
		// The add item starts hidden because the friends tab is selected first. onClick shows it
		// for the team tab.
		menu.findItem(R.id.action_contacts_add).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 boolean ok=true;
		if (item.getItemId() == android.R.id.home) {
			keyboardForces();
			finish();
		} else if (item.getItemId() == R.id.action_contacts_search) {
			// The search item depends on the tab. On friends (0) it opens AddFriendsActivity, and
			// on team (1) it opens SearchTeamActivity.
			if(selectItem==0){
				Intent intent=new Intent(activity, AddFriendsActivity.class);
				startActivity(intent);
			}else {
				Intent intent=new Intent(activity, SearchTeamActivity.class);
				startActivity(intent);
			}
		}else if (item.getItemId() == R.id.action_contacts_add) {
			Intent intent=new Intent(activity, CreateTeamLogoActivity.class);
			startActivity(intent);
		} else {
			 ok= super.onOptionsItemSelected(item);
		}
		return ok;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_contactsactivity_friends:
			// A click on the tab already selected does nothing, so the pager, colours and menu are
			// only updated on a real change.
			if(selectItem!=0){
				seleterPager(0);
				linearLayout_contactsactivity_background.setBackgroundResource(R.drawable.bt_contacts_tab_friends_background);
				textView_contactsactivity_friends.setTextColor(getResources().getColor(R.color.white));
				textView_contactsactivity_team.setTextColor(getResources().getColor(R.color.act_text_colors));
				menu.findItem(R.id.action_contacts_add).setVisible(false);
			}
			break;
		case R.id.linearLayout_contactsactivity_team:
			if(selectItem!=1){
				seleterPager(1);
				linearLayout_contactsactivity_background.setBackgroundResource(R.drawable.bt_contacts_tab_team_background);
				textView_contactsactivity_team.setTextColor(getResources().getColor(R.color.white));
				textView_contactsactivity_friends.setTextColor(getResources().getColor(R.color.act_text_colors));
				// The icon is set before the item is shown, so the team tab shows the add-team
				// icon. On the friends tab, the item is only hidden again.
				menu.findItem(R.id.action_contacts_add).setIcon(R.drawable.action_add_team_icon);
				menu.findItem(R.id.action_contacts_add).setVisible(true);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * selectItem is updated together with the pager so the search item branch reads the right tab.
	 */
	private void seleterPager(int position){
		selectItem=position;
		viewPager_home_pager.setCurrentItem(position, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
