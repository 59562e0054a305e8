/*
 * Checks under Robolectric that MainActivity opens with its navigation drawer showing a header row
 * and four sections. It then checks that picking the last section shows the about page and sets
 * the action bar title.
 */
package com.action.hzzq;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.MainActivity;
import com.action.hzzq.sporter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Test
	public void drawerListsSectionsAndShowsTheChosenOne() throws Exception {
		TestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs posted work so the drawer's opening state has settled.
		ShadowLooper.idleMainLooper();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		assertTrue(drawer.isDrawerOpen(Gravity.START));

		ListView menu = (ListView) main.findViewById(R.id.listView_navigationDrawerFragment_menu);
		// Measure and layout create the row views, so getChildAt(4) has a view to click.
		menu.measure(0, 0);
		menu.layout(0, 0, 480, 2000);
		// a header row, then the four sections
		assertEquals(5, menu.getCount());
		assertEquals(main.getString(R.string.MainActivity_fragment_title04), menu.getItemAtPosition(4));

		menu.performItemClick(menu.getChildAt(4), 4, 4);
		// Advances the looper one second so work posted with a delay also runs.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(main.getString(R.string.MainActivity_fragment_title04), main.getActionBar().getTitle());
		assertTrue(main.findViewById(R.id.textView_main_fragment_abourtus_version) instanceof TextView);
	}
}
