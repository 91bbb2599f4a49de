/*
 * Stand-in for JPush's alias callback (the push service is not served by any registry).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
