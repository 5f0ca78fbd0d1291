/*
 * Full-screen dialog wrapping a KCalendar for picking one end of a start/end date range. The
 * caller passes both current ends, and which end is being picked, to showCalendar, which stores
 * them in startDate, endDate and isFirstDate before calling show(). When the tapped cell belongs
 * to the previous or next month, the calendar pages to that month. Otherwise the day is checked
 * against today and against the other end. A valid pick updates the matching field, redraws both
 * highlights, reports through OnDateSelected and dismisses the dialog; an invalid one clears the
 * highlights and shows a toast.
 */
package com.taltato.view;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kalaiservice.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarDialog extends Dialog {

	private Activity mContext;
	private String date;
	private boolean isFirstDate = true;
	private String startDate;
	private String endDate;
	private OnDateSelected listener;

	/**
	 * The whole view is built here, once per instance; later showCalendar calls only change the
	 * range state and reopen the dialog.
	 */
	public CalendarDialog(Activity context, OnDateSelected listener) {
		super(context, R.style.myDialog);
		mContext = context;
		this.listener = listener;
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		View view = View.inflate(mContext, R.layout.popupwindow_calendar, null);
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_1));
		
		Window win = getWindow();
		win.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = win.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = mContext.getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Sizing the window to the display's pixel width and height makes the dialog cover the
		// screen.
		lp.width=dm.widthPixels;
		lp.height=dm.heightPixels;
		win.setAttributes(lp);

		setCancelable(true);
		setContentView(view);
		final TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
		final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
		Button popupwindow_calendar_bt_enter = (Button) view.findViewById(R.id.popupwindow_calendar_bt_enter);

		//初始化日历控件状态和年/月状态
		popupwindow_calendar_month.setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月");
		if(date != null){
			int years = Integer.parseInt(date.substring(0,date.indexOf("-")));
			int month = Integer.parseInt(date.substring(date.indexOf("-")+1,date.lastIndexOf("-")));
			popupwindow_calendar_month.setText(years+"年"+month+"月");
			calendar.showCalendar(years,month);
			calendar.setCalendarDayBgColor(date,R.drawable.calendar_date_focused);
			
		}

		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() { 
			public void onCalendarClick(int row, int col,String dateFormat) {
				// The month is the text between the first and last hyphen of yyyy-MM-dd, so a
				// leading zero parses away.
				int month = Integer.parseInt(dateFormat.substring(
						dateFormat.indexOf("-")+1, dateFormat.lastIndexOf("-")));

				// A tapped cell from an adjacent month pages the calendar instead of selecting a
				// day. With month 5 shown, a cell in month 4 gives 5-4=1 and goes back. With month
				// 1 shown, a cell in month 12 gives 1-12=-11 and also goes back, across the year.
				if(calendar.getCalendarMonth()-month==1//跨年跳转
						||calendar.getCalendarMonth()-month==-11){
					calendar.lastMonth();

				}else if(month-calendar.getCalendarMonth()==1 //跨年跳转
						||month-calendar.getCalendarMonth()==-11){
					// Mirror case: with month 12 shown, a cell in month 1 gives 1-12=-11, so the
					// calendar pages forward.
					calendar.nextMonth();

				}else{
					try{
						Date nowdate = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date picked = sdf.parse(dateFormat);
						// picked is midnight of its day while nowdate carries the current time, so
						// today itself counts as before now and is accepted; only future days
						// reach the toast.
						boolean beforeNow = picked.before(nowdate); //当前点击日期是否在 当前时间 之前
						if(!beforeNow){
							Toast.makeText(mContext,"请选择今天以前的日期", Toast.LENGTH_SHORT).show();
						}else{
							// startDate and endDate must both hold yyyy-MM-dd strings from showCalendar
							// before any click reaches this point.
							Date start = sdf.parse(startDate);
							Date end = sdf.parse(endDate);
							//如果已选择的是 第一个日期
							if(isFirstDate){
								// before is strict, so picking the same day as the end is
								// rejected; the dialog stays open for another try.
								if(picked.before(end)){//判断选择的第一个日期是否在已选择的第二日期之前
									calendar.removeAllBgColor();
									startDate = dateFormat;
									calendar.setTwoCalendarDayBgColor
									(startDate,R.drawable.calendar_date_focused,endDate,R.drawable.calendar_date_focused);


									date = dateFormat;
									// The listener gets the new yyyy-MM-dd text and the same flag
									// the dialog was opened with, so it knows which end changed.
									listener.onDate(date,isFirstDate);
									dismiss();
								}else{
									calendar.removeAllBgColor();
									Toast.makeText(mContext,"请选择结束日期以前的日期", Toast.LENGTH_SHORT).show();
								}
							}else{//如果已选择的是 第二个日期[即isFirstDate=false]
								// Strict check again: the new end must fall after the start, not
								// on it.
								if(start.before(picked)){//第一个日期也在第二个日期之前
									calendar.removeAllBgColor();
									endDate = dateFormat;

									calendar.setTwoCalendarDayBgColor
									(startDate,R.drawable.calendar_date_focused,endDate,R.drawable.calendar_date_focused);


									date = dateFormat;
									listener.onDate(date,isFirstDate);
									dismiss();
								}else{
									calendar.removeAllBgColor();
									Toast.makeText(mContext,"请选择起始日期以后的日期", Toast.LENGTH_SHORT).show();
								}
							}


						}
					}catch(ParseException e){
						// Reached when one of the parsed strings is not yyyy-MM-dd text; the
						// range, the highlights and the dialog stay as they were.
						Log.e("catch", "error");
						e.printStackTrace();
					}
				}
			}

		});

		//监听月份变化
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			public void onCalendarDateChanged(int year, int month) {
				popupwindow_calendar_month.setText(year + "年" + month + "月");
			}
		});

		//上月监听按钮
		RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendar.lastMonth();

			}
		});

		//下月监听按钮
		RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
		popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});

		// Confirm only closes the dialog; no callback fires, so the caller keeps its previous
		// range.
		popupwindow_calendar_bt_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});





	}

	//显示dialog
	public void showCalendar(String inputDate1,String inputDate2,boolean isFirstDate) {
		// The fields are set before show() because the click handler reads them on every tap.
		this.isFirstDate = isFirstDate;
		startDate = inputDate1;
		endDate = inputDate2;


		show();
	}

	//自定义 日期选择回调接口
	public interface OnDateSelected{
		/**
		 * Callback for a successful pick: date is the tapped cell's yyyy-MM-dd string, and
		 * isFirstDate tells whether it replaces the start or the end.
		 */
		public void onDate(String date,boolean isFirstDate);
	}
	

}
