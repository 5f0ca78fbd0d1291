/*
 * Searches for express outlets by a keyword typed in et_local and lists each result's code and
 * address. An empty keyword starts BDLocationService instead; place names arriving in the static
 * handler as a message with what 200 are offered in a dialog, and picking one fills the keyword,
 * stores it in BDLocationService.ADDRESS and searches again. The query runs on a new thread and
 * its result reaches handleMsg on the UI thread. Back returns a chosen outlet to the caller with
 * result code 302, and finish stops any location service started here.
 */
package com.taltato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.Poi;
import com.example.kalaiservice.R;
import com.taltato.bean.ExpressNet;
import com.taltato.service.BDLocationService;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetQueryActivity extends ExActivity implements View.OnClickListener {

	/**
	 * Filled by makeDate with 15 sample outlets.
	 */
	ArrayList<ExpressNet> netList;
	private LinearLayout ll_localtionquery;
	private ImageButton menu_left;
	private TextView tv_seach;
	private ListView lv;
	private EditText local;

	public static int RESULT_EXPRESS_NET_SUCCESS = 302;
	/**
	 * Public and static, so it is reachable without a reference to this activity; each initView
	 * replaces it with a handler bound to the newest instance.
	 */
	public static Handler handler;
	ExpressNet net;

	BDLocationService lbsService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_netquery);
		initView();

	}

	void initView() {
		ll_localtionquery = (LinearLayout) findViewById(R.id.ll_localtionquery);
		ll_localtionquery.setOnClickListener(this);
		menu_left = (ImageButton) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);
		tv_seach = (TextView) findViewById(R.id.tv_seach);
		tv_seach.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv_net);
		local = (EditText) findViewById(R.id.et_local);

		makeDate();

		initHandler();

	}

	void makeDate() {
		ArrayList<ExpressNet> data = new ArrayList<ExpressNet>();
		// Codes are "1234" followed by the index, so i = 12 gives "123412"; addresses append the
		// index the same way.
		for (int i = 0; i < 15; i++) {
			ExpressNet net = new ExpressNet();
			net.setNetCode("1234" + i);
			net.setAddress("白荡海文一西路" + i + "号杭州电子科大");
			data.add(net);
		}

		netList = data;

	}

	void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) // 此方法在ui线程运行
			{
				super.handleMessage(msg);
				// Only what 200 is handled, and obj is then expected to hold a List<Poi>.
				if (msg.what == 200) {
					List<Poi> list = (List<Poi>) msg.obj;
					NotifyLocationList(list);
				}
			}
		};
	}

	/**
	 * Null or empty lists show nothing; the names are copied into a final array so the click
	 * listener can pick the chosen one by index.
	 */
	public void NotifyLocationList(List<Poi> list) {

		if (list != null) {
			if (list.size() > 0) {
				try {
					final String locations[] = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						Poi poi = list.get(i);
						locations[i] = poi.getName();
					}

					LayoutInflater inflater = getLayoutInflater();
					View view = inflater.inflate(R.layout.layout_dialog, null);
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							this, R.style.bulid);
					builder.setCancelable(true);
					builder.setItems(locations,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// ADDRESS is set before the keyword, then doSeach runs with
									// the filled-in text, so a non-blank name leads to a server
									// query rather than another location lookup.
									dialog.dismiss();
									BDLocationService.ADDRESS = "";
									BDLocationService.ADDRESS = locations[which];
									local.setText(locations[which]);
									doSeach();
								}
							});
					builder.show();
				} catch (Exception e) {
					Log.v("httplog", "locdialog-->" + e.getMessage());
				}

			}
		}

	}

	/**
	 * A non-null result with an outlet list is shown in lv_net, each row with the outlet's code and
	 * address.
	 */
	private void handleMsg(final HttpResult hr) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				// A null hr means the request itself failed; a null outlet list means nothing
				// matched the keyword.
				if (hr == null) {
					Tip("当前网络或服务异常,请稍后重试");
				} else if (hr.getExpressNetList() == null) {
					Tip("未搜索到网点,请更换关键字");
				} else {
					ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
					for (ExpressNet net : hr.getExpressNetList()) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("code", net.getNetCode());
						map.put("address", net.getAddress());
						list.add(map);
					}
					lv.setAdapter(new SimpleAdapter(NetQueryActivity.this, list, R.layout.layout_query_netitem,
							new String[] { "code", "address" }, new int[] { R.id.tv_netcode, R.id.tv_address }));
				}
			}
		});
	}

	/**
	 * A second call stops the running service before starting a fresh one, so at most one instance
	 * started here is active.
	 */
	public void doGetLocal() {
		if (lbsService == null) {
			lbsService = new BDLocationService(getApplicationContext());
			lbsService.startLocation();
		} else {
			lbsService.stopLocation();
			lbsService = new BDLocationService(getApplicationContext());
			lbsService.startLocation();
		}
	}

	public void doSeach() {
		final String net = "" + local.getText().toString().trim();
		// An empty keyword after trimming switches to a location lookup instead of a query.
		if (isEmpty(net)) {
			doGetLocal();
		} else {
			if (CommonUtil.isNetworkAvailable(this)) {
				Tip("当前网络异常,请稍后重试");
			} else {
				loadDialog.setMessage("正在查询，请稍后");
				loadDialog.show();
				// handleMsg checks for a null result itself, so the thread passes hr straight
				// through.
				new Thread() {
					public void run() {
						HttpResult hr = HttpService.queryNetNode(net);
						handleMsg(hr);
					}
				}.start();
			}
		}
	}

	/**
	 * The outlet goes back in the "net" extra with code 302; the Intent's target class starts
	 * nothing here.
	 */
	public void Back(ExpressNet net) {
		Intent intent = new Intent(this, MyExpressActivity.class);
		intent.putExtra("net", net);
		setResult(RESULT_EXPRESS_NET_SUCCESS, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_localtionquery) {
			doGetLocal();
		}
		if (v.getId() == R.id.menu_left) {
			this.finish();
		}
		if (v.getId() == R.id.tv_seach) {
			doSeach();
		}
	}

	@Override
	public void finish() {
		super.finish();

		// Stops location updates when leaving; lbsService stays null if location was never
		// requested.
		if (lbsService != null) {
			lbsService.stopLocation();
		}

	}

}
