/*
 * Edits either a person's name or a team name, chosen by the is_modify_team_name extra, and starts
 * with the name extra filled in. The flag sets the length limit (20 for teams, 8 for people) and
 * the hint text. The confirm menu item rejects an empty name and shows an error toast. Otherwise
 * it returns the text under the "name" extra with RETRUE_SELECT_NAME as the result code.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.action.hzzq.util.ErrorTipToast;

public class EditNameActivity extends BaseActivity{
	private EditText editText_editname_intro;
	private Activity activity;
	private TextView textView_editname_intro;
	/**
	 * Used as the result code, not the request code, so the caller has to compare resultCode with
	 * this value.
	 */
	private static final int RETRUE_SELECT_NAME=5000;
	private String name;
	private boolean is_modify_team_name = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_name);
		activity=this;
		Intent intent = getIntent();
		if (intent != null) {
			name = intent.getStringExtra("name");
			is_modify_team_name = intent.getBooleanExtra("is_modify_team_name", false);
			
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
	}
	private void initView() {
		editText_editname_intro = (EditText) findViewById(R.id.editText_editname_intro);
		textView_editname_intro = (TextView) findViewById(R.id.textView_editname_intro);
		initAction();
	}
	private void initAction() {
		// Prefills the field only when a non-empty name was passed in. Otherwise the field stays
		// blank.
		if (!TextUtils.isEmpty(name)) {
			editText_editname_intro.setText(name);
		}
		if (is_modify_team_name) {
			// Team names can be up to 20 characters and personal names up to 8. The filter
			// replaces any filters set on the field before.
			editText_editname_intro.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			textView_editname_intro.setText(getResources().getString(R.string.textview_update_teamdata_editname_intro));
		} else {
			editText_editname_intro.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			textView_editname_intro.setText(getResources().getString(R.string.textview_updatepersonaldata_editname_intro));
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_invite_list_ok, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok=true;
		  int id = item.getItemId();
		if (id == android.R.id.home) {
			keyboardForces();
			finish();
			 } 
		else if (id == R.id.action_invite_ok) {
				keyboardForces();
				name = editText_editname_intro.getText().toString();
				if (is_modify_team_name) {
					// The empty check is the same in both branches, and only the error text
					// differs between a team name and a personal name.
					if (TextUtils.isEmpty(name)) {
						ErrorTipToast mErrorTipToast = new ErrorTipToast(activity, getResources().getString(R.string.tip_team_name_no_null));
						mErrorTipToast.show();
						// Returning early keeps the screen open with no result set, so the user
						// can correct the name.
						return ok;
					}
				} else {
					if (TextUtils.isEmpty(name)) {
						ErrorTipToast mErrorTipToast = new ErrorTipToast(activity, getResources().getString(R.string.tip_person_name_no_null));
						mErrorTipToast.show();
						return ok;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("name", name);
				setResult(RETRUE_SELECT_NAME, intent);
				finish();
		} 
		else {
			ok=super.onOptionsItemSelected(item);
		}
		return ok;
	}
}
