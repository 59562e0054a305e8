/*
 * Collects a nickname and a head image inside PerfectInformationActivity, which every cast here
 * requires as the host. Tapping the head area starts ImgFileListActivity for one image. The
 * returned path is stored on the host, and a handler message then decodes the file and shows it.
 * The Next button saves the nickname through setUserName, switches the host pager to index 1, and
 * calls keyboardForces. checkMessageComplete enables Next only when state is true and the nickname
 * is not empty.
 */
package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.action.hzzq.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.PerfectInformationActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.util.Tool;

import java.io.File;
import java.util.ArrayList;

/**
 * 设置昵称和头像的界面
 */
public class NicknameFragment extends BaseFragment implements View.OnClickListener {

	private EditText editText_fragment_nickname_new_nickname;
	private LinearLayout linearLayout_fragment_nickname_new_head;
	private CircleImageView imageView_fragment_nickname_new_head;
	private Button button_fragment_nickname_new_next;
	private String head_url;

	private View view;
	private static final int UPDATE_VIEW = 1;
	/**
	 * Request code that marks picker results in onActivityResult.
	 */
	private static final int RETRUE_IMAGE_LIST = 109;

	/**
	 * Paths returned by the picker; only the first is used as the head image.
	 */
	private ArrayList<String> listfile = new ArrayList<String>();
	private boolean state = false;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_nickname_new, container,
				false);
		// Captured here because the handler and click handlers use it after the view is created.
		activity = getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		editText_fragment_nickname_new_nickname = (EditText) view
				.findViewById(R.id.editText_fragment_nickname_new_nickname);
		linearLayout_fragment_nickname_new_head = (LinearLayout) view
				.findViewById(R.id.linearLayout_fragment_nickname_new_head);
		button_fragment_nickname_new_next = (Button) view
				.findViewById(R.id.button_fragment_nickname_new_next);
		imageView_fragment_nickname_new_head = (CircleImageView) view
				.findViewById(R.id.imageView_fragment_nickname_new_head);

		linearLayout_fragment_nickname_new_head.setOnClickListener(this);
		button_fragment_nickname_new_next.setOnClickListener(this);
	}

	private void checkMessageComplete() {
		if (state
				&& !TextUtils
				.isEmpty(editText_fragment_nickname_new_nickname
						.getText().toString())) {
			button_fragment_nickname_new_next.setEnabled(true);
			button_fragment_nickname_new_next.setClickable(true);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RETRUE_IMAGE_LIST:
			// No data, as when the picker returns without a result, leaves the head image
			// unchanged.
			if (data != null) {
				Bundle bundle = data.getExtras();
				listfile.clear();
				listfile.addAll(bundle.getStringArrayList("files"));
				// Expects at least one path in the "files" extra.
				head_url = listfile.get(0);

				((PerfectInformationActivity) activity).setMy_head_url(head_url);
				// The image update is posted as a message, so decoding runs from the handler after
				// onActivityResult returns.
				handler.sendEmptyMessage(UPDATE_VIEW);
			}

			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_VIEW:
				// A path whose file no longer exists leaves the old image in place; decoding
				// errors are printed and ignored.
				if (new File(listfile.get(0)).exists()) {
					Tool tool = new Tool(activity);

					try {
						imageView_fragment_nickname_new_head
								.setImageBitmap(tool.decodeFile(new File(
										listfile.get(0))));
						// The background changes only after the bitmap has been set.
						linearLayout_fragment_nickname_new_head
								.setBackgroundResource(R.drawable.personalpower_head);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_fragment_nickname_new_head: {
			Intent intent = new Intent(activity, ImgFileListActivity.class);
			// Asks for a single image, offers the camera, and has it cropped to 400 by 400.
			intent.putExtra("choiseMore", false);
			intent.putExtra("hasCamera", true);
			intent.putExtra("cropPicture", true);
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 400);
			startActivityForResult(intent, RETRUE_IMAGE_LIST);
		}
			break;
		// Saves the nickname before switching pages, then calls keyboardForces.
		case R.id.button_fragment_nickname_new_next:
			((BaseActivity) activity)
			.setUserName(editText_fragment_nickname_new_nickname
					.getText().toString());
			
			((PerfectInformationActivity) activity).seleterPager(1);
			
			((BaseActivity) activity).keyboardForces();
			break;

		}
	}
}
