/*
 * Shows an activity's details read entirely from the launching Intent's extras, with no network
 * call. Each text view is filled from a string key of the Bundle, each requirement row is shown or
 * hidden by its flag, and a QR code is drawn from the activity id. The Up button closes the
 * screen.
 */
package com.action.hzzq.sporter;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.action.hzzq.util.Tool;
import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

/**
 * 活动信息：活动详情页传来的 Bundle 里的名称、时间、地点、规模、报名截止、介绍、报名要求和活动二维码。
 */
public class ActionDetialMessageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actionmessage);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle data = getIntent().getExtras();
		// A missing extras Bundle is replaced by an empty one, so the getString calls below return
		// null instead of failing on a null Bundle.
		if (data == null) {
			data = new Bundle();
		}
		((TextView) findViewById(R.id.textView_actiondetialmessage_name)).setText(data.getString("activity_name"));
		((TextView) findViewById(R.id.textView_actiondetialmessage_time)).setText(data.getString("activity_start_time")
				+ " ~ " + data.getString("activity_end_time"));
		((TextView) findViewById(R.id.textView_actiondetialmessage_loc)).setText(data.getString("activity_city") + " "
				+ data.getString("activity_address"));
		((TextView) findViewById(R.id.textView_actiondetialmessage_scale)).setText(data.getString("activity_max_num") + "人  "
				+ data.getString("min_age") + "-" + data.getString("max_age") + "岁");
		((TextView) findViewById(R.id.textView_actiondetialmessage_end)).setText(data.getString("activity_deadline"));
		((TextView) findViewById(R.id.textView_actiondetialmessage_int)).setText(data.getString("activity_content"));

		// 报名要求：值为 "1" 的才显示
		showNeed(data.getString("activity_is_need2check"), R.id.relativeLayout_actiondetialmessage_is_need2check);
		showNeed(data.getString("activity_need_proof"), R.id.relativeLayout_actiondetialmessage_need_proof);
		showNeed(data.getString("need_idcard"), R.id.relativeLayout_actiondetialmessage_need_idcard);
		showNeed(data.getString("need_studentid"), R.id.relativeLayout_actiondetialmessage_need_studentid);
		showNeed(data.getString("need_insurance"), R.id.relativeLayout_actiondetialmessage_need_insurance);
		showNeed(data.getString("need_other"), R.id.relativeLayout_actiondetialmessage_need_other);

		// 活动二维码（内容为活动 id）
		ImageView imageView_actiondetialmessage_code = (ImageView) findViewById(R.id.imageView_actiondetialmessage_code);
		try {
			// getString with a default gives an empty id rather than null when activity_id is
			// absent. The code is 150 dp square, converted to pixels. A WriterException is only
			// printed, which leaves the image view empty.
			imageView_actiondetialmessage_code.setImageBitmap(EncodingHandler.createQRCode(data.getString("activity_id", ""),
					new Tool(this).dip2px(150)));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares with "1".equals, so a null or absent flag hides the row with GONE, which also frees
	 * its space. Only the exact string "1" shows the row; "true" or " 1" hide it.
	 */
	private void showNeed(String need, int layoutId) {
		findViewById(layoutId).setVisibility("1".equals(need) ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
