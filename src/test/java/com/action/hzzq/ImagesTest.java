/*
 * Covers the image picker screens, uploading an avatar from the edit-profile screen, and the
 * full-size image viewer, each opened with the extras the app's own screens pass. The picker tests
 * write real PNGs into external storage through image. They then walk from the folder list to the
 * image grid, ending with result code 109 and a files list. The upload tests feed that result to
 * UpdateUserDataActivity, then check the uploads row and the image the server returns at the URL.
 * setUp marks external storage as mounted before each test.
 */
package com.action.hzzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.choiseimage.ImgFileListActivity;
import com.action.hzzq.choiseimage.ImgsActivity;
import com.action.hzzq.sporter.LookImageListActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.UpdateUserDataActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import server.BackendServer;

/** Pick images from the phone, upload through the Qiniu SDK to the replacement, view them full size. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

	private Application app;
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A real PNG in the phone's storage. */
	static File image(String dir, String name, int color) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		File file = new File(folder, name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void pickImagesFromAFolder() throws Exception {
		File a = image("DCIM/Camera", "a.png", 0xffff0000);
		File b = image("DCIM/Camera", "b.png", 0xff00ff00);
		image("Pictures/Screenshots", "s.png", 0xff0000ff);
		// An empty Music folder checks that folders holding no images are left out of the list.
		new File(Environment.getExternalStorageDirectory(), "Music").mkdirs();

		// As PostingActivity opens the picker: several images, camera row first.
		Intent pick = new Intent(app, ImgFileListActivity.class).putExtra("choiseMore", true).putExtra("maxLength", 9)
				.putExtra("hasCamera", true);
		ImgFileListActivity folders = Robolectric.buildActivity(ImgFileListActivity.class, pick).setup().get();
		ListView list = (ListView) folders.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount()); // camera, Camera, Screenshots (Music has no images)
		assertEquals("Camera", ((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("filename"));
		// The Camera folder row shows its two images in its count label.
		assertEquals("2张", ((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("filecount"));

		// With hasCamera set, row 0 is the camera, so position 1 opens the Camera folder.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(folders).getNextStartedActivity();
		assertEquals(ImgsActivity.class.getName(), open.getComponent().getClassName());
		ImgsActivity images = Robolectric.buildActivity(ImgsActivity.class, open).setup().get();
		GridView grid = (GridView) images.findViewById(R.id.gridView1);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		// b is tapped before a. The result list keeps tap order, so b's path comes first in the
		// final assert.
		grid.performItemClick(null, 0, 0);
		images.findViewById(R.id.button3).performClick();
		// button3 ends the grid with result code 109.
		assertEquals(109, shadowOf(images).getResultCode());

		// The folder list must pass the grid's result on to its own caller, with the same code and
		// files, and finish.
		shadowOf(folders).receiveResult(open, 109, shadowOf(images).getResultIntent());
		assertTrue(folders.isFinishing());
		assertEquals(109, shadowOf(folders).getResultCode());
		assertEquals(Arrays.asList(b.getAbsolutePath(), a.getAbsolutePath()),
				shadowOf(folders).getResultIntent().getStringArrayListExtra("files"));
	}

	/** As the avatar and logo screens open the picker: a photo taken, then cropped while the system recreated the picker. */
	@Test
	public void photoCroppedAfterThePickerWasRecreated() throws Exception {
		ComponentName cropper = new ComponentName("com.android.camera", "com.android.camera.CropActivity");
		// A crop activity with a CROP filter for image data is registered so the picker's crop
		// intent resolves to an activity.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cropper);
		IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
		crop.addDataType("image/*");
		crop.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cropper, crop);
		ActivityController<ImgFileListActivity> picker = Robolectric.buildActivity(ImgFileListActivity.class, new Intent(app,
				ImgFileListActivity.class).putExtra("choiseMore", false).putExtra("hasCamera", true).putExtra("cropPicture", true)).setup();
		((ListView) picker.get().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		Intent camera = shadowOf(picker.get()).getNextStartedActivity();
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The photo is written where EXTRA_OUTPUT points, as a camera would, before the capture
		// result is delivered.
		image("SportMan/take", photo.getName(), 0xff3366cc);
		shadowOf(picker.get()).receiveResult(camera, Activity.RESULT_OK, null);
		Intent cropping = shadowOf(picker.get()).getNextStartedActivity();
		// The picker is destroyed and rebuilt between starting the crop and receiving its result.
		// The result then goes to the new instance, which must still know the crop output path.
		picker.recreate();
		String cropped = ((Uri) cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		image("SportMan/take", new File(cropped).getName(), 0xff3366cc);
		shadowOf(picker.get()).receiveResult(cropping, Activity.RESULT_OK, null);
		assertEquals(109, shadowOf(picker.get()).getResultCode());
		// Only the cropped file's path is returned, not the original photo.
		assertEquals(Arrays.asList(cropped), shadowOf(picker.get()).getResultIntent().getStringArrayListExtra("files"));
	}

	private Intent chosen(File file) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("files", new ArrayList<String>(Arrays.asList(file.getAbsolutePath())));
		return new Intent().putExtras(bundle);
	}

	/** As the personal center opens the edit screen. */
	private Intent edit(String nickname) {
		// user_logo is empty, so the screen starts with no avatar.
		return new Intent(app, UpdateUserDataActivity.class).putExtra("city", "杭州").putExtra("nickname", nickname)
				.putExtra("sex", "1").putExtra("bron_data", "1990-05-07").putExtra("weight", "60").putExtra("height", "170")
				.putExtra("user_logo", "");
	}

	@Test
	public void avatarIsUploadedAndServedBack() throws Exception {
		JSONObject user = TestSupport.loggedIn(app, "13900001401", "头像");
		File photo = image("DCIM/Camera", "me.png", 0xff336699);
		UpdateUserDataActivity screen = Robolectric.buildActivity(UpdateUserDataActivity.class, edit("头像")).setup().get();
		screen.findViewById(R.id.linearLayout_update_user_take).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImgFileListActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(screen).receiveResult(pick, 109, chosen(photo));

		// getUserHeadUrl stays empty until the upload has finished.
		TestSupport.waitFor(() -> screen.getUserHeadUrl().length() > 0);
		String url = screen.getUserHeadUrl();
		// The URL must point at the local server's user upload path, on the port from the
		// sporter.port system property, or its default when that is unset.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + System.getProperty("sporter.port", "8765") + "/qiniu/user/"));
		JSONObject row;
		synchronized (server.store) {
			row = server.store.first("uploads", "img_url", url);
		}
		assertEquals(user.getString("user_guid"), row.getString("user_guid"));
		// The upload row records the owner and the target "user" that the avatar upload is tagged
		// with.
		assertEquals("user", row.getString("target"));

		// The replacement serves the stored image back at that URL.
		HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, get.getResponseCode());
		InputStream in = get.getInputStream();
		Bitmap served = BitmapFactory.decodeStream(in);
		in.close();
		// A non-null decode shows the bytes served back form a readable image.
		assertNotNull(served);
	}

	@Test
	public void refusedUploadTokenShowsTheError() throws Exception {
		// Logged in as a user the replacement does not know: it refuses the upload token.
		app.getSharedPreferences("sp_file", Context.MODE_PRIVATE).edit().putBoolean("sp_islogin", true)
				.putString("sp_LOGINGUID", "guid-unknown-1402").commit();
		File photo = image("DCIM/Camera", "x.png", 0xff996633);
		UpdateUserDataActivity screen = Robolectric.buildActivity(UpdateUserDataActivity.class, edit("无")).setup().get();
		screen.findViewById(R.id.linearLayout_update_user_take).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 109, chosen(photo));

		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview_error_tip_msg);
		assertEquals("用户不存在，无法上传图片", message.getText().toString());
		// After the refusal, the avatar URL stays empty.
		assertEquals("", screen.getUserHeadUrl());
	}

	@Test
	public void lookImageListOpensAtTheTappedImageAndPages() throws Exception {
		ArrayList<String> imgs = new ArrayList<String>(Arrays.asList("http://127.0.0.1/qiniu/post/1", "http://127.0.0.1/qiniu/post/2",
				"http://127.0.0.1/qiniu/post/3"));
		// As the post adapters open it: the post's images and the tapped one.
		Activity look = Robolectric.buildActivity(LookImageListActivity.class,
				new Intent(app, LookImageListActivity.class).putExtra("Forum_imgs", imgs).putExtra("list_position", 1)).setup().get();
		ViewPager pager = (ViewPager) look.findViewById(R.id.viewpager_lookmagelist_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", look.getActionBar().getTitle().toString());
		// Moving the pager must update the title: index 2 gives 3/3 and index 0 gives 1/3.
		pager.setCurrentItem(2);
		assertEquals("3/3", look.getActionBar().getTitle().toString());
		pager.setCurrentItem(0);
		assertEquals("1/3", look.getActionBar().getTitle().toString());
	}
}
