/*
 * Launches the app's launcher activity under Robolectric, with its hosts pointed at the stub
 * server by AppTestBase, then prints every visible text view in its window. The launcher is found
 * by querying the package manager for the main launcher intent and is loaded by class name, so
 * this follows whatever the manifest declares.
 */
package com.privatra.example.gonjay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start (not part of the test run): the launcher activity against the stub server, its texts printed. */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match and throws if the package declares no launcher activity.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		System.out.println("Started " + launcher.activityInfo.name + " against " + BASE);
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Walks the tree depth first. Only each view's own visibility is checked, so a visible
		// text view inside a hidden group still prints, with its hint in brackets when it has one.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			System.out.println("  " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
