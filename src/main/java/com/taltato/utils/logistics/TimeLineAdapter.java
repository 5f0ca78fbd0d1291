/*
 * Binds a list of tracking entries to rows showing time and text. Row views are reused through a
 * holder kept in each view's tag, and the dot of the first row is coloured red while the rest are
 * grey.
 */
package com.taltato.utils.logistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.kalaiservice.R;

import java.util.List;

/**
 * 物流跟踪时间轴
 */
public class TimeLineAdapter extends BaseAdapter {
	private List<PostEntity.Data> list;
	private LayoutInflater mInflater;

	public TimeLineAdapter(Context context, List<PostEntity.Data> list) {
		// The list is kept by reference, so later changes to it show once the adapter is notified;
		// a null list fails in getCount.
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_timeline, parent, false);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
			viewHolder.v_dot = convertView.findViewById(R.id.v_dot);
			convertView.setTag(viewHolder);
		} else {
			// Recycled rows carry the holder set when they were inflated, so the three
			// findViewById lookups run once per row view.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PostEntity.Data data = list.get(position);
		viewHolder.tv_time.setText(data.getTime());
		viewHolder.tv_context.setText(data.getContext());
		// 最新一条用红点
		viewHolder.v_dot.setBackgroundColor(position == 0 ? 0xFFFF2A2A : 0xFFA0A0A0);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_time;
		TextView tv_context;
		View v_dot;
	}
}
