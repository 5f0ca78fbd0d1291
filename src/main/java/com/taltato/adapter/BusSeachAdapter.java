/*
 * Backs the bus search results list, where each row is a HashMap holding a bus name and its
 * forward and backward station lists. getView splits each '|'-joined list to show the first and
 * last stop of both directions. The type field picks what the row shows: "bus" shows both end
 * pairs and hides the current-station label, while "station" shows only the directions whose list
 * contains nowStation, plus that stop's name. Tapping a direction row writes that direction into
 * the row's own map and hands type and map to BusSearchResult.getItem.
 */
package com.taltato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.BusSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公交站点搜索结果列表Adapter
 * 
 */
public class BusSeachAdapter extends BaseAdapter {
	/**
	 * Used both as the source of the inflater and as the receiver of every direction tap.
	 */
	private BusSearchResult mContext;

	private LayoutInflater mInflater;
	/**
	 * Rows are read by key: "bus", "forward", "backward" and, when type is "station",
	 * "nowStation". The click listener later adds "direction" to these same map objects, so the
	 * change is visible through this list too.
	 */
	ArrayList<HashMap<String, String>> mylistArray;
	/**
	 * Compared against "bus" and "station" in getView. Any other value only sets the bus name and
	 * the click listeners, leaving the station texts as they were.
	 */
	private String type;

	/**
	 * @param type
	 * @param mContext
	 * @param mylistArray
	 */
	public BusSeachAdapter(String type, BusSearchResult mContext,
			ArrayList<HashMap<String, String>> mylistArray) {
		this.mylistArray = mylistArray;
		this.mContext = mContext;
		this.type = type;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mylistArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mylistArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		HashMap<String, String> map = mylistArray.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.bus_station_seach, null);

			viewHolder.ll_forward_station = (LinearLayout) convertView
					.findViewById(R.id.ll_forward_station);
			viewHolder.ll_backward_station = (LinearLayout) convertView
					.findViewById(R.id.ll_backward_station);
			viewHolder.tv_busName = (TextView) convertView
					.findViewById(R.id.tv_busName);
			viewHolder.bus_forward_start = (TextView) convertView
					.findViewById(R.id.bus_forward_start);
			viewHolder.bus_forward_end = (TextView) convertView
					.findViewById(R.id.bus_forward_end);
			viewHolder.bus_backward_start = (TextView) convertView
					.findViewById(R.id.bus_backward_start);
			viewHolder.bus_backward_end = (TextView) convertView
					.findViewById(R.id.bus_backward_end);
			viewHolder.station_now = (TextView) convertView
					.findViewById(R.id.station_now);

			// The holder is kept as the view's tag, so a recycled convertView skips all the
			// findViewById calls.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (map != null) {
			String forwardstart = "";
			String forwardEnd = "";
			String backwardstart = "";
			String backwardEnd = "";
			// split takes a regex, so the pipe is escaped. Example: "A|B|C" gives start A and end
			// C, and a single stop "A" gives A for both. The "forward" and "backward" entries must
			// be present, because split is called on them directly.
			String[] busForwardStations = map.get("forward").split("\\|");
			forwardstart = busForwardStations[0];
			forwardEnd = busForwardStations[busForwardStations.length - 1];
			String[] busBackwardStations = map.get("backward").split("\\|");
			backwardstart = busBackwardStations[0];
			backwardEnd = busBackwardStations[busBackwardStations.length - 1];

			// Each listener captures this row's map, so a tap reports the row the view was last
			// bound to, even after the view is reused for another position.
			viewHolder.ll_forward_station.setOnClickListener(new itemClickListener(
					mContext, type, map));
			viewHolder.ll_backward_station.setOnClickListener(new itemClickListener(
					mContext, type, map));
			viewHolder.tv_busName.setText(map.get("bus"));

			if (type.equals("bus")) {
				viewHolder.station_now.setVisibility(View.GONE);
				viewHolder.bus_forward_start.setText(forwardstart);
				viewHolder.bus_forward_end.setText(forwardEnd);
				viewHolder.bus_backward_start.setText(backwardstart);
				viewHolder.bus_backward_end.setText(backwardEnd);
			} else if (type.equals("station")) {
				// indexOf is a substring search on the raw '|'-joined string, not a comparison
				// with the split stop names.
				if (map.get("forward").indexOf(map.get("nowStation")) != -1) {
					viewHolder.ll_forward_station.setVisibility(View.VISIBLE);
					viewHolder.bus_forward_start.setText(forwardstart);
					viewHolder.bus_forward_end.setText(forwardEnd);
					viewHolder.bus_backward_start.setText(backwardstart);
					viewHolder.bus_backward_end.setText(backwardEnd);
				} else {
					viewHolder.ll_forward_station.setVisibility(View.GONE);
				}
				if (map.get("backward").indexOf(map.get("nowStation")) != -1) {
					viewHolder.ll_backward_station.setVisibility(View.VISIBLE);
					viewHolder.bus_forward_start.setText(forwardstart);
					viewHolder.bus_forward_end.setText(forwardEnd);
					viewHolder.bus_backward_start.setText(backwardstart);
					viewHolder.bus_backward_end.setText(backwardEnd);
				} else {
					viewHolder.ll_backward_station.setVisibility(View.GONE);
				}
				// In "station" mode both endpoint pairs are set whenever either direction matches,
				// and the label below names the stop that was searched for.
				viewHolder.station_now.setText(map.get("nowStation"));
			}
		}
		return convertView;
	}

	/**
	 * 点击方向时记录所选方向并交给搜索结果界面处理
	 */
	class itemClickListener implements View.OnClickListener {
		private String typeString;
		private BusSearchResult mContext;
		HashMap<String, String> map;

		public itemClickListener(BusSearchResult context, String type,
				HashMap<String, String> map) {
			this.mContext = context;
			this.typeString = type;
			this.map = map;
		}

		@Override
		public void onClick(View v) {
			// Both id checks run, and whichever matches sets "direction" before the map is passed
			// on, so the receiver can tell which row was tapped.
			if (v.getId() == R.id.ll_backward_station) {
				map.put("direction", "backward");
			}
			if (v.getId() == R.id.ll_forward_station) {
				map.put("direction", "forward");
			}
			mContext.getItem(typeString, map);
		}

	}

	/**
	 * Caches one row's views. It is created once per inflated row and reused through the view tag.
	 */
	public static class ViewHolder {
		public LinearLayout ll_forward_station;
		public LinearLayout ll_backward_station;
		public TextView tv_busName;
		public TextView bus_forward_start;
		public TextView bus_forward_end;
		public TextView bus_backward_start;
		public TextView bus_backward_end;
		public TextView station_now;
	}

}
