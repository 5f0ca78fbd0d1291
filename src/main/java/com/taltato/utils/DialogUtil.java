/*
 * Holds the screen width in pixels; it is set by CommonUtil.getScreenSize and is zero until then.
 */
package com.taltato.utils;

/**
 * 对话框尺寸
 */
public class DialogUtil {
	public static int SCREEN_WIDTH;
}
