/*
 * Collects a team name and a single cropped logo image, then passes both to PublishTeamActivity.
 * Tapping the head area starts ImgFileListActivity for a result. onActivityResult stores the
 * returned file paths in listfile and posts UPDATE_VIEW, and the handler then decodes the first
 * path into the round image view. The next menu item checks that a name was typed and a logo was
 * picked before it forwards both as intent extras.
 */
package com.action.hzzq.sporter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.util.Tool;

import java.io.File;
import java.util.ArrayList;

public class CreateTeamLogoActivity extends BaseActivity implements	View.OnClickListener {
	/**
	 * Request code for the image picker. onActivityResult matches on it.
	 */
	private static final int RETRUE_IMAGE_LIST = 109;
	private static final int UPDATE_VIEW = 20;
	private EditText editText_create_teeam_new_teamname;
	private LinearLayout linearLayout_create_teeam_new_head;
	/**
	 * File paths returned by the picker. Only index 0 is used, as the preview and as the logo sent
	 * on.
	 */
	private ArrayList<String> listfile = new ArrayList<String>();
	private CircleImageView imageView_create_teeam_new_head;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_team_logo);
		mActivity = this;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = true;
		if (item.getItemId() == android.R.id.home) {
			keyboardForces();
			finish();
		} else if (item.getItemId() == R.id.action_createteamlogo_next) {
			boolean hasTeamName = editText_create_teeam_new_teamname
					.getText().length() > 0;
			// listfile is empty until the picker has returned at least once, so an empty list
			// means no logo was chosen.
			boolean teamlogo = listfile.size() != 0;
			String logo_String = null;
			if (teamlogo) {
				logo_String = listfile.get(0);
			}
			keyboardForces();
			if (hasTeamName & teamlogo) {
				Intent intent = new Intent(mActivity, PublishTeamActivity.class);
				intent.putExtra("teamName",editText_create_teeam_new_teamname.getText().toString());
				intent.putExtra("teamLogo",logo_String);
				startActivity(intent);
				// This screen closes after forwarding, so going back from PublishTeamActivity does
				// not return here.
				finish();
			} else {
				// When both fields are missing, the logo message is shown and not the name
				// message.
				if (!teamlogo) {
					Toast.makeText(mActivity, "请上传团队头像", 0).show();
				} else {
					Toast.makeText(mActivity, "请输入团队名", 0).show();
				}

			}
		} else {
			ok = super.onOptionsItemSelected(item);
		}
		return ok;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater()
				.inflate(R.menu.menu_activity_create_team_logo, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The click listener is set again on every resume. Setting the same listener again only
		// replaces it.
		initAction();
	}

	@Override
	protected void onPause() {
		keyboardForces();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		linearLayout_create_teeam_new_head = (LinearLayout) findViewById(R.id.linearLayout_create_teeam_new_head);
		editText_create_teeam_new_teamname = (EditText) findViewById(R.id.editText_create_teeam_new_teamname);
		imageView_create_teeam_new_head = (CircleImageView) findViewById(R.id.imageView_create_teeam_new_head);
	}

	private void initAction() {
		linearLayout_create_teeam_new_head.setOnClickListener(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_VIEW:
				// The path is only decoded when the file exists on disk. Decode errors are caught
				// and printed, and the old image stays.
				if (new File(listfile.get(0)).exists()) {
					Tool tool = new Tool(mActivity);
					try {
						imageView_create_teeam_new_head.setImageBitmap(tool.decodeFile(new File(listfile.get(0))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked, so any returned intent with data replaces the list,
		// whatever the result code is.
		switch (requestCode) {
		case RETRUE_IMAGE_LIST:
			if (data != null) {
				Bundle bundle = data.getExtras();
				// Clearing first makes a new pick replace the old one, so index 0 is always the
				// latest choice.
				listfile.clear();
				listfile.addAll(bundle.getStringArrayList("files"));
				handler.sendEmptyMessage(UPDATE_VIEW);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_create_teeam_new_head:
			Intent intent = new Intent(mActivity, ImgFileListActivity.class);
			// Asks for a single image, with camera capture allowed, cropped to 400 x 400 output.
			intent.putExtra("choiseMore", false);
			intent.putExtra("hasCamera", true);
			intent.putExtra("cropPicture", true);
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 400);
			startActivityForResult(intent, RETRUE_IMAGE_LIST);
			break;

		default:
			break;
		}
	}
}
