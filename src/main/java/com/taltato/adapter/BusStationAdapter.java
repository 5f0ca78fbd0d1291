/*
 * Backs the list of stops along one bus line, drawing a marker for each stop and, under one
 * expanded stop, the distances to the three nearest buses approaching it. Bus positions arrive as
 * stop indices in nowStation, and positionFlag records which row is expanded. getView draws every
 * row from that state. A tap collapses the old row, moves positionFlag, calls
 * BusStationShow.busSearch and expands the new row through getUpdateStation, which posts its view
 * changes to TaltatoApp.handler. getCarInfo turns nowStation into the three texts shown in the
 * expanded row.
 */
package com.taltato.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.BusStationShow;
import com.taltato.application.TaltatoApp;

import java.util.HashMap;

public class BusStationAdapter extends BaseAdapter {
	// 文本数组
	String[] mylistArray;
	// 上下文对象
	private BusStationShow mContext;
	private LayoutInflater mInflater;
	/**
	 * Name of the stop to highlight, matched with equals against each row's name.
	 */
	private String station;
	/**
	 * Stop indices where buses are, one entry per bus, so two buses at stop 4 appear as two 4s.
	 * Each entry must be a valid index into mylistArray. The array may be null or empty.
	 */
	private int[] nowStation;
	/**
	 * Index of the expanded row. It starts at 0, so the first stop is open until another one is
	 * tapped.
	 */
	private int positionFlag = 0;
	public HashMap<Integer, View> viewHolderMap = new HashMap<Integer, View>();

	/**
	 * @param mContext
	 * @param mylistArray
	 * @param station
	 * @param nowStation
	 */
	public BusStationAdapter(BusStationShow mContext, String[] mylistArray,
			String station, int[] nowStation) {
		this.mylistArray = mylistArray;
		this.mContext = mContext;
		this.station = station;
		this.nowStation = nowStation;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** Keeps the expanded row of the adapter this one replaces (a refresh keeps the tapped station open). */
	public void keepOpenRow(BusStationAdapter old) {
		if (old != null)
			positionFlag = old.positionFlag;
	}

	public int getCount() {
		return mylistArray.length;
	}

	public Object getItem(int position) {
		return mylistArray[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View returnView = null;
		ViewHolder hold;
		// A negative position yields null instead of a row.
		if (position < 0) {
			returnView = null;
		} else {
			String stationName = mylistArray[position];
			if (convertView == null) {
				hold = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.bus_station, null);
				hold.tv_round = (TextView) convertView.findViewById(R.id.tv_round);
				hold.up = convertView.findViewById(R.id.tv_up);
				hold.down = convertView.findViewById(R.id.tv_down);
				hold.bus_station = (TextView) convertView
						.findViewById(R.id.bus_station);
				hold.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				hold.showBus = (LinearLayout) convertView
						.findViewById(R.id.showBus);
				hold.tv_first_carInfo = (TextView) convertView
						.findViewById(R.id.tv_first_carInfo);
				hold.tv_second_carInfo = (TextView) convertView
						.findViewById(R.id.tv_second_carInfo);
				hold.tv_third_carInfo = (TextView) convertView
						.findViewById(R.id.tv_third_carInfo);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}

			// A new listener is bound on every call, so a recycled row always reports its current
			// position.
			hold.rl.setOnClickListener(new clickListener(position, mContext,
					hold));

			// Only the row at positionFlag shows its panel. Every other row hides it, which also
			// clears a panel left visible on a recycled view.
			if (positionFlag != position) {
				hold.showBus.setVisibility(View.GONE);
			} else {
				hold.showBus.setVisibility(View.VISIBLE);
				String[] info = getCarInfo(position);
				if (info != null) {
					Log.e("log", info[0] + info[1] + info[2]);
					hold.tv_first_carInfo.setText(info[0]);
					hold.tv_second_carInfo.setText(info[1]);
					hold.tv_third_carInfo.setText(info[2]);
				} else {
					Log.e("log", "info error");
				}
			}

			// Marker priority: the searched stop's 25 by 25 marker wins even when a bus is there,
			// then a stop with a bus gets 40 by 40, and all others get 18 by 18. The sizes are in
			// pixels.
			if (stationName.equals(station)) {
				hold.tv_round.setLayoutParams(new LinearLayout.LayoutParams(
						25, 25));
				hold.tv_round.setBackgroundResource(R.drawable.round_bl_text);
			} else if (isNowStation(position)) {
				hold.tv_round.setLayoutParams(new LinearLayout.LayoutParams(
						40, 40));
				hold.tv_round.setBackgroundResource(R.drawable.nowbusstation);
			} else {
				hold.tv_round.setLayoutParams(new LinearLayout.LayoutParams(
						18, 18));
				hold.tv_round.setBackgroundResource(R.drawable.round_h_text);
			}
			if (stationName != null) {
				hold.bus_station.setText(stationName);
				hold.bus_station.setTextColor(0xff333333);
			}
			returnView = convertView;
		}
		return returnView;
	}

	/**
	 * Returns three labels, nearest bus first: a bus k stops behind gives "还有k站", a bus at
	 * position gives "已到达", and an empty slot gives "暂无信息". Buses at indices above position are
	 * never counted. Example: position 5 and nowStation {3,5,5,1} fill the slots with stops 5, 5
	 * and 3, which gives distances 0, 0 and 2.
	 */
	public String[] getCarInfo(int position) {
		// -2 marks a slot that is not filled. Its distance becomes position + 2, which is above
		// position, so that slot reads "暂无信息". Example: position 2 with no bus at stops 0 to 2
		// gives distance 4 in all three slots.
		int info[] = { -2, -2, -2 };
		int value[] = { -2, -2, -2 };
		int filled = 0;
		int busesAt[] = new int[mylistArray.length];
		for (int i = 0; i < mylistArray.length; i++)
			busesAt[i] = 0;
		String carInfo[] = { "暂无信息", "暂无信息", "暂无信息" };
		if (nowStation == null || nowStation.length == 0) {
			return carInfo;
		}
		for (int i = 0; i < nowStation.length; i++) {
			// Counts buses per stop. An index outside mylistArray throws here.
			busesAt[nowStation[i]]++;
		}
		// Walks backwards so the nearest buses fill the slots first. filled counts the slots taken, and
		// the loop stops once three are taken.
		for (int i = position; i >= 0; i--) {
			if (busesAt[i] > 0) {
				// Several buses at one stop take consecutive slots. The j < 3 check drops those
				// past the third slot, while filled still counts them so the loop can stop.
				for (int j = filled; j < filled + busesAt[i]; j++) {
					if (j < 3)
						value[j] = i;
				}

				filled += busesAt[i];
				if (filled >= 3)
					break;
			}
		}

		for (int i = 0; i < value.length; i++)
			info[i] = position - value[i];

		for (int i = 0; i < 3; i++) {
			Log.e("info" + i, "" + info[i]);
			if (info[i] > 0 && info[i] <= position) {
				carInfo[i] = "还有" + info[i] + "站";
			} else if (info[i] == 0) {
				carInfo[i] = "已到达";
			} else {
				carInfo[i] = "暂无信息";
			}
		}

		return carInfo;
	}

	/**
	 * type 0 expands and type 1 collapses the panel of row station. Both run on TaltatoApp.handler.
	 * Each acts only if that view's label still equals mylistArray[station].
	 */
	public void getUpdateStation(final int station,
			final BusStationShow mContext, final int type) {

		// The views are looked up now, but they are changed only inside the posted Runnable.
		View view = mContext.getViewByPosition(station);
		final LinearLayout ll_showLayout = (LinearLayout) view
				.findViewById(R.id.showBus);
		final TextView bus_station = (TextView) view
				.findViewById(R.id.bus_station);
		final TextView tv_first_carInfo = (TextView) view
				.findViewById(R.id.tv_first_carInfo);
		final TextView tv_second_carInfo = (TextView) view
				.findViewById(R.id.tv_second_carInfo);
		final TextView tv_third_carInfo = (TextView) view
				.findViewById(R.id.tv_third_carInfo);
		View up = view.findViewById(R.id.tv_up);
		View down = view.findViewById(R.id.tv_down);
		if (ll_showLayout != null) {
			TaltatoApp.handler.post(new Runnable() {
				@Override
				public void run() {
					if (type == 0) {
						if (bus_station.getText().toString()
								.equals(mylistArray[station])) {
							Log.e("busStation", bus_station.getText()
									.toString());
							ll_showLayout.setVisibility(View.VISIBLE);
							String[] info = getCarInfo(station);
							if (info != null) {
								Log.e("log", info[0] + info[1] + info[2]);
								tv_first_carInfo.setText(info[0]);
								tv_second_carInfo.setText(info[1]);
								tv_third_carInfo.setText(info[2]);
							} else {
								Log.e("log", "info error");
							}
						}
					} else if (type == 1) {
						if (bus_station.getText().toString()
								.equals(mylistArray[station])) {
							Log.e("busStation", bus_station.getText()
									.toString());
							ll_showLayout.setVisibility(View.GONE);
						}
					}

				}
			});
		}

	}

	/**
	 * Linear search of nowStation. A null or empty array means there is no bus at any stop.
	 */
	private boolean isNowStation(int position) {
		boolean isNow = false;
		if (nowStation != null) {
			for (int i = 0; i < nowStation.length; i++) {
				if (position == nowStation[i]) {
					isNow = true;
					break;
				} else
					isNow = false;
			}
		} else
			isNow = false;
		return isNow;
	}

	public class ViewHolder {
		public TextView tv_round;
		public View down, up;
		public TextView bus_station;
		public RelativeLayout rl;
		public LinearLayout showBus;
		public TextView tv_first_carInfo;
		public TextView tv_second_carInfo;
		public TextView tv_third_carInfo;
	}

	/**
	 * getView binds one per row, with that row's position.
	 */
	class clickListener implements View.OnClickListener {
		/**
		 * These values match the type codes of getUpdateStation: 1 collapses a row and 0 expands
		 * it.
		 */
		private int typeGone = 1;
		private int typeShow = 0;
		private int position = -1;
		private BusStationShow mContext;

		public clickListener(int position, BusStationShow mContext,
				ViewHolder hold) {
			this.position = position;
			this.mContext = mContext;
		}

		@Override
		public void onClick(View v) {
			// Order matters here. The collapse has to use positionFlag before it is overwritten,
			// and the expand runs after busSearch, using the new value.
			getUpdateStation(positionFlag, mContext, typeGone);
			positionFlag = position;
			mContext.busSearch();
			getUpdateStation(positionFlag, mContext, typeShow);
		}
	}

}
