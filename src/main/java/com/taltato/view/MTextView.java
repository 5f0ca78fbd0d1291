/*
 * A single-line TextView whose overflowing text scrolls as a marquee without end.
 */
package com.taltato.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动公告：单行，文字过长时跑马灯循环滚动。
 */
public class MTextView extends TextView {

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee forever.
		setMarqueeRepeatLimit(-1);
		// 选中状态下跑马灯无需焦点即可滚动
		setSelected(true);
	}
}
