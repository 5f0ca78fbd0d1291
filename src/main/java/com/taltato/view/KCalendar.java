/*
 * Builds a vertical grid of TextViews once in the constructor, and showCalendar then refills all
 * 42 cells in place: each cell's day number, its colour and its yyyy-MM-dd string in dates, which
 * clicks report. Two maps keyed by those date strings hold background resources. refreshBgColor
 * reapplies them after every month change or map update, so styling follows dates rather than
 * cells. The constructor shows the current month before any listener can be set, so no
 * date-changed callback fires for it.
 */
package com.taltato.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 月历控件：星期标题加 6 行 × 7 天的日期格（周日在前），前后月的日期以灰色补齐。
 * 点击日期格回调 yyyy-MM-dd 格式的日期（前后月的日期报其本身的日期）。
 */
public class KCalendar extends LinearLayout {

	private static final int ROWS = 6;
	private static final int COLS = 7;
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * dates[r][c] is the formatted date shown in dayViews[r][c]; showCalendar rewrites both arrays
	 * together.
	 */
	private TextView[][] dayViews = new TextView[ROWS][COLS];
	private String[][] dates = new String[ROWS][COLS];
	private int calendarYear;
	private int calendarMonth;// 1-12
	/**
	 * Per-date backgrounds that take priority over marksMap in refreshBgColor.
	 */
	private Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();
	private Map<String, Integer> marksMap = new HashMap<String, Integer>();
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 40 dp converted to pixels, for example 80 px at density 2.0; weight 1 gives every cell
		// an equal width.
		int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);
		LinearLayout weekRow = new LinearLayout(context);
		for (int col = 0; col < COLS; col++) {
			TextView tv = createCell(context);
			tv.setText(WEEK[col]);
			weekRow.addView(tv, new LayoutParams(0, cellHeight, 1));
		}
		addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		for (int row = 0; row < ROWS; row++) {
			LinearLayout rowView = new LinearLayout(context);
			for (int col = 0; col < COLS; col++) {
				TextView tv = createCell(context);
				final int r = row;
				final int c = col;
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCalendarClickListener != null) {
							// dates is read at click time, so the reported date is the one showing
							// after any month change.
							onCalendarClickListener.onCalendarClick(r, c, dates[r][c]);
						}
					}
				});
				dayViews[row][col] = tv;
				rowView.addView(tv, new LayoutParams(0, cellHeight, 1));
			}
			addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1 to match showCalendar's 1-12 month.
		showCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
	}

	private TextView createCell(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(15);
		tv.setTextColor(0xff333333);
		return tv;
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	/**
	 * 显示某年某月（month 1-12）
	 */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		Calendar c = Calendar.getInstance();
		// clear() resets every field first, so only the set year, month and day define the start.
		c.clear();
		c.set(year, month - 1, 1);
		// 退到本月 1 号所在周的周日
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				dates[row][col] = sdf.format(c.getTime());
				TextView tv = dayViews[row][col];
				tv.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
				// Days outside the shown month are greyed; month is 1-based while Calendar.MONTH
				// is 0-based.
				tv.setTextColor(c.get(Calendar.MONTH) == month - 1 ? 0xff333333 : 0xffbbbbbb);
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		// Backgrounds must be reapplied after dates changes, since the maps are keyed by date, not
		// by cell.
		refreshBgColor();
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	public void lastMonth() {
		// Wraps the year: January goes to December of the previous year.
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
	}

	public void nextMonth() {
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
	}

	/**
	 * 设置某天（yyyy-MM-dd）的背景，翻月后再翻回仍保留
	 */
	public void setCalendarDayBgColor(String date, int res) {
		dayBgColorMap.put(date, res);
		refreshBgColor();
	}

	public void setTwoCalendarDayBgColor(String date1, int res1, String date2, int res2) {
		dayBgColorMap.put(date1, res1);
		dayBgColorMap.put(date2, res2);
		refreshBgColor();
	}

	public void removeAllBgColor() {
		dayBgColorMap.clear();
		refreshBgColor();
	}

	/**
	 * 标记若干天（yyyy-MM-dd），id 为标记背景的资源，0 表示不显示
	 */
	public void addMarks(List<String> list, int id) {
		for (String date : list) {
			marksMap.put(date, id);
		}
		refreshBgColor();
	}

	private void refreshBgColor() {
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				Integer res = dayBgColorMap.get(dates[row][col]);
				if (res == null) {
					res = marksMap.get(dates[row][col]);
				}
				// A resource of 0 removes the cell's background, which is how addMarks with id 0
				// hides marks.
				dayViews[row][col].setBackgroundResource(res == null ? 0 : res);
			}
		}
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
