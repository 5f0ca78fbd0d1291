/*
 * Static helpers that save and read string values by key, with the constants naming the keys
 * callers use.
 */
package com.taltato.utils;

import android.content.Context;

/**
 * All values live in one private preferences file named by TALTATO_BASE_PRE. Renaming a key constant
 * leaves values saved under the old name unreachable.
 */
public class PreferenceUitl {

    public static final String SAVE_TERMINAL_NETINFO = "terminal_netinfo";
    public static final String SAVE_HTTPSERVER = "http";
    public static final String SAVE_SERVERIP = "serverip";
    public static final String SAVE_LOGINED_USER = "logined_user";
    public static final String SAVE_LOGIN_USER_DEFAULT = "save_login_user_default";
    public static final String SAVE_LOGINED_USER_LAST = "last_logined_user";
    public static final String SAVE_LOGINED_TYPE = "logined_type";
    public static final String SAVE_LOGINED_ISTEST = "user_or_test";
    public static final String SAVE_LOGINED_LKEY = "save_logined_lkey";
    public static final String SAVE_COMMUNITY_PAYACCOUNT = "community_payaccount";
    public static final String SAVE_COMMUNITY_CARD = "community_card";
    public static final String SAVE_VERCODE = "verCode";
    public static final String SAVE_VERNAME= "verName";
    public static final String SAVE_UPDATEAPP ="newApp";
    public static final String SAVE_ISFIRST ="isFirst";
    public static final String TALTATO_BASE_PRE = "taltato_base_pre";

    /**
     * commit writes synchronously and returns a success flag that is discarded here, so the call
     * blocks the caller until the write finishes.
     */
    public static void saveSharedPreference(Context context, String savedKey, String value) {
        context.getSharedPreferences(TALTATO_BASE_PRE,
                Context.MODE_PRIVATE).edit().putString(savedKey, value).commit();
    }

    /**
     * A missing key yields an empty string, so callers cannot tell an unset key from one saved as
     * empty.
     */
    public static String getSharedPreference(Context context, String getKey) {
        return context.getSharedPreferences(TALTATO_BASE_PRE,
                Context.MODE_PRIVATE).getString(getKey, "");
    }
}
