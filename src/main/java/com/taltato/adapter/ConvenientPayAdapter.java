/*
 * Fills a grid of payment tiles from parallel icon and label arrays, with grey labels. Only the
 * tile at position 5 leads anywhere: it opens the bus search screen through UICommon. Every other
 * tile shows a short toast saying the feature is not yet open.
 */
package com.taltato.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kalaiservice.R;
import com.taltato.activity.ConvenientPay;
import com.taltato.utils.UICommon;

public class ConvenientPayAdapter extends BaseAdapter {
	private ConvenientPay mContext;
	private LayoutInflater mInflater;
	/**
	 * The length of icons sets the tile count, so texts must be at least as long.
	 */
	int icons[] = null;
	String texts[] = null;

	public ConvenientPayAdapter(ConvenientPay mContext, int[] icons,
			String[] texts) {
		this.mContext = mContext;
		this.icons = icons;
		this.texts = texts;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new tile is inflated for each position, and convertView is not used.
		View view = mInflater.inflate(R.layout.kadb_item, null);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_item);
		TextView tv = (TextView) view.findViewById(com.androidkun.R.id.text);
		tv.setTextColor(0xff969696);
		ImageView iv = (ImageView) view.findViewById(com.androidkun.R.id.image);
		ll.setOnClickListener(new ClickListener(position, mContext));
		tv.setText(texts[position]);
		iv.setImageResource(icons[position]);
		return view;
	}

	class ClickListener implements View.OnClickListener {
		private int position = -1;
		/**
		 * Used as the context for the toast.
		 */
		private Activity ac = null;

		public ClickListener(int position, Activity ac) {
			this.position = position;
			this.ac = ac;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// Routing depends only on position, so bus search must stay sixth in the icon and text
			// arrays.
			switch (position) {
			case 5:
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_BUSSEACH, null);
				break;
			default:
				Toast.makeText(ac, "该功能暂未开放敬请期待!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	}
}
