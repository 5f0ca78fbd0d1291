/*
 * Fills a list with fixed service entries built from two parallel arrays, an icon resource id and
 * a label per position. getView inflates a row, sets its icon and text, and attaches a
 * ClickListener that holds the row position. On click the position picks a title and an
 * HttpService URL, which are put in a Bundle and handed to UICommon to open the web activity.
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

import com.example.kalaiservice.R;
import com.taltato.activity.GMServerActivity;
import com.taltato.utils.HttpService;
import com.taltato.utils.UICommon;

public class GMServerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private GMServerActivity mContext;

	/**
	 * icons sets the row count, and texts is indexed by the same position, so texts needs at least
	 * icons.length entries.
	 */
	int[] icons = null;
	String[] texts = null;

	public GMServerAdapter(GMServerActivity mContext,int[] icons,String[] texts) {
		this.mContext = mContext;
		this.icons = icons;
		this.texts = texts;
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the icon resource id, boxed as an Integer.
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so findViewById and
		// listener creation run again each time.
		convertView = mInflater.inflate(R.layout.base_item, null);
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll_item);
		// The text and image ids come from the com.androidkun library's R, while ll_item comes
		// from the app's R. base_item must contain all three.
		TextView tv_text = (TextView) convertView.findViewById(com.androidkun.R.id.text);
		ImageView iv = (ImageView)convertView.findViewById(com.androidkun.R.id.image);
		ll.setOnClickListener(new ClickListener(position,mContext));
		iv.setImageResource(icons[position]);
		tv_text.setText(texts[position]);
		return convertView;
	}

	class ClickListener implements View.OnClickListener {
		/**
		 * The -1 default is always overwritten by the constructor.
		 */
		private int position = -1;
		private Activity ac;

		public ClickListener(int position,Activity ac) {
			this.position = position;
			this.ac = ac;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = null;
			// Positions 0 to 5 each map to one title and one HttpService URL, and all open
			// ACTIVITY_IDX_WEB. Any other position falls to default and does nothing, so entries
			// after index 5 ignore taps.
			switch (position) {
				case 0:
					bundle = new Bundle();
					bundle.putString("title", "水务");
					bundle.putString("url", HttpService.WATER);
					UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WEB, bundle);
					break;
				case 1:
					bundle = new Bundle();
					bundle.putString("title", "电力");
					bundle.putString("url",HttpService.ELECTRIC);
					UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WEB, bundle);
					break;
				case 2:
					bundle = new Bundle();
					bundle.putString("title", "公交");
					bundle.putString("url", HttpService.BUS);
					UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WEB, bundle);
					break;
				case 3:
					bundle = new Bundle();
					bundle.putString("title", "燃气");
					bundle.putString("url", HttpService.GAS);
					UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WEB, bundle);
					break;
				case 4:
					bundle = new Bundle();
					bundle.putString("title", "房产局");
					bundle.putString("url", HttpService.HOUSE);
					UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WEB, bundle);
					break;
				case 5:
					bundle = new Bundle();
					bundle.putString("title", "环保局");
					bundle.putString("url", HttpService.EMPROTECTION);
					UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WEB, bundle);
					break;
				default:
					break;
			}
		}
	}
}
