// Stand-in for the push service (JPush): keeps the settings and the alias on this device. A push
// open reaches the app as the broadcast ACTION_NOTIFICATION_OPENED with EXTRA_EXTRA and EXTRA_ALERT.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	/** The alias last set ("" = none). */
	public static String alias = "";
	static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();
	private static boolean debug;
	private static Context context;

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void init(Context c) {
		context = c.getApplicationContext();
		if (debug)
			Log.d("JPush", "init " + context.getPackageName());
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	public static void setAlias(Context c, final String newAlias, final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				alias = newAlias;
				if (debug)
					Log.d("JPush", "alias=" + newAlias);
				callback.gotResult(0, newAlias, null);
			}
		});
	}
}
