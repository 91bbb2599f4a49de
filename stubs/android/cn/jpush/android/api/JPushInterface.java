/*
 * Stand-in for the JPush push service (not served by any registry): it keeps the alias the app
 * sets and answers the callback with 0 (success). No push messages are received.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static String alias;

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		callback.gotResult(0, alias, null);
	}
}
