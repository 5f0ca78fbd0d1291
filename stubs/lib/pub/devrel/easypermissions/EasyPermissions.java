// Stand-in for EasyPermissions (runtime permission helper) over ContextCompat/ActivityCompat,
// written from PermissionUtil's calls.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

	public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	public static boolean hasPermissions(Context context, String... perms) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		for (String perm : perms)
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
				return false;
		return true;
	}

	/** True when a denied permission will not be asked again (the system shows no rationale any more). */
	public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
		for (String perm : perms)
			if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
					&& !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm))
				return true;
		return false;
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
				granted.add(permissions[i]);
			else
				denied.add(permissions[i]);
		}
		for (Object receiver : receivers) {
			if (receiver instanceof PermissionCallbacks) {
				if (!granted.isEmpty())
					((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
				if (!denied.isEmpty())
					((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
			}
			if (!granted.isEmpty() && denied.isEmpty())
				runAnnotatedMethods(receiver, requestCode);
		}
	}

	private static void runAnnotatedMethods(Object receiver, int requestCode) {
		// Searches only the receiver's own class and logs annotated methods that take parameters,
		// unlike the library, which walks superclasses and throws for those.
		for (Method m : receiver.getClass().getDeclaredMethods()) {
			AfterPermissionGranted ann = m.getAnnotation(AfterPermissionGranted.class);
			if (ann == null || ann.value() != requestCode)
				continue;
			try {
				m.setAccessible(true);
				m.invoke(receiver);
			} catch (Exception e) {
				Log.e("EasyPermissions", "cannot run " + m.getName(), e);
			}
		}
	}
}
