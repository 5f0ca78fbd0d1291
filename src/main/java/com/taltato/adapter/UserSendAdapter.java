/*
 * Lists a user's sent shipments in rows of layout_myexpress_item. A status code chooses the status
 * label, which timestamp is shown with which caption, and the background colour of the status
 * frame. Rows are reused through a ViewHolder kept in the view tag. Tapping a row passes the bound
 * UserSendedExpress to MyExpressActivity.showOrderDetail, but only while flag is true. setFlag
 * switches this for all rows at once.
 */
package com.taltato.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.MyExpressActivity;
import com.taltato.bean.UserSendedExpress;

import java.util.ArrayList;

public class UserSendAdapter extends BaseAdapter {

	private MyExpressActivity mContext;
	ArrayList<UserSendedExpress> userExpresssList;
	private LayoutInflater mInflater;

	/**
	 * clickListener reads this field when the tap happens, not when the row is bound, so setFlag
	 * takes effect on rows already on screen without rebinding.
	 */
	private boolean flag = true;

	/**
	 * Passing false makes row taps do nothing, and passing true turns them back on; the listeners
	 * stay attached either way.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public UserSendAdapter(MyExpressActivity mContext,
			ArrayList<UserSendedExpress> list) {
		this.mContext = mContext;
		userExpresssList = list;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return userExpresssList.size();
	}

	@Override
	public Object getItem(int position) {
		return userExpresssList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Suppresses the lint warning raised by inflating with a null root below.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_myexpress_item, null);// 引入布局
			viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv0 = (TextView) convertView.findViewById(R.id.tv0);
			viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewHolder.ll_tvframe = (LinearLayout) convertView
					.findViewById(R.id.ll_tvframe);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The entry's status must not be null, because each check below calls equals on it.
		UserSendedExpress ue = userExpresssList.get(position);// 得到数据实体类，来完成填充

		if (ue != null) {// 填充数据
			viewHolder.ll.setOnClickListener(new clickListener(mContext, ue));

			// This is the default date. A matching status block may overwrite it, but for a code
			// that no block matches, such as "101", only this line runs, and the caption, status
			// text and frame colour keep their earlier values.
			viewHolder.tv_date.setText(ue.getUserTime());

			// The checks are separate ifs rather than else-if, but the codes are distinct strings,
			// so at most one block runs; "100" shows the user time under the order-time caption.
			if (ue.getStatus().equals("100")) {
				viewHolder.tv0.setText("下单时间:");
				viewHolder.tv_date.setText(ue.getUserTime());
				viewHolder.tv_status.setText("待存件");
				// Every matched block sets the status text to opaque white itself, so a reused row
				// gets that colour again whichever status it now shows.
				viewHolder.tv_status.setTextColor(0xFFFFFFFF);
				viewHolder.ll_tvframe.setBackgroundColor(0xFF0920FF);
			}

			// 102、103 显示为待接单
			if (ue.getStatus().equals("102") || ue.getStatus().equals("103")) {
				// For 102 and 103 the date becomes the send time, shown under the deposit-time
				// caption.
				viewHolder.tv_status.setText("待接单");
				viewHolder.tv0.setText("存件时间:");
				viewHolder.tv_status.setTextColor(0xFFFFFFFF);
				viewHolder.tv_date.setText(ue.getSendTime());
				viewHolder.ll_tvframe.setBackgroundColor(0xFF268FED);
			}
			// 104 shows the order time under the order-accepted caption.
			if (ue.getStatus().equals("104")) {
				viewHolder.tv_status.setText("待取件");
				viewHolder.tv0.setText("接单时间:");
				viewHolder.tv_date.setText(ue.getOrderTime());
				viewHolder.tv_status.setTextColor(0xFFFFFFFF);
				viewHolder.ll_tvframe.setBackgroundColor(0xFFED7F26);
			}
			// 105, 1002 and 106 all show the courier time, and 105, 1002 and 1004 share one frame
			// colour.
			if (ue.getStatus().equals("105")) {
				viewHolder.tv_status.setText("已取件");
				viewHolder.tv0.setText("取件时间:");
				viewHolder.tv_status.setTextColor(0xFFFFFFFF);
				viewHolder.tv_date.setText(ue.getCourierTime());
				viewHolder.ll_tvframe.setBackgroundColor(0xFF333333);
			}

			// 已自取 1002
			if (ue.getStatus().equals("1002")) {
				viewHolder.tv0.setText("取件时间:");
				viewHolder.tv_date.setText(ue.getCourierTime());
				viewHolder.tv_status.setText("自取件");
				viewHolder.tv_status.setTextColor(0xFFFFFFFF);
				viewHolder.ll_tvframe.setBackgroundColor(0xFF333333);
			}
			// 寄件取消 1004

			if (ue.getStatus().equals("1004")) {
				viewHolder.tv0.setText("下单时间:");
				viewHolder.tv_date.setText(ue.getUserTime());
				viewHolder.tv_status.setText("已取消");
				viewHolder.tv_status.setTextColor(0xFFFFFFFF);
				viewHolder.ll_tvframe.setBackgroundColor(0xFF333333);
			}

			// 106 keeps the pickup caption and courier time but gets its own frame colour, while
			// 107 switches to the pay time.
			if (ue.getStatus().equals("106")) {
				viewHolder.tv_status.setText("待付款");
				viewHolder.tv0.setText("取件时间:");
				viewHolder.tv_status.setTextColor(0xFFFFFFFF);
				viewHolder.tv_date.setText(ue.getCourierTime());
				viewHolder.ll_tvframe.setBackgroundColor(0xFFFF2A2A);
			}
			if (ue.getStatus().equals("107")) {
				viewHolder.tv_status.setText("已付款");
				viewHolder.tv0.setText("付款时间:");
				viewHolder.tv_status.setTextColor(0xFFFFFFFF);
				viewHolder.tv_date.setText(ue.getPayTime());
				viewHolder.ll_tvframe.setBackgroundColor(0xFFA0A0A0);
			}

		}
		return convertView;
	}

	class clickListener implements View.OnClickListener {
		MyExpressActivity mContext;
		UserSendedExpress data;

		public clickListener(MyExpressActivity mContext, UserSendedExpress data) {
			this.data = data;
			this.mContext = mContext;
		}

		@Override
		public void onClick(View v) {
			// When flag is false the tap is received but nothing is forwarded.
			if (flag) {
				mContext.showOrderDetail(data);
			}
		}
	}

	public static class ViewHolder {// 内部类来加载控件，负责缓存布局文件

		public LinearLayout ll;
		public TextView tv_date;
		public TextView tv0;
		public TextView tv_status;

		public LinearLayout ll_tvframe;
	}
}
