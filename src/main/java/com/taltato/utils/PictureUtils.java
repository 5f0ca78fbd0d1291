/*
 * Reads images at a reduced size and saves bitmaps as JPEG files.
 */
package com.taltato.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * 图片压缩和保存
 */
public class PictureUtils {

	/**
	 * 按采样率读取缩小的图片
	 */
	public static Bitmap getSmallBitmap(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		// A sampleSize of 2 halves the width and height and cuts memory to a quarter. Returns null
		// if the file cannot be decoded.
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 保存为JPEG
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Quality is 80 on a 0 to 100 scale. Any IO error is printed and not rethrown.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
