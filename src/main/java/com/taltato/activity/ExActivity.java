/*
 * Subclasses must call super.onCreate before using loadDialog, because the dialog is created
 * there. The activity is reported to UICommon on create and on every resume, and again on destroy.
 * Permission results are forwarded to the shared PermissionUtil instance.
 */
package com.taltato.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.taltato.utils.PermissionUtil;
import com.taltato.utils.UICommon;

/**
 * Base of the app's screens: registers the screen with UICommon, holds the loading dialog and the
 * permission helper, and shows tips from any thread.
 */
public class ExActivity extends Activity {
	public ProgressDialog loadDialog;
	/**
	 * The same shared instance is taken by every screen when it is constructed.
	 */
	public PermissionUtil permissionUtil = PermissionUtil.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UICommon.INSTANCE.setCurrActivity(this);
		loadDialog = new ProgressDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UICommon.INSTANCE.setCurrActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UICommon.INSTANCE.doOnActivityDestroy(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 提示信息
	 */
	public void Tip(final String str) {
		// Posting through runOnUiThread lets worker threads call Tip. The toast uses the
		// application context, and a null message shows as empty text.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), str == null ? "" : str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public boolean isEmpty(CharSequence str) {
		// Both null and zero length count as empty; whitespace does not.
		return null == str || str.length() == 0;
	}

	/**
	 * 设置推送别名
	 */
	public void setAlias(String alias) {
		// Only a zero response code is logged; other results are ignored.
		JPushInterface.setAlias(getApplicationContext(), alias, new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				if (responseCode == 0) {
					Log.e("alias", "set success" + alias);
				}
			}
		});
	}
}
