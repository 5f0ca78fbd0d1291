/*
 * Fills a grid of community service tiles from parallel arrays of icons and labels, and routes
 * each tap to a screen based on the tile's position. Navigation goes through
 * UICommon.INSTANCE.showActivity, with a screen index and an optional Bundle of extras such as
 * title and url.
 */
package com.taltato.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.CommunityServer;
import com.taltato.utils.HttpService;
import com.taltato.utils.UICommon;

public class CommunityServerAdapter extends BaseAdapter {
	private CommunityServer mContext;
	private LayoutInflater mInflater;

	/**
	 * The length of icons sets the tile count, so texts and colors must be at least as long.
	 */
	int icons[] = null;

	String texts[] = null;

	/**
	 * Only logged in getView and never applied to the tile.
	 */
	int colors[] = null;

	public CommunityServerAdapter(CommunityServer mContext, int[] icons,
			String[] texts, int[] colors) {
		this.mContext = mContext;
		this.icons = icons;
		this.texts = texts;
		this.colors = colors;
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
		View view;
		// A new tile is inflated on every call. convertView is not used, so no holder is kept.
		view = mInflater.inflate(R.layout.base_item, null);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_item);
		// The text and image ids come from the com.androidkun resource package, not from the app's
		// own R.
		TextView tv_text = (TextView) view.findViewById(com.androidkun.R.id.text);
		ImageView iv = (ImageView) view.findViewById(com.androidkun.R.id.image);
		ll.setOnClickListener(new ClickListener(position, mContext));
		iv.setImageResource(icons[position]);
		tv_text.setText(texts[position]);
		Log.e("color", colors[position] + "");

		return view;
	}

	class ClickListener implements View.OnClickListener {
		private int position = -1;
		private Activity ac = null;

		public ClickListener(int position, Activity ac) {
			this.position = position;
			this.ac = ac;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// Routing is by position, so the order of icons and texts must match these cases.
			// Positions 0 and 1 open the same screen and differ only by title. Positions 2 and 4
			// open the web screen with a url, 3 and 5 send no extras, and any other position does
			// nothing.
			switch (position) {
			case 0: {
				// 物业缴费
				bundle.putString("title", "物业交费");
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WUYE, bundle);
			}
				break;
			case 1: {
				// 社区卡充值
				bundle.putString("title", "社区卡充值");
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WUYE, bundle);
			}
				break;
			case 2:
				// 社区论坛
				bundle.putString("title", "社区论坛");
				bundle.putString("url", HttpService.BBS);
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WEB,
						bundle);
				break;
			case 3:
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_COMMUNITYMESSAGE, null);
				break;
			case 4:
				// 家政服务
				bundle.putString("title", "家政服务");
				bundle.putString("url", HttpService.HOMEMAKING);
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WEB,
						bundle);
				break;
			case 5:
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_MYERRORFIX, null);
				break;
			default:
				break;
			}
		}

	}

}
