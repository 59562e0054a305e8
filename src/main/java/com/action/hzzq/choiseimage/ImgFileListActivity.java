/*
 * Lists local image folders for picking, with an optional camera entry first. Picking a folder
 * opens ImgsActivity for that folder and passes on the selection settings. Picking the camera
 * takes a photo into a file and may send it to a crop step. In every success path the chosen paths
 * are returned under "files" with result code 109, and the activity finishes. Settings come from
 * intent extras, and only the crop file's path is kept across recreation.
 */
package com.action.hzzq.choiseimage;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.util.ChooseImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImgFileListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ImageButton imgfilelist_back;
	private Util util;
	private List<FileTraversal> locallist;
	private ListView listView;
	private ImgFileListAdapter listAdapter;

	private Activity activity;
	
	/**
	 * These field values are defaults; onCreate replaces each one with the matching intent extra
	 * when present.
	 */
	private boolean choiseMore=true;//是否多选本地打开
	private boolean hasCamera=true;//是否开启照相功能
	private int outputX = 400;//裁剪图片宽
	private int outputY = 400;//裁剪图片高
	private boolean cropPicture = true; //是否调用系统裁剪功能
	private int maxLength=1; //最大选择数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgfilelist);
		activity=this;
		// Restores the crop target saved in onSaveInstanceState, so a crop result can still find
		// its file if the activity was recreated while the crop app ran.
		if(savedInstanceState!=null && savedInstanceState.getString("takePhotoFile_crop")!=null){
			takePhotoFile_crop = new File(savedInstanceState.getString("takePhotoFile_crop"));
		}
		Intent intent = getIntent();
		if(intent!=null){
			choiseMore=intent.getBooleanExtra("choiseMore", true);
			hasCamera=intent.getBooleanExtra("hasCamera", true);
			cropPicture=intent.getBooleanExtra("cropPicture", true);
			maxLength=intent.getIntExtra("maxLength", maxLength);
			outputX=intent.getIntExtra("outputX", outputX);
			outputY=intent.getIntExtra("outputY", outputY);
		}
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		listView = (ListView) findViewById(R.id.listView1);

		util = new Util(this);
		// When this returns null, listdata stays empty and the list shows no rows, not even the
		// camera row.
		locallist = util.LocalImgFileList();

		List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
		if(locallist!=null){
			Bitmap[] bitmaps = new Bitmap[locallist.size()];
			HashMap<String, String> map ;
			// The camera row takes position 0, so folder i appears at adapter position i + 1;
			// onItemClick subtracts one to find it.
			if(hasCamera){
				map=new HashMap<String, String>();
				map.put("filecount", "");
				map.put("imgpath", "");
				map.put("filename", "相机拍摄");
				listdata.add(map);
			}
			for (int i = 0; i < locallist.size(); i++) {
				map = new HashMap<String, String>();
				// The label is the file count plus a suffix, for example 12 files give "12张".
				map.put("filecount", locallist.get(i).filecontent.size()
						+ "张");
				// The folder's first file is used as its cover image, so filecontent must not be
				// empty or get(0) throws.
				map.put("imgpath",
						locallist.get(i).filecontent.get(0) == null ? null
								: locallist.get(i).filecontent.get(0));
				map.put("filename", locallist.get(i).filename);
				listdata.add(map);
			}
		}
		
		listAdapter = new ImgFileListAdapter(this, listdata,
				hasCamera);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			keyboardForces();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With the camera row present, position 0 starts the camera and position p maps to
		// locallist entry p - 1; without it, positions map directly.
		if(hasCamera){
			if (position == 0) {
				takePhoto();//创建一个打开照相机的意图
			} else {
				Intent intent = new Intent(this, ImgsActivity.class);
				Bundle bundle = new Bundle();
				// The whole FileTraversal is passed as a Parcelable, so ImgsActivity receives the
				// folder's full file list.
				bundle.putParcelable("data", locallist.get(position-1));
				intent.putExtras(bundle);
				intent.putExtra("choiseMore", choiseMore);
				intent.putExtra("maxLength", maxLength);
				intent.putExtra("outputX", outputX);
				intent.putExtra("outputY", outputY);
				intent.putExtra("cropPicture", cropPicture);
				// Request code 0 is not checked on return; the selection is recognised by
				// ImgsActivity setting result code 109.
				startActivityForResult(intent, 0);
			}
		}else{
			Intent intent = new Intent(this, ImgsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", locallist.get(position));
			intent.putExtras(bundle);
			intent.putExtra("maxLength", maxLength);
			intent.putExtra("choiseMore", choiseMore);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("cropPicture", cropPicture);
			startActivityForResult(intent, 0);
		}
	}
	

	private File takePhotoFile; // 拍照输出的文件
	private File takePhotoFile_crop; // 裁剪输出的文件
	/**
	 * 108 is the request code for the camera. 109 is the result code expected from ImgsActivity
	 * and is also the code this activity returns to its caller.
	 */
	private static final int RETRUE_TAKEPHOTO_LIST = 108;
	private static final int RETRUE_IMAGE_LIST = 109;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (takePhotoFile_crop != null) {
			outState.putString("takePhotoFile_crop", takePhotoFile_crop.getPath());
		}
	}

	/**
	 * Writes to SportMan/take on external storage when it is mounted, otherwise under the app's
	 * files directory. The camera saves into takePhotoFile through EXTRA_OUTPUT, so the returned
	 * intent's data is not used.
	 */
	public void takePhoto() {
		//判断sd卡是否存在
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			String filepath=Environment.getExternalStorageDirectory().getAbsolutePath() + "/SportMan/take";
			File dir = new File(filepath);
			if(!dir.exists()) dir.mkdirs();
			takePhotoFile = new File(filepath, ChooseImageUtils.getPhotoFileName());
		}else{
			String filepath=getApplicationContext().getFilesDir().getPath() + "/SportMan/take";
			File dir = new File(filepath);
			if(!dir.exists()) dir.mkdirs();
			takePhotoFile = new File(filepath, ChooseImageUtils.getPhotoFileName());
		}
		Intent theIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		theIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
		startActivityForResult(theIntent, RETRUE_TAKEPHOTO_LIST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branch tests the result code rather than the request code. Any child that returns
		// 109 with data has its "files" list copied into a new bundle and passed up unchanged.
		if (resultCode == RETRUE_IMAGE_LIST) {
			if (data != null) {
				// 处理获取的图片文件地址
				Bundle bundle = data.getExtras();
				Intent intent = new Intent();
				Bundle data2 = new Bundle();
				data2.putStringArrayList("files",bundle.getStringArrayList("files"));
				intent.putExtras(data2);
				setResult(RETRUE_IMAGE_LIST, intent);
				finish();
			}
		} else if (requestCode == RETRUE_TAKEPHOTO_LIST) { // 当为拍照时，补一张图片在集合中
			if (takePhotoFile != null) {
				Uri mImageUri = Uri.fromFile(takePhotoFile);
				if (mImageUri != null && takePhotoFile.length()!=0) {
					// In multi-select mode the photo is returned at once, even when cropPicture is
					// true.
					if(choiseMore){
						//选择多张图片
						ArrayList<String> imgs = new ArrayList<String>();
						imgs.add(takePhotoFile.getPath());
						Intent intent = new Intent();
						Bundle data1 = new Bundle();
						data1.putStringArrayList("files",
								imgs);
						intent.putExtras(data1);
						setResult(RETRUE_IMAGE_LIST, intent);
						finish();
					}else{
						//是否需要裁剪
						if(cropPicture){
							if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
								String filepath=Environment.getExternalStorageDirectory().getAbsolutePath() + "/SportMan/take";
								File dir = new File(filepath);
								if(!dir.exists()) dir.mkdirs();
								takePhotoFile_crop = new File(filepath, ChooseImageUtils.getPhotoFileName());
							}else{
								String filepath=getApplicationContext().getFilesDir().getPath() + "/SportMan/take";
								File dir = new File(filepath);
								if(!dir.exists()) dir.mkdirs();
								takePhotoFile_crop = new File(filepath, ChooseImageUtils.getPhotoFileName());
							}
							ChooseImageUtils.getInstance().cropPicture(activity, Uri.fromFile(takePhotoFile),Uri.fromFile(takePhotoFile_crop),400,400);
						}else{
							ArrayList<String> imgs = new ArrayList<String>();
							imgs.add(takePhotoFile.getPath());
							Intent intent = new Intent();
							Bundle data1 = new Bundle();
							data1.putStringArrayList("files",
									imgs);
							intent.putExtras(data1);
							setResult(RETRUE_IMAGE_LIST, intent);
							finish();
						}
					}
				}
			}else{
				// Ends the picker when there is no photo file to process.
				finish();
			}
		} else if (requestCode == ChooseImageUtils.CROP_PICTURE) {
			// The cropped file's path is returned only when the crop step wrote data to it; an
			// empty file leaves the activity open.
			Uri mImageUri = Uri.fromFile(takePhotoFile_crop);
			if (mImageUri != null && takePhotoFile_crop.length()!=0) { //裁剪回调
				String filepath_crop = takePhotoFile_crop.getPath();
				ArrayList<String> imgs = new ArrayList<String>();
				imgs.add(filepath_crop);
				Intent intent = new Intent();
				Bundle data1 = new Bundle();
				data1.putStringArrayList("files", imgs);
				intent.putExtras(data1);
				setResult(RETRUE_IMAGE_LIST, intent);
				finish();
			}
		}
	}
}
