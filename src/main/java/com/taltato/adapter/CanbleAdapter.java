/*
 * Shows one group of 18 cells as 9 rows of two, each cell coloured by its entry in flags. The
 * first column is labelled canbleIndex-1 to canbleIndex-9 and the second canbleIndex-10 to
 * canbleIndex-18. Row heights are fixed by position, and both cells of a row get the same height.
 */
package com.taltato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.CanbleActivity;

public class CanbleAdapter extends BaseAdapter{
	/**
	 * flags holds 18 entries per canbleIndex, which is 1-based. The first 9 feed column one and the
	 * next 9 column two. Example: canbleIndex 2, position 3 reads flags[21] and flags[30].
	 */
	String flags[];
	/**
	 * Used only to get the inflater service when a row is first built.
	 */
	CanbleActivity mContext;
	int canbleIndex;
	
	public CanbleAdapter(CanbleActivity context, String flags[], int canbleIndex){
		this.mContext = context;
		this.flags = flags;
		this.canbleIndex = canbleIndex; 
	}
	
	@Override
	public int getCount() {
		// Always 9 rows, so flags needs at least canbleIndex*18 entries.
		return 9;
	}

	@Override
	public Object getItem(int position) {
		return flags[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CanbleAdapter.ViewHold viewHold;
		String flag_1 = flags[(canbleIndex-1)*18+position];
		String flag_2 = flags[(canbleIndex-1)*18+position+9];
		
		// The two cells are looked up once per inflated row and then reused through the tag.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHold = new CanbleAdapter.ViewHold();	
			convertView = mInflater.inflate(R.layout.canble, null);
			viewHold.canble_1 = (TextView) convertView.findViewById(R.id.tv_canble1);
			viewHold.canble_2 = (TextView) convertView.findViewById(R.id.tv_canble2);
			convertView.setTag(viewHold);
		} else {
			viewHold = (CanbleAdapter.ViewHold) convertView.getTag();
		}
		
		// The first cell's params object is changed and then set on both cells, so the two columns
		// of a row always match. The cast requires each cell's parent in R.layout.canble to be a
		// LinearLayout.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) viewHold.canble_1.getLayoutParams();
		
		// Row 0 is 120 high, rows 1 to 5 are 60 high and rows 6 to 8 are 80 high, all in pixels.
		if(position == 0){
			linearParams.height = 120; // 控件的高强制设成120
		}else if(position>0 && position<6){
			linearParams.height = 60;
		}else{
			linearParams.height = 80;
		}
		viewHold.canble_1.setLayoutParams(linearParams);
		viewHold.canble_2.setLayoutParams(linearParams);
		// Example: canbleIndex 2 at position 0 gives "2-1 " and "2-10". The trailing space on the
		// first label is part of the text.
		viewHold.canble_1.setText(canbleIndex+"-"+(position+ 1)+" ");
		viewHold.canble_2.setText(canbleIndex+"-"+(position+ 10));
		// 按状态标志设置背景色
		if(flag_1.equals("101"))
			viewHold.canble_1.setBackgroundColor(0xff278eed);
		else if(flag_1.equals("102"))
			viewHold.canble_1.setBackgroundColor(Color.GREEN);
		else if(flag_1.equals("103"))
			viewHold.canble_1.setBackgroundColor(Color.RED);
		
		// For either cell, a flag other than "101", "102" or "103" sets no colour and leaves the
		// cell's current background as it is.
		if(flag_2.equals("101"))
			viewHold.canble_2.setBackgroundColor(0xff278eed);
		else if(flag_2.equals("102"))
			viewHold.canble_2.setBackgroundColor(Color.GREEN);
		else if(flag_2.equals("103"))
			viewHold.canble_2.setBackgroundColor(Color.RED);
		return convertView;
	}

	/**
	 * Holds the two cells of a row and is kept in the row's tag.
	 */
	class ViewHold {
		public TextView canble_1;
		public TextView canble_2;
	}
}
