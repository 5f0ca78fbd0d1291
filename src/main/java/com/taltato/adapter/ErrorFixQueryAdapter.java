/*
 * Binds a list of ErrorFixQuery records into rows of layout_errorfixitem for a MyErrorFix screen,
 * showing time, address, item text, repairer and a status badge. getView reuses rows through the
 * ViewHolder stored in each row's tag. It attaches a fresh clickListener on every binding, so a
 * recycled row always calls back with the record it currently shows. The list is held by
 * reference, not copied, so changes the owner makes to it are read on the next getCount and
 * getView. Tapping a row reaches MyErrorFix.doGotoEva only for records with status "1" and score
 * "0".
 */
package com.taltato.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.MyErrorFix;
import com.taltato.bean.ErrorFixQuery;

import java.util.ArrayList;

public class ErrorFixQueryAdapter extends BaseAdapter {
	private MyErrorFix mContext;
	private LayoutInflater mInflater;
	ArrayList<ErrorFixQuery> errorFixList;

	public ErrorFixQueryAdapter(MyErrorFix context,
			ArrayList<ErrorFixQuery> errorFixList) {
		mContext = context;
		this.errorFixList = errorFixList;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
			return errorFixList.size();
	}

	@Override
	public Object getItem(int position) {
			return errorFixList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ErrorFixQuery fix = errorFixList.get(position);
		ViewHolder viewHolder = null;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are looked up once and cached in a ViewHolder tag. Later bindings skip
		// findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_errorfixitem, null);
			viewHolder.ll = (LinearLayout)convertView.findViewById(R.id.fix_ll);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_fix_time);
			viewHolder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_fix_address);
			viewHolder.tv_info = (TextView) convertView
					.findViewById(R.id.tv_fix_item);
			viewHolder.tv_rep = (TextView) convertView
					.findViewById(R.id.tv_fix_repairer);
			viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_fix_status);
			viewHolder.ll_tvframe = (LinearLayout) convertView.findViewById(R.id.ll_tvframe);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (fix != null) {
			// A new listener per binding keeps the click tied to this record even after the row is
			// reused for another position.
			viewHolder.ll.setOnClickListener(new clickListener(mContext, fix));
			viewHolder.tv_date.setText(fix.getDatetime());
			viewHolder.tv_address.setText(fix.getAddress());
			viewHolder.tv_info.setText(fix.getInfo());
			// An empty repairer string shows a fixed placeholder label instead of a blank field;
			// the value is read with length(), so it must not be null.
			String repairer = fix.getRepairer();
			if (repairer.length() > 0)
				viewHolder.tv_rep.setText(repairer);
			else
				viewHolder.tv_rep.setText("未分配");
			// Status "1" with a non-zero score shows the grey badge and the label for scores 1 to
			// 5. For example, status "1" with score "3" gives grey with the middle label. Status
			// "1" with score "0" falls to the next branch and gets the pending-rating label on
			// blue.
			if (!fix.getScore().equals("0") && fix.getStatus().equals("1")) {
				viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tuoyuan_hui);
				if (fix.getScore().equals("1")) {
					viewHolder.tv_status.setText("很不满意");
				} else if (fix.getScore().equals("2")) {
					viewHolder.tv_status.setText("  不满意  ");
				} else if (fix.getScore().equals("3")) {
					viewHolder.tv_status.setText("　一般　");
				} else if (fix.getScore().equals("4")) {
					viewHolder.tv_status.setText("比较满意");
				} else if (fix.getScore().equals("5")) {
					viewHolder.tv_status.setText("非常满意");
				}
			} else if (fix.getStatus().equals("1")) {
				viewHolder.tv_status.setText("  待评价  ");
				viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tuoyuan_blue);
			} else if (fix.getStatus().equals("0")) {
				viewHolder.tv_status.setText("  未维修  ");
				viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tuoyuan_blue);
			} else if (fix.getStatus().equals("100")) {
				viewHolder.tv_status.setText("　暂缓　");
				viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tuoyuan_blue);
			} else if (fix.getStatus().equals("101")) {
				viewHolder.tv_status.setText("无法处理");
				viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tuoyuan_blue);
			}
		}
		return convertView;
	}
	/**
	 * Holds the record and the screen captured at bind time, so onClick needs no lookup by
	 * position.
	 */
	class clickListener implements View.OnClickListener {
		ErrorFixQuery data;
		MyErrorFix mContext;

		public clickListener(MyErrorFix mContext, ErrorFixQuery data) {
			this.data = data;
			this.mContext = mContext;
		}

		@Override
		public void onClick(View v) {
			// Only status "1" with score "0" opens the rating flow; for example, status "1" with
			// score "4" does nothing on tap.
			if (data.getStatus().equals("1")&&data.getScore().equals("0")) {
				mContext.doGotoEva(data);
				Log.e("评价测试",data.getCode()+"");
			}
		}
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	public static class ViewHolder {
		public LinearLayout ll;
		public TextView tv_date;// 时间
		public TextView tv_address;
		public TextView tv_info;
		public TextView tv_rep;
		public TextView tv_status;
		public LinearLayout ll_tvframe;
	}

}
