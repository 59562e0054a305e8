/*
 * Tests how LoadingActivity chooses the next screen. On a first start it stores the city list and
 * hands over to SplashActivity, whose button leads to MainActivity, and a second start then goes
 * straight to MainActivity. Once the "sp_firstsetup" preference is set, it forwards the "open"
 * extra to MainActivity. Without a network it still moves on after a fixed delay of about two
 * seconds. The start helper launches LoadingActivity, waits for it to finish and returns the
 * intent it started.
 */
package com.action.hzzq;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.action.hzzq.sporter.LoadingActivity;
import com.action.hzzq.sporter.MainActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.SplashActivity;
import com.action.hzzq.util.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Gets the backend first so the loading screen's requests have a server to answer them, then
	 * returns the intent of the screen LoadingActivity handed over to.
	 */
	private Intent start(Intent intent) throws Exception {
		TestSupport.server();
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> loading.isFinishing());
		return shadowOf(loading).getNextStartedActivity();
	}

	@Test
	public void firstStartStoresCitiesAndShowsTheGuide() throws Exception {
		// A fresh application has no first-setup mark, so the guide is expected.
		Intent next = start(new Intent());
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Every city of the answer is stored, the first one too.
		Cursor cities = db.query("city_list", new String[] { "cityname" }, null, null, null, null, "id");
		// More than five rows, ordered by id, and the first row must be the leading entry of the
		// answer, so a loop that skipped index 0 would fail.
		assertTrue(cities.getCount() > 5);
		cities.moveToFirst();
		assertEquals("全国", cities.getString(0));

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		((android.support.v4.view.ViewPager) splash.findViewById(R.id.viewpager)).setCurrentItem(3);
		splash.findViewById(R.id.iv_start).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// A second start in the same application must now skip the guide, so the first run must
		// leave a persisted mark.
		assertEquals(MainActivity.class.getName(), start(new Intent()).getComponent().getClassName());
	}

	@Test
	public void laterStartPassesTheOpenExtraOn() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("sp_file", Context.MODE_PRIVATE).edit()
				.putString("sp_firstsetup", "alreadySetUp1").commit();
		Intent next = start(new Intent().putExtra("open", 3));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The default 0 makes a dropped extra fail rather than match by accident.
		assertEquals(3, next.getIntExtra("open", 0));
	}

	@Test
	public void withoutNetworkMovesOnAfterTwoSeconds() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so the loading screen cannot reach the server and must rely on its
		// timer.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// After 1900 ms it is still open; after 2100 ms in total it has finished, so the delay
		// lies between 1.9 and 2.1 seconds.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertFalse(loading.isFinishing());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(loading.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}
}
