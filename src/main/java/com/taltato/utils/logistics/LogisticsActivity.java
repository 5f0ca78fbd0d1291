/*
 * Shows one parcel's tracking details from a JSON string passed as the Intent extra jsonStr.
 * onCreate binds the views before initData, because initData writes into those fields. The JSON is
 * first mapped with Gson to a PostEntity, which supplies the company, number, icon, status and a
 * timeline list. If that yields null, the same top-level fields are read one by one with org.json
 * and the timeline is left out.
 */
package com.taltato.utils.logistics;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.ExActivity;
import com.taltato.adapter.LibImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsActivity extends ExActivity {

	private ListView listView;
	private TextView tv_noitem;
	private ImageView loc_shop_img;
	private TextView mState;
	private TextView mydId;
	private TextView mLogistic;
	private TimeLineAdapter adapter;
	private TextView menu_left;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_logistics);
		initView();
		Intent intent = getIntent();
		initData(intent);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		tv_noitem = (TextView) findViewById(R.id.tv_noitem);
		mState = (TextView) findViewById(R.id.loc_state);
		mydId = (TextView) findViewById(R.id.loc_id);
		mLogistic = (TextView) findViewById(R.id.loc_commpany);
		loc_shop_img = (ImageView) findViewById(R.id.loc_shop_img);
		menu_left = (TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogisticsActivity.this.finish();
			}
		});
	}

	/**
	 * For malformed JSON the Gson step returns null, then the org.json constructor throws
	 * JSONException, which ends in the initData2 log with the views left unset.
	 */
	private void initData(Intent intent) {
		PostEntity points = GsonUtils.jsonToObject(
				intent.getStringExtra("jsonStr"), PostEntity.class);

		if (points != null) {
			mLogistic.setText(points.getCompany());
			mydId.setText(points.getNu());

			// ico is appended to a fixed host prefix, so it has to be a path relative to that
			// host.
			LibImageLoader.instance().loadImg(
					"http://www.kuaidi.com/" + points.getIco(), loc_shop_img,
					R.drawable.ig_default);
			Log.e("test", "not null");
			mState.setText(getState(points.getStatus()));
			// The adapter is attached, and the empty-list text hidden, only when data has entries;
			// otherwise tv_noitem keeps the visibility set in the layout.
			if (points.getData() != null && points.getData().size() > 0) {
				adapter = new TimeLineAdapter(LogisticsActivity.this, points
						.getData());
				listView.setAdapter(adapter);
				tv_noitem.setVisibility(View.GONE);
			}
		} else {
			Log.e("initData", "error");
			try {
				JSONObject jsonObject = new JSONObject(intent
						.getStringExtra("jsonStr"));
				// org.json's getString turns a JSON null into the text null, hence the string
				// comparison; a missing key throws instead and skips every field read after it.
				if (jsonObject.getString("company") != null
						&& !jsonObject.getString("company").equals("null")) {	
					mLogistic.setText(jsonObject.getString("company"));
				} else {
					mLogistic.setText("未知");
				}
				mydId.setText(""+jsonObject.getString("nu"));
				LibImageLoader.instance().loadImg(
						"http://www.kuaidi.com/" + jsonObject.getString("ico"),
						loc_shop_img, R.drawable.ig_default);
				mState.setText(getState(jsonObject.getInt("status")));
			} catch (JSONException e) {
				Log.e("initData2", "error");
			}
		}
	}

	/**
	 * Maps the numeric status to a label. Codes 3 and 8 share one label. The values 1 and 2,
	 * negative values and anything above 9 fall to the default, the same label shown for a missing
	 * company.
	 */
	private String getState(int State) {
		String label = "";
		switch (State) {
		case 0:
			label = "未揽件";
			break;
		case 3:
			label = "派件中";
			break;
		case 4:
			label = "已揽件";
			break;
		case 5:
			label = "疑难";
			break;
		case 6:
			label = "已签收";
			break;
		case 7:
			label = "退签";
			break;
		case 8:
			label = "派件中";
			break;
		case 9:
			label = "退回";
			break;
		default:
			label = "未知";
			break;
		}
		return label;
	}

}
