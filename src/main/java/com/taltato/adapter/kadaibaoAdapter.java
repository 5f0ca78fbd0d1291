/*
 * Supplies menu tiles, each an icon and a caption taken from two parallel arrays at the same
 * position. getView inflates a fresh tile on each call and attaches a ClickListener keyed by that
 * position. On click, the listener reads the stored login type from shared preferences and asks
 * UICommon to open the screen for that position. It shows a notice toast before opening the web
 * screen, so tile order in the arrays must match the positions the switch expects.
 */
package com.taltato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kalaiservice.R;
import com.taltato.activity.IndexActivity;
import com.taltato.utils.UICommon;

public class kadaibaoAdapter extends BaseAdapter {
	private IndexActivity mContext;
	private LayoutInflater mInflater;
	/**
	 * The count comes from icons, so texts must be at least as long or getView fails at the last
	 * positions.
	 */
	int[] icons = null;
	String[] texts = null;
	public kadaibaoAdapter(IndexActivity mContext, int[] icons,String[] texts) {
		this.mContext = mContext;
		this.icons = icons;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		this.texts =  texts;
	}

	public int getCount() {
		return icons.length;
	}

	public Object getItem(int position) {
		// Returns the drawable resource id, boxed to Integer.
		return icons[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.base_item, null);
		LinearLayout ll = ( LinearLayout) view.findViewById(R.id.ll_item);
		// The text and image ids come from the com.androidkun library's resource class, while the
		// container id comes from the app's own.
		TextView  tv_text = (TextView)view.findViewById(com.androidkun.R.id.text);
		ImageView iv = (ImageView)view.findViewById(com.androidkun.R.id.image);
		ll.setOnClickListener(new ClickListener(position,mContext));
		iv.setImageResource(icons[position]);
		tv_text.setText(texts[position]);
		return view;

	}
	
	class ClickListener implements View.OnClickListener{
		private int position =-1; 
		private Activity ac;
		public ClickListener(int position, Activity ac) {
			super();
			this.position = position;
			this.ac = ac;
		} 
		@Override
		public void onClick(View v) {
			// The login type is read on each click, so a change made after the adapter was built
			// still applies; a missing key yields the empty string and takes the non-"1" path.
			SharedPreferences sp = mContext.getSharedPreferences("taltato_base_pre",Context.MODE_PRIVATE);
			String default_login_type = sp.getString("logined_type","");
			switch (position) {
			case 0:
				if (default_login_type.equals("1")){
					UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_MYEXPRESS, null);
				}else{
					UICommon.INSTANCE .showActivity(UICommon.ACTIVITY_IDX_EXPRESSER_INDEX, null);
				}
				break;
			case 1:
				UICommon.INSTANCE .showActivity(UICommon.ACTIVITY_IDX_GMSERVER, null);
				break;
			case 2:
				UICommon.INSTANCE .showActivity(UICommon.ACTIVITY_IDX_COMMUNITYSERVER, null);
				break;
			case 3:
				// A title and a URL template with four %s placeholders go to the web screen; this
				// code leaves the placeholders unfilled.
				Bundle bundle = new Bundle();
				bundle.putString("title", "本地电商");
				bundle.putString("url","http://m.shop.example/index.php?act=login&uid=%s&uname=%s&utel=%s&ukmsg=%s");
				initToast();
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WEB, bundle);
				break;
			case 4:
				UICommon.INSTANCE .showActivity(UICommon.ACTIVITY_IDX_CONVENIENTPAY, null);
				break;
			case 5:
				UICommon.INSTANCE .showActivity(UICommon.ACTIVITY_IDX_ELSE, null);
				break;
			// Positions above 5 open nothing.
			default:
				
				break;
			}
		}
	
	}
	/**
	 * Builds a toast with a custom view and red notice text, shown for the long duration and
	 * anchored at the bottom with a 50-pixel vertical offset; it is called just before the web
	 * screen opens.
	 */
	private void initToast(){
		View toastRoot = mContext.getLayoutInflater().inflate(R.layout.show_toast, null);
		TextView message = (TextView) toastRoot
				.findViewById(R.id.tv_show_toast);
		message.setText("购到家服务由第三方提供,购物所产生的经济纠纷和购物投诉与本公司无关!");
		message.setTextColor(Color.RED);

		Toast toastStart = new Toast(mContext);
		toastStart.setGravity(Gravity.BOTTOM, 0, 50);
		toastStart.setDuration(Toast.LENGTH_LONG);
		toastStart.setView(toastRoot);
		toastStart.show();
	}
}
