/*
 * launch resolves and starts the first launcher activity, then prints its content view tree
 * through the recursive print. It fills a fresh RoboMenu by calling the activity's
 * onCreateOptionsMenu directly and prints every item title. Last, it drains and prints every
 * activity the launched one started.
 */
package com.quavonex.netmemocommon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * The start: plays the device's part (SD card mounted, free space), resolves the launcher activity
 * from the manifest, runs it on Robolectric and prints what its screen and options menu show.
 * Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Device.mountSdCard();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is taken; an empty result throws IndexOutOfBoundsException and fails the
		// run.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, so its content view exists
		// before printing.
		Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		System.out.println("== options menu ==");
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			System.out.println("  " + item.getTitle());
		}
		// Each call removes the intent it returns, so the loop ends once the recorded starts run
		// out and it gives null.
		Intent next = shadowOf(activity).getNextStartedActivity();
		while (next != null) {
			System.out.println("== started: " + next.getComponent() + " ==");
			next = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE, whether gone or invisible, is skipped together with all its
		// children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			// Ids are printed as their resource entry names; views with no id get no name.
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
