/*
 * Shows the list returned by a bus or station query and forwards a chosen row to the station
 * detail view. initView reads the "title", "type" and "value" extras, renames each record's keys
 * into the row shape given to BusSeachAdapter, and installs the adapter. getItem takes one row map
 * and packs the chosen direction's stops and positions into a bundle for UICommon.
 */
package com.taltato.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.BusSeachAdapter;
import com.taltato.utils.UICommon;

import java.util.ArrayList;
import java.util.HashMap;

public class BusSearchResult extends ExActivity implements OnClickListener{
	TextView title;
	TextView menu_left;
	ListView lv;
	
	/**
	 * The raw records from the "value" extra, kept as received; the display rows are built
	 * separately in mylistArray.
	 */
	ArrayList<HashMap<String, String>> list;
	ArrayList<HashMap<String,String>> mylistArray =new ArrayList<HashMap<String,String>>();
	
	String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_busseach_res);
		initView();
		
	}
	@SuppressWarnings("unchecked")
	private void initView() {
		title=(TextView) findViewById(com.androidkun.R.id.title);
		menu_left=(TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);
		lv=(ListView) findViewById(R.id.lv);
		Bundle bun=getIntent().getExtras();
		// The title is the text typed on the search screen; for station results it also becomes
		// each row's nowStation.
		String title_str=bun.getString("title");
		title.setText(title_str);
		String type=bun.getString("type");
		// Only "bus" and "station" fill the list; any other type leaves the list view without an
		// adapter.
		if(type.equals("bus")){
			ArrayList<HashMap<String, String>> tmpList = (ArrayList<HashMap<String, String>>)getIntent().getSerializableExtra("value");
			list = tmpList;
			
			HashMap<String, String> tmpMap = new HashMap<String, String>();
			HashMap<String, String> map = null;
			// Each record, for example busName "12" with forwardStation "A|B|C", becomes a row
			// with bus "12" and forward "A|B|C"; the stop strings stay unsplit here.
			for (int j = 0; j < tmpList.size(); j++) {
				tmpMap = tmpList.get(j);
				map = new HashMap<String,String>();
				map.put("bus", tmpMap.get("busName"));
				map.put("forward", tmpMap.get("forwardStation"));
				map.put("backward", tmpMap.get("backwardStation"));
				map.put("forwardNum", tmpMap.get("forwardNum"));
				map.put("backwardNum", tmpMap.get("backwardNum"));
				mylistArray.add(map);
			}
			BusSeachAdapter adapter = new BusSeachAdapter(type, this, mylistArray);
			lv.setAdapter(adapter);
		}
		else if(type.equals("station")){
			ArrayList<HashMap<String, String>> tmpList = (ArrayList<HashMap<String, String>>)getIntent().getSerializableExtra("value");
			list = tmpList;
			
			HashMap<String, String> tmpMap = new HashMap<String, String>();
			HashMap<String, String> map = null;
			for (int j = 0; j < tmpList.size(); j++) {
				tmpMap = tmpList.get(j);
				map = new HashMap<String,String>();
				map.put("bus", tmpMap.get("busName"));
				// Unlike the bus branch, station rows also carry the searched stop under
				// nowStation.
				map.put("nowStation", title_str);
				map.put("forward", tmpMap.get("forwardStation"));
				map.put("backward", tmpMap.get("backwardStation"));
				map.put("forwardNum", tmpMap.get("forwardNum"));
				map.put("backwardNum", tmpMap.get("backwardNum"));
				mylistArray.add(map);
			}
			BusSeachAdapter adapter = new BusSeachAdapter(type, this, mylistArray);
			lv.setAdapter(adapter);
		}
		
	}
	
	/**
	 * The row must carry a "direction" entry: "forward" picks the forward and forwardNum values,
	 * any other value picks the backward pair, and an absent entry makes the equals call throw.
	 */
	public void getItem(String type, HashMap<String, String> tmpMap) {
		Bundle bundle = new Bundle();
		// The keys written here are the ones BusStationShow.initView reads: type, busName,
		// station, direction, showNow and nowStation.
		bundle.putString("type",type);
		bundle.putString("busName", tmpMap.get("bus"));
		Log.e("busName", tmpMap.get("bus"));
		if(type.equals("station"))
			bundle.putString("station", ""+title.getText());
		if(tmpMap.get("direction").equals("forward")){
			bundle.putString("direction", "forward");
			bundle.putString("showNow", tmpMap.get("forward"));
			bundle.putString("nowStation", tmpMap.get("forwardNum"));
		}
		else{
			bundle.putString("direction", "backward");
			bundle.putString("showNow", tmpMap.get("backward"));
			bundle.putString("nowStation", tmpMap.get("backwardNum"));
		}
		UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_BUSSTATIONSHOW, bundle);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_left) {
			finish();
		}
	}

}
