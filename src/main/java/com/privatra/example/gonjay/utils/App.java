/*
 * Keeps the application context in a static field from startup, so code without a context can
 * reach it and read the package's version name.
 */
package com.privatra.example.gonjay.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用入口：保存全局 Context，并读取清单中的版本号。
 */
public class App extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getGlobalContext() {
		return context;
	}

	public static String getAppVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package yields an empty version name instead of an exception.
			return "";
		}
	}
}
