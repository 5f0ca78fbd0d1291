/*
 * Generates image CAPTCHAs. createBitmap picks four random characters, stores them as the current
 * code, and draws them on a 200×80 grey bitmap with three random noise lines. Callers share one
 * lazily created instance through getInstance, so getCode returns the text of the most recent
 * bitmap drawn by any caller. It is an empty string before the first draw.
 */
package com.taltato.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码
 */
public class Code {
	/**
	 * Letters and digits without I, O, 0 and 1, which leaves 32 possible characters.
	 */
	private static final char[] CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".toCharArray();
	private static final int WIDTH = 200, HEIGHT = 80, LENGTH = 4;
	private static Code instance;
	private final Random random = new Random();
	private String code = "";

	public static synchronized Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	/**
	 * 生成新的验证码图片
	 */
	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(0xDD, 0xDD, 0xDD));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(48);
		paint.setFakeBoldText(true);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// Characters are placed 42 px apart starting at x = 20 (20, 62, 104, 146), with
			// baselines between 55 and 69. Colour channels below 150 keep the text darker than the
			// background.
			canvas.drawText(String.valueOf(code.charAt(i)), 20 + i * 42, 55 + random.nextInt(15), paint);
		}
		for (int i = 0; i < 3; i++) {
			paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	/**
	 * 最近一次生成的验证码
	 */
	public String getCode() {
		return code;
	}
}
