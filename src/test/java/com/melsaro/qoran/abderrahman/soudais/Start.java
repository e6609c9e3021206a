/*
 * Opens the app the way a launcher would and prints a text picture of the first screen. The
 * launcher activity is set up first, and then the main looper is advanced three seconds so that
 * the splash starts its next activity. That activity is built and cast to Main. Its tab labels are
 * printed with the current tab in brackets, followed by one line per row of the current tab's
 * list.
 */
package com.melsaro.qoran.abderrahman.soudais;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, its host here (see README): launches the manifest's launcher
 * activity, lets the splash hand over to Main and prints what the screen shows. It is not part of
 * the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The launcher activity comes from the package manager's launch intent, so it follows the
		// manifest rather than a class named here.
		Context app = RuntimeEnvironment.getApplication();
		Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		System.out.println("Launcher: " + splash.getClass().getSimpleName());
		// Advancing three seconds runs the splash's delayed work; if nothing was started by then,
		// getNextStartedActivity gives null and launch throws.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		Main main = (Main) launch(shadowOf(splash).getNextStartedActivity());
		System.out.println(main.getString(R.string.app_name));

		TabWidget tabs = main.getTabWidget();
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			String label = ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString();
			// With tabs A, B and C, and B current, this builds " A  [B]  C  ", which the trim
			// turns into "A  [B]  C".
			labels.append(i == main.getTabHost().getCurrentTab() ? "[" + label + "] " : " " + label + "  ");
		}
		System.out.println(labels.toString().trim());

		// The tab's activity is taken from Main's LocalActivityManager, because tab activities run
		// inside Main.
		ListView list = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter builds each row with no recycled view, and texts flattens that row into
			// one line.
			System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
		}
	}

	/**
	 * Builds and sets up whatever activity class the intent names, so the splash and Main take the
	 * same path.
	 */
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	private static String texts(View view) {
		// CheckBox is tested first because it is itself a TextView and would otherwise lose its
		// checked mark.
		if (view instanceof CheckBox) {
			return (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) view).getText();
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		// Anything that is not a TextView must be a ViewGroup here; its children are flattened
		// depth-first and joined with " | ".
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(i == 0 ? "" : " | ").append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}
}
