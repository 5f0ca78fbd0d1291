// Stand-in for EasyPermissions' settings dialog: explains the denial and opens the app's settings screen.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
	private final Activity activity;
	private final String rationale;
	private final String title;

	private AppSettingsDialog(Activity activity, String rationale, String title) {
		this.activity = activity;
		this.rationale = rationale;
		this.title = title;
	}

	public void show() {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(rationale)
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses startActivity, so no result returns to the caller, unlike the
						// library, which starts settings for a result under
						// DEFAULT_SETTINGS_REQ_CODE.
						activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null)));
					}
				}).setNegativeButton("取消", null).show();
	}

	public static class Builder {
		private final Activity activity;
		private final String rationale;
		private String title;

		public Builder(Activity activity, String rationale) {
			this.activity = activity;
			this.rationale = rationale;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public AppSettingsDialog build() {
			return new AppSettingsDialog(activity, rationale, title);
		}
	}
}
