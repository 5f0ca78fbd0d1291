/*
 * Shows the stops of one bus line in one direction, marks its current positions, and can refresh
 * those positions from the server. initView reads the bundle built by BusSearchResult.getItem,
 * splits the '|'-separated stop names and position numbers, and builds a BusStationAdapter.
 * busSearch reruns the "allStationQuery" action for the line on a worker thread. handlerMsg then
 * works on the UI thread: it reparses the positions from the first returned record for the stored
 * direction and installs a new adapter, passing the old adapter to keepOpenRow.
 */
package com.taltato.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.BusStationAdapter;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;

import java.util.ArrayList;
import java.util.HashMap;

public class BusStationShow extends ExActivity implements OnClickListener {
	TextView title;
	TextView menu_left;
	ListView lv;
	BusStationAdapter adapter;
	/**
	 * Stop names in display order, split from showNow; assigned only in initView, so a refresh
	 * keeps the same stops.
	 */
	private String[] bus;
	/**
	 * Positions along the line, parsed from the nowStation extra, or null when that text is empty.
	 */
	private int[] nowStation;
	private int busFlag = 0;
	private String nowForward = "";
	private String queryBus = "";
	private String typeFlag = "";
	private String station = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_busseach_res);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(com.androidkun.R.id.title);
		menu_left = (TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		Bundle bun = getIntent().getExtras();
		queryBus = bun.getString("busName");
		title.setText(queryBus);
		typeFlag = bun.getString("type");
		// Concatenating with "" turns an absent "station" extra into the text "null"; bus results
		// never pass it to the adapter and use "" instead.
		station = "" + bun.getString("station");
		
		// With no stop list the screen shows a tip and sets no adapter, and nowForward, bus and
		// nowStation keep their initial values.
		if(isEmpty(bun.getString("showNow")))
			Tip("暂无该车辆信息");
		else{
			nowForward = bun.getString("direction");
			Log.e("direction",nowForward);
			bus = splitStation(bun.getString("showNow"));
			Log.e("nowStationNum",""+bun.getString("nowStation"));
			nowStation = splitNowStation(bun.getString("nowStation"));
		
			if(typeFlag.equals("bus")){
				adapter = new BusStationAdapter(this,bus,"",nowStation);
				lv.setAdapter(adapter);
			}
			else{
				adapter = new BusStationAdapter(this,bus,station,nowStation);
				lv.setAdapter(adapter);
			}
		}
	}

	private String[] splitStation(String value) {
		// The bar is escaped because split takes a regex and a bare | would match between every
		// character; "A|B|C" gives three names.
		return value.split("\\|");
	}
	
	private int[] splitNowStation(String value) {
		int[] nowStation = null;
		if(isEmpty(value))
			nowStation = null;
		else{
			// For example, "3|7" gives {3, 7}; a blank piece or non-numeric text makes parseInt
			// throw NumberFormatException.
			String[] nowStationNum = value.split("\\|");
			nowStation = new int[nowStationNum.length];
			for(int i=0; i<nowStationNum.length; i++)
				nowStation[i] = Integer.parseInt(nowStationNum[i]);
		}
		return nowStation;
	}
	
	/**
	 * Uses queryBus, which initView sets; called before that, it would query an empty string.
	 */
	public void busSearch() {
		Log.e("query", queryBus);
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResult hr = HttpService.busStationQuery("allStationQuery",
						queryBus);
				if (hr != null) {
					handlerMsg(hr, 0);
				} else {
					Tip("服务异常,请稍后重试");
					loadDialog.dismiss();
				}

			}
		}).start();
	}

	private void handlerMsg(final HttpResult hr, final int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(loadDialog != null) {
					loadDialog.dismiss();
				}
				switch (type) {
				case 0:
					if (hr.getBusList() == null) {
						Tip("未查询到站点信息");
						break;
					}
					if (hr.getBusList().size() > 0) {
						// The previous adapter is captured before adapter is reassigned so that
						// keepOpenRow can receive it.
						BusStationAdapter old = adapter;
						ArrayList<HashMap<String, String>> mylistArray = new ArrayList<HashMap<String, String>>();
						ArrayList<HashMap<String, String>> tmpList = hr.getBusList();
						HashMap<String, String> tmpMap = new HashMap<String, String>();
						HashMap<String, String> map = null;
						for (int j = 0; j < tmpList.size(); j++) {
							tmpMap = tmpList.get(j);
							map = new HashMap<String, String>();
							map.put("bus", tmpMap.get("busName"));
							map.put("forward", tmpMap.get("forwardStation"));
							map.put("backward", tmpMap.get("backwardStation"));
							map.put("forwardNum", tmpMap.get("forwardNum"));
							map.put("backwardNum", tmpMap.get("backwardNum"));
							mylistArray.add(map);
						}
						
						// Only the first returned record is used; its forwardNum or backwardNum is
						// chosen to match the direction this screen was opened with.
						if (nowForward.equals("forward")) {
							tmpMap = tmpList.get(0);
							nowStation = splitNowStation(tmpMap
									.get("forwardNum"));
							
							if (typeFlag.equals("bus")) {
								adapter = new BusStationAdapter(
										BusStationShow.this, bus, "",
										nowStation);
								adapter.notifyDataSetChanged();
							} 
							else {
								adapter = new BusStationAdapter(
										BusStationShow.this, bus, station,
										nowStation);
								adapter.notifyDataSetChanged();
							}
						} else {
							tmpMap = tmpList.get(0);
							nowStation = splitNowStation(tmpMap
									.get("backwardNum"));

							if (typeFlag.equals("bus")) {
								adapter = new BusStationAdapter(
										BusStationShow.this, bus, "",
										nowStation);
								adapter.notifyDataSetChanged();
							} 
							else {
								adapter = new BusStationAdapter(
										BusStationShow.this, bus, station,
										nowStation);
								adapter.notifyDataSetChanged();
							}
						}
						// keepOpenRow is called on the new adapter before setAdapter attaches it
						// to the list.
						adapter.keepOpenRow(old);
						lv.setAdapter(adapter);
					} else {
						// An empty list shows the server's message only for status "-103" or
						// "101"; other statuses produce no tip.
						if ("-103".equals(hr.getStatus())
								|| "101".equals(hr.getStatus()))
							Tip(hr.getMsg());
					}
					break;
				}
			}
		});
	}
	
	public View getViewByPosition(int pos) {  
	    Log.e("position",""+pos);
		// Visible rows span first to first + childCount - 1; with first 5 and 4 children that is 5
		// to 8, so pos 7 maps to child 2.
		final int firstListItemPosition = lv.getFirstVisiblePosition();  
	    final int lastListItemPosition = firstListItemPosition + lv.getChildCount() - 1;  
	  
	    if (pos < firstListItemPosition || pos > lastListItemPosition) {  
	        // A position off screen gets a freshly built view from the adapter; that view is not
	        // attached to the list, so changes to it are not displayed.
	        return lv.getAdapter().getView(pos, null, lv);  
	    } else {  
	        final int childIndex = pos - firstListItemPosition;
	        Log.e("childIndex",""+childIndex);
	        return lv.getChildAt(childIndex);  
	   }  
	}
	
	public void freshItem() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_left) {
			finish();
		}
	}

}
