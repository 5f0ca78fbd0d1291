// Stand-in for the push service's (JPush) alias callback, written from the app's callers.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
