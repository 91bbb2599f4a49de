/*
 * Stand-in for Baidu's analytics service (not served by any registry): the app only reports
 * screens being shown and left, which this plain stand-in accepts and drops.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}
}
