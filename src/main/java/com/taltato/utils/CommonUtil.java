/*
 * Static helpers for storage paths, version lookup, network checks, input rules, order numbers,
 * and camera or bitmap work. getSDRoot and getScreenSize fill static fields (SDCARD_ROOT,
 * CACHE_PATH and DialogUtil.SCREEN_WIDTH). Those fields read null or zero until the methods run,
 * so they must be called before the fields are used.
 */
package com.taltato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.taltato.bean.PayBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公共方法
 */
public class CommonUtil {
	public static String SDCARD_ROOT;
	public static String CACHE_PATH;
	public static PayBean payBean;

	/**
	 * 取得存储根目录和缓存目录
	 */
	public static void getSDRoot(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			SDCARD_ROOT = context.getFilesDir().getAbsolutePath();
		}
		File cache = context.getCacheDir();
		if (!cache.exists()) {
			cache.mkdirs();
		}
		CACHE_PATH = cache.getAbsolutePath();
	}

	public static void getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Only the width is kept, in pixels for the current orientation.
		DialogUtil.SCREEN_WIDTH = dm.widthPixels;
	}

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A value of -1 here, and an empty name below, marks a failed lookup of the app's own
			// package.
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 网络不可用时返回true
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Returns true when no network is connected, including when the service or the active
		// network is absent.
		return info == null || !info.isConnected();
	}

	/**
	 * 不是wifi时返回true
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Returns true unless the active network is Wi-Fi, so having no network also gives true.
		return info == null || info.getType() != ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 密码格式：6-16位字母或数字
	 */
	public static boolean isPwd(String pwd) {
		// A null password fails. For example, "abc123" passes, while "abc12" (5 characters) and
		// "abc_123" fail.
		return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
	}

	/**
	 * 月结账号包含特殊符号时返回true
	 */
	public static boolean isPayAccount(String account) {
		// An empty string matches the pattern and gives false. account must not be null.
		return !account.matches("[A-Za-z0-9]*");
	}

	/**
	 * 金额输入格式：最多两位小数
	 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit to s runs this watcher again, so one correction per pass is enough.
				// ".5" becomes "0.5", "1.234" is cut to "1.23", and "05" loses its leading zero.
				// "0.5" stays as it is because its point is at index 1.
				String str = s.toString();
				int point = str.indexOf(".");
				if (point == 0) {
					s.insert(0, "0");
				} else if (point > 0 && str.length() - point - 1 > 2) {
					s.delete(point + 3, s.length());
				} else if (str.length() > 1 && str.startsWith("0") && point != 1) {
					s.delete(0, 1);
				}
			}
		});
	}

	/**
	 * 社区卡充值单号
	 */
	public static String creatCommunityPayID(String card) {
		// The card number followed by a 17-digit timestamp down to the millisecond. The express
		// order number below is built the same way from id.
		return card + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}

	/**
	 * 快递费用单号
	 */
	public static String creatExpressPayID(String id) {
		return id + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}

	/**
	 * 拍照保存到path
	 */
	public static void getPicFromPhoto(String path, Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		// The camera writes the photo to path, and the caller's onActivityResult receives request
		// code 1000.
		activity.startActivityForResult(intent, 1000);
	}

	public static Bitmap getBitmapFromStreamFromPath(Context context, String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoder rounds the sample size down to a power of two, so 4 gives a quarter of the
		// width and height. Returns null if the file cannot be decoded.
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
