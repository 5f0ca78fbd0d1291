/*
 * Reads and writes string values in one private preferences file shared by the door screens and
 * HttpRequest, such as the identity number and login token.
 */
package com.calribex.bluetoothcontrol.network;

import android.content.Context;

public class PrefsUtils {
    private static final String NAME = "bluetoothcontrol";

    public static String getValue(Context context, String key, String defValue) {
        String value = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
        // A null default comes back as an empty string, so callers can call equals on the result
        // without a null check.
        return value == null ? "" : value;
    }

    public static void saveValue(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
