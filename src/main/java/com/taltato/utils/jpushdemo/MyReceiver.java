/*
 * Handles only the JPush notification-opened broadcast: it stores the alert text and the id from
 * the JSON extras in static fields, then starts WelcomeActivity in a new task with the raw extras
 * string attached.
 */
package com.taltato.utils.jpushdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.taltato.activity.WelcomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接收：用户点开通知时记下快递id和通知内容，并启动应用
 */
public class MyReceiver extends BroadcastReceiver {
	public static String id = "";
	public static String msg = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || !JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
		msg = alert == null ? "" : alert;
		try {
			// Null extras parse as an empty object, so id becomes an empty string; extras that
			// fail to parse leave id at its previous value.
			id = new JSONObject(extra == null ? "{}" : extra).optString("id");
		} catch (JSONException e) {
			Log.e("MyReceiver", "extra: " + extra);
		}
		Intent i = new Intent(context, WelcomeActivity.class);
		i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		// Required because the receiver's context is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
