/*
 * Binds announcement entries to rows showing title and creation time, reusing rows through a
 * ViewHolder kept in each row's tag. A click on a row is passed to the owning CommunityMessage
 * screen's getItem method, so the adapter needs that activity type.
 */
package com.taltato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.CommunityMessage;
import com.taltato.bean.CommunityMessageBean;

import java.util.ArrayList;

/**
 * 社区公告列表：点击查看公告
 */
public class CommunityMessageAdapter extends BaseAdapter {
	private CommunityMessage mContext;
	private ArrayList<CommunityMessageBean.Respones> list;
	private LayoutInflater mInflater;

	public CommunityMessageAdapter(CommunityMessage mContext, ArrayList<CommunityMessageBean.Respones> list) {
		this.mContext = mContext;
		this.list = list;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The list must not be null, since its size is read directly.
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
			convertView = mInflater.inflate(R.layout.item_community_message, parent, false);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CommunityMessageBean.Respones respones = list.get(position);
		viewHolder.tv_title.setText(respones.getTitle());
		viewHolder.tv_time.setText(respones.getCreateTime());
		// The listener is set again on every bind so a reused row reports the entry it now shows,
		// not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.getItem(respones);
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's two text views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		TextView tv_title;
		TextView tv_time;
	}
}
