/*
 * Launches the app under Robolectric and prints the first real screen instead of asserting
 * anything. It gets the backend from TestSupport, runs LoadingActivity until it finishes, builds
 * whatever activity it started with that same intent, and writes the screen's class name, title
 * and visible texts to standard output.
 */
package com.action.hzzq;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.action.hzzq.sporter.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program: the backend replacement, then LoadingActivity as the launcher intent would
 * (under Robolectric, the host), and prints the screen it hands over to.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.server();
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		TestSupport.waitFor(() -> loading.isFinishing());
		android.content.Intent next = Shadows.shadowOf(loading).getNextStartedActivity();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		// The half-second sleep plus a main-looper idle let background work and posted messages
		// finish before the screen is read.
		Thread.sleep(500);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Activity screen = controller.get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		// Uses the action bar title when an action bar is showing, and the window title otherwise.
		System.out.println("Title: " + (screen.getActionBar() != null && screen.getActionBar().isShowing() ? screen.getActionBar().getTitle() : screen.getTitle()));
		printTexts(screen.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first; a view that is not VISIBLE stops the walk for its whole
	 * subtree, so hidden children are skipped too.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
