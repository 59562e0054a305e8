/*
 * Shows one folder's images in a grid and hands the chosen paths back to the caller. onCreate
 * reads the folder and the options from the launching intent. In multi-select mode each tap
 * toggles a path in filelist, up to maxLength, then redraws the grid check boxes, the bottom
 * thumbnail strip and the counter, and the done button sends the list. In single-select mode a tap
 * either starts a crop, whose output comes back through onActivityResult, or sends that one path
 * at once. Thumbnails load in the background through Util and are applied only if the view still
 * carries the same path tag.
 */
package com.action.hzzq.choiseimage;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.util.ChooseImageUtils;
import com.action.hzzq.util.ErrorTipToast;

import java.io.File;
import java.util.ArrayList;

/**
 * 一个文件夹里的图片：单选时点一张即选定（需要时先裁剪），多选时勾选至多 maxLength 张后点完成。
 * 选中的路径以 "files" 和结果码 109 交回 ImgFileListActivity。
 */
public class ImgsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Result code given to setResult in sendfiles; the caller has to match this value to pick up
	 * the "files" list.
	 */
	private static final int RETRUE_IMAGE_LIST = 109;

	/**
	 * Folder being shown, read from the "data" extra; filecontent holds the image paths in grid
	 * order, and filename becomes the action bar title.
	 */
	private FileTraversal fileTraversal;
	/**
	 * These defaults matter only until onCreate, which replaces each one with the intent extra of
	 * the same name or keeps the default when that extra is absent.
	 */
	private boolean choiseMore = true;
	private int maxLength = 1;
	private int outputX = 400;
	private int outputY = 400;
	private boolean cropPicture = true;

	private GridView gridView;
	private LinearLayout selectedImageLayout;
	private Button button;
	private ImgsAdapter adapter;
	private Util util;
	/** 已选图片的路径，按选择顺序。 */
	private ArrayList<String> filelist = new ArrayList<String>();
	/**
	 * Output file of the crop just started; onActivityResult reads it back, so it must be set
	 * before the crop screen launches.
	 */
	private File cropFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photogrally);
		Intent intent = getIntent();
		// getExtras() is used directly, so the launching intent must carry a FileTraversal under
		// "data"; the title and the adapter both read it.
		fileTraversal = intent.getExtras().getParcelable("data");
		choiseMore = intent.getBooleanExtra("choiseMore", true);
		maxLength = intent.getIntExtra("maxLength", maxLength);
		outputX = intent.getIntExtra("outputX", outputX);
		outputY = intent.getIntExtra("outputY", outputY);
		cropPicture = intent.getBooleanExtra("cropPicture", true);

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(fileTraversal.filename);

		util = new Util(this);
		gridView = (GridView) findViewById(R.id.gridView1);
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		button = (Button) findViewById(R.id.button3);
		// 单选时点图即返回，不用完成按钮
		findViewById(R.id.relativeLayout2).setVisibility(choiseMore ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendfiles();
			}
		});
		adapter = new ImgsAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// Sets the first label, so the counter shows 0 out of maxLength before any tap.
		updateButton();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions map directly to filecontent indexes, because the adapter's getItemId is
		// the position.
		String path = fileTraversal.filecontent.get(position);
		if (!choiseMore) {
			choiseOne(path);
			return;
		}
		// A second tap on a selected image removes it. The size check applies only to new picks:
		// with maxLength 3 and three picked, a fourth tap shows a toast and changes nothing.
		if (filelist.contains(path)) {
			filelist.remove(path);
		} else if (filelist.size() >= maxLength) {
			new ErrorTipToast(this, "最多选择" + maxLength + "张图片").show();
			return;
		} else {
			filelist.add(path);
		}
		// Redraws the grid check boxes, then the thumbnail strip and the counter, all from
		// filelist.
		adapter.notifyDataSetChanged();
		showSelected();
		updateButton();
	}

	/** 单选：需要裁剪且手机能裁剪时先裁剪，否则直接交回这张图。 */
	private void choiseOne(String path) {
		if (cropPicture) {
			// Crops go under SportMan/take on external storage when it is mounted, otherwise under
			// the app's private files folder; mkdirs creates the path when needed.
			File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					? new File(Environment.getExternalStorageDirectory(), "SportMan/take")
					: new File(getFilesDir(), "SportMan/take");
			dir.mkdirs();
			cropFile = new File(dir, ChooseImageUtils.getPhotoFileName());
			// True means the crop screen was started and the result arrives in onActivityResult;
			// false falls through, and the uncropped path is sent instead.
			if (ChooseImageUtils.getInstance().cropPicture(this, Uri.fromFile(new File(path)),
					Uri.fromFile(cropFile), outputX, outputY)) {
				return;
			}
		}
		// Single-select returns exactly one path, so any earlier selection is dropped.
		filelist.clear();
		filelist.add(path);
		sendfiles();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The crop counts as done only when cropFile exists with a nonzero length; otherwise
		// nothing happens and the grid stays open.
		if (requestCode == ChooseImageUtils.CROP_PICTURE && cropFile != null && cropFile.length() != 0) {
			filelist.clear();
			filelist.add(cropFile.getPath());
			sendfiles();
		}
	}

	/** 把已选图片交回；一张没选时不返回。 */
	private void sendfiles() {
		if (filelist.isEmpty()) {
			new ErrorTipToast(this, "请选择图片").show();
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// A new list is put in the bundle, so later changes to filelist do not touch the result.
		bundle.putStringArrayList("files", new ArrayList<String>(filelist));
		intent.putExtras(bundle);
		setResult(RETRUE_IMAGE_LIST, intent);
		finish();
	}

	private void updateButton() {
		// For example, with two picked and maxLength 9 the label ends in "(2/9)".
		button.setText("完成(" + filelist.size() + "/" + maxLength + ")");
	}

	/** 底部显示已选的缩略图。 */
	private void showSelected() {
		// The strip is rebuilt from scratch on each change, so its order follows filelist, which
		// is the pick order.
		selectedImageLayout.removeAllViews();
		for (String path : filelist) {
			ImageView imageView = new ImageView(this);
			// Converts 60 dp to pixels: at density 2.0 each thumbnail is 120 by 120 pixels.
			int size = (int) (60 * getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			selectedImageLayout.addView(imageView);
			loadInto(imageView, path);
		}
	}

	private void loadInto(ImageView imageView, final String path) {
		// The tag is set before the background load so the callback can tell whether the view
		// still wants this path.
		imageView.setTag(path);
		util.imgExcute(imageView, new ImgCallBack() {
			@Override
			public void resultImgCall(ImageView view, Bitmap bitmap) {
				// Grid views are recycled while a load is pending, so a bitmap for an old path is
				// dropped instead of overwriting the newer image.
				if (path.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		}, path);
	}

	/**
	 * Reads straight from fileTraversal.filecontent and filelist and keeps no state of its own.
	 */
	private class ImgsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fileTraversal.filecontent.size();
		}

		@Override
		public Object getItem(int position) {
			return fileTraversal.filecontent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; a row is inflated only when none is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(ImgsActivity.this).inflate(R.layout.imgsitem, parent, false);
			}
			String path = fileTraversal.filecontent.get(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			// Check boxes appear only in multi-select mode. Their state is recomputed from
			// filelist on every bind, because the row may have shown another path before.
			checkBox.setVisibility(choiseMore ? View.VISIBLE : View.GONE);
			checkBox.setChecked(filelist.contains(path));
			// A view already tagged with this path keeps its image and is not reloaded; otherwise
			// the old bitmap is cleared so it does not show while the new one loads.
			if (!path.equals(imageView.getTag())) {
				imageView.setImageDrawable(null);
				loadInto(imageView, path);
			}
			return convertView;
		}
	}
}
