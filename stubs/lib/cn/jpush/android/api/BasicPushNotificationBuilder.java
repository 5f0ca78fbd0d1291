// Stand-in for the push service's (JPush) notification style, written from the app's callers.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;
	public String developerArg0;

	public BasicPushNotificationBuilder(Context context) {
	}
}
