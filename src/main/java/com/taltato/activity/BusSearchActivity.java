/*
 * Lets the user type a bus line or stop name, pick the query kind with two radio buttons, and run
 * the query off the main thread. onClick reads the field and, according to searchFlag, starts
 * stationSearch or busSearch. Each of these shows loadDialog, calls HttpService.busStationQuery on
 * a new thread and hands a non-null result to handlerMsg. handlerMsg moves back to the UI thread,
 * closes the dialog, and either shows a tip or opens BusSearchResult with the returned list.
 */
package com.taltato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;

public class BusSearchActivity extends ExActivity implements OnClickListener {
	private TextView menu_left;
	private TextView btnBusSearch;
	private EditText et_BusName;
	private RadioGroup rg_http;
	private RadioButton rb_one, rb_tow;
	/**
	 * Holds the tag of the checked radio button; the default "0" matches the tag given to rb_one,
	 * so a search made before any change runs stationSearch.
	 */
	private String searchFlag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bussearch);
		initView();
	}

	private void initView() {
		menu_left = (TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);
		btnBusSearch = (TextView) findViewById(R.id.btnBusSearch);
		btnBusSearch.setOnClickListener(this);
		et_BusName = (EditText) findViewById(R.id.et_BusName);
		rg_http = (RadioGroup) findViewById(R.id.rg_http);
		rb_one = (RadioButton) findViewById(R.id.rad_one);
		// The tags "0" and "1" are what the check listener copies into searchFlag, and onClick
		// compares against exactly these strings.
		rb_one.setTag("0");
		rb_tow = (RadioButton) findViewById(R.id.rad_two);
		rb_tow.setTag("1");
		// 获取选择状态
		rg_http.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The tag of the newly checked button, not its id, decides the query kind.
						int id = group.getCheckedRadioButtonId();
						RadioButton mRadioButton = (RadioButton) findViewById(id);
						searchFlag = mRadioButton.getTag().toString();
					}
				});
	}

	
	/**
	 * Queries the "allStationQuery" action for the keyword; a result is reported as type 0, the
	 * "bus" case of handlerMsg.
	 */
	private void busSearch(final String keyword) {
		loadDialog.setMessage("正在处理，请稍后");
		loadDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResult hr = HttpService.busStationQuery("allStationQuery",
						keyword);
				if (hr != null) {
					handlerMsg(hr, 0);
				} else {
					Tip("服务异常,请稍后重试");
					loadDialog.dismiss();
				}

			}
		}).start();
	}

	/**
	 * Queries the "busQuery" action for the keyword; a result is reported as type 1, the "station"
	 * case of handlerMsg.
	 */
	private void stationSearch(final String keyword) {
		
		loadDialog.setMessage("正在处理，请稍后");
		loadDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResult hr = HttpService.busStationQuery("busQuery", keyword);
				if (hr != null) {
					handlerMsg(hr, 1);
				} else {
					Tip("服务异常,请稍后重试");
					loadDialog.dismiss();
				}

			}
		}).start();
	}
	
	/**
	 * Wraps its body in runOnUiThread because it is called from the worker threads above and
	 * touches the dialog and views and starts an activity.
	 */
	private void handlerMsg(final HttpResult hr, final int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(loadDialog != null) {
					loadDialog.dismiss();
				}
				switch (type) {
				case 0:
					// A null list and an empty list both end in the same not-found tip; only a
					// non-empty list opens the result screen.
					if (hr.getBusList() == null) {
						Tip("未查询到该公交信息");
						break;
					}
					if (hr.getBusList().size() > 0) {
						Intent intent = new Intent(BusSearchActivity.this,
								BusSearchResult.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", "bus");
						// The title is read from the input field when the reply arrives, so an
						// edit made while the query runs becomes the title.
						bundle.putString("title", "" +et_BusName.getText());
						// The list goes in as the "value" extra, which BusSearchResult reads back
						// with getSerializableExtra.
						intent.putExtra("value", hr.getBusList());
						intent.putExtras(bundle);
						startActivity(intent);
					} else
						Tip("未查询到该公交信息");
					break;
				case 1:
					if (hr.getBusList() == null) {
						Tip("未查询到站点信息");
						break;
					}
					if (hr.getBusList().size() > 0) {
						Intent intent = new Intent(BusSearchActivity.this,
								BusSearchResult.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", "station");
						bundle.putString("title", "" +et_BusName.getText());
						intent.putExtra("value", hr.getBusList());
						intent.putExtras(bundle);
						startActivity(intent);
					} else
						Tip("未查询到站点信息");
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_left) {
			finish();
		}
		if (v.getId() == R.id.btnBusSearch) {
			// Concatenating with "" turns the field's CharSequence into a String before the empty
			// check.
			String keyword = "" + et_BusName.getText();
			if (isEmpty(keyword))
				Tip("请先输入要查询的公交站点或公交路线");
			else {
				// A searchFlag other than "0" or "1" starts no query.
				if (searchFlag.equals("0"))
					stationSearch(keyword);
				else if (searchFlag.equals("1"))
					busSearch(keyword);
			}

		}
	}

}
