/*
 * Lists the logged-in user's repair orders fetched from HttpService.getFixQuery, with a status
 * filter picked from a dialog and two tabs that split the last fetched rows by score. Each fetch
 * runs on a new thread and passes its HttpResult to HandleMsg, which switches to the UI thread,
 * dismisses the loading dialog, stops the pull-to-refresh and stores the rows in list. The
 * evaluated and unevaluated tabs only filter that stored list locally, so they show whatever the
 * latest fetch returned. Coming back from the new-order screen or the evaluation screen with a
 * success code refetches every status.
 */
package com.taltato.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.ErrorFixQueryAdapter;
import com.taltato.bean.ErrorFixQuery;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.RefreshableView;

import java.util.ArrayList;

public class MyErrorFix extends ExActivity implements View.OnClickListener {

	/**
	 * Status codes sent to HttpService.getFixQuery; Query_FIX_All (-1) asks for every status.
	 */
	private static final int Query_FIX_UNDONE = 0;
	private static final int Query_FIX_DONE = 1;
	private static final int Query_FIX_WAIT = 100;
	private static final int Query_FIX_IMP = 101;
	private static final int Query_FIX_All = -1;

	/**
	 * Request and result code pairs checked in onActivityResult: REQUEST_FOR_EVA with EVA_SUCCESS
	 * comes back from RepairEva, REQUEST_FOR_FIX with SUCCESS_FOR_FIX from ErrorFix, and either
	 * pair triggers a full refetch.
	 */
	public static int REQUEST_FOR_EVA = 2;
	public static int EVA_SUCCESS = 3;
	public static int REQUEST_FOR_FIX = 0;
	public static int SUCCESS_FOR_FIX = 1;

	private Context mContext = null;
	private TextView ib_back;
	private ListView lv;
	private TextView tv_submit;
	private LinearLayout ll_down;
	private ListView lvItemLevel = null;
	private PopupWindow popupWindow = null;

	/**
	 * Order matters: statusDialog maps index 0 to 4 onto UNDONE, DONE, WAIT, IMP and All.
	 */
	private String[] itemLevel = { "未维修", "已维修", "暂缓", "无法处理", "全部" };

	/**
	 * Status label used in HandleMsg's empty-result messages; empty for the all-status query.
	 */
	private String type = "";

	/**
	 * Rows from the last fetch, or null after a fetch returned none; evaluate and unEvaluate read
	 * it.
	 */
	ArrayList<ErrorFixQuery> list = null;
	ArrayAdapter<String> adapterLevel = null;

	private LinearLayout ll_unevaluate;
	private LinearLayout ll_evaluate;
	private TextView tv_evaluate;
	private TextView tv_unevaluate;
	private TextView tv_nomsg;
	private RefreshableView refreshableView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_myerrorfix);
		mContext = this;
		initView();
	}

	void initView() {
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		ib_back = (TextView) findViewById(R.id.menu_left);
		ib_back.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv_fix);
		ll_down = (LinearLayout) findViewById(R.id.ll_down);
		ll_down.setOnClickListener(this);
		ll_unevaluate = (LinearLayout) findViewById(R.id.ll_unevaluate);
		ll_unevaluate.setOnClickListener(this);
		ll_evaluate = (LinearLayout) findViewById(R.id.ll_evaluate);
		ll_evaluate.setOnClickListener(this);
		tv_evaluate = (TextView) findViewById(R.id.tv_evaluate); // 已评价
		tv_unevaluate = (TextView) findViewById(R.id.tv_unevaluate); // 未评价
		tv_nomsg = (TextView) findViewById(R.id.tv_nomsg);

		// refreshableView is looked up after this call, yet HandleMsg can use it because its work
		// is posted to the UI thread and only runs after onCreate returns.
		refreshQueryfix(Query_FIX_All);

		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		// A pull always refetches all statuses through initfresh, whatever filter the dialog last
		// chose.
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						initfresh();
					}
				}, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FOR_FIX && resultCode == SUCCESS_FOR_FIX) {
			refreshQueryfix(Query_FIX_All);
		}
		if (requestCode == REQUEST_FOR_EVA && resultCode == EVA_SUCCESS) {
			refreshQueryfix(Query_FIX_All);
		}
	}

	/**
	 * Same request as refreshQueryfix(Query_FIX_All) but with no loading dialog; every path ends
	 * in finishRefreshing so the pull header closes.
	 */
	void initfresh() {
		if (CommonUtil.isNetworkAvailable(this)) {
			Tip("当前网络异常,请稍后重试");
			refreshableView.finishRefreshing();
		} else {
			final String loginUser = PreferenceUitl.getSharedPreference(this,
					"logined_user");
			// The login name is read before the thread starts, and the network call runs off the
			// UI thread.
			new Thread() {
				public void run() {
					HttpResult hr = HttpService.getFixQuery(loginUser,
							Query_FIX_All);
					if (hr != null) {
						HandleMsg(hr);
					} else {
						Tip("当前网络或服务异常,请稍后重试");
						// finishRefreshing touches the view, so it is posted to the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								refreshableView.finishRefreshing();
							}
						});
					}
				}
			}.start();
		}
	}

	/**
	 * The parameter type shadows the field of the same name: here it is the numeric status sent to
	 * the server, while the field holds the label.
	 */
	void refreshQueryfix(final int type) {
		if (CommonUtil.isNetworkAvailable(this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			// Dismissed later either in HandleMsg or in the null-result branch below.
			loadDialog.setMessage("正在查询，请稍后");
			loadDialog.show();
			final String loginUser = PreferenceUitl.getSharedPreference(this,
					"logined_user");
			new Thread() {
				public void run() {
					HttpResult hr = HttpService.getFixQuery(loginUser, type);
					if (hr != null) {
						HandleMsg(hr);
					} else {
						Tip("当前网络或服务异常,请稍后重试");
						if (loadDialog != null) {
							loadDialog.dismiss();
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Passes the order to RepairEva; EVA_SUCCESS on return refetches all orders.
	 */
	public void doGotoEva(ErrorFixQuery data) {
		Intent intent = new Intent(this, RepairEva.class);
		intent.putExtra("data", data);
		startActivityForResult(intent, REQUEST_FOR_EVA);
	}

	/**
	 * Callers pass only non-null results; a non-null list replaces list and the adapter and clears
	 * tv_nomsg.
	 */
	private void HandleMsg(final HttpResult hr) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				// A null list clears the adapter and the cached list, so rows from an earlier
				// filter are not left on screen or in the tabs.
				if (hr.getErrorfixList() == null) {
					Tip("未查询到您的" + type + "订单");
					tv_nomsg.setText("暂无" + type + "订单");
					lv.setAdapter(null);
					list = null;
					refreshableView.finishRefreshing();
				} else {
					list = hr.getErrorfixList();
					ErrorFixQueryAdapter adapter = new ErrorFixQueryAdapter(
							MyErrorFix.this, hr.getErrorfixList());
					lv.setAdapter(adapter);
					tv_nomsg.setText("");
					refreshableView.finishRefreshing();
				}
			}
		});
	}

	public void statusDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.bulid);
		builder.setTitle("请选择订单状态");
		// Setting type after starting the fetch still works: HandleMsg's runnable is posted to the
		// UI thread and cannot run until this click handler returns, so the empty-result tips see
		// the new label.
		builder.setItems(itemLevel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					refreshQueryfix(Query_FIX_UNDONE);
					type = "未维修";
					break;
				case 1:
					refreshQueryfix(Query_FIX_DONE);
					type = "已维修";
					break;
				case 2:
					refreshQueryfix(Query_FIX_WAIT);
					type = "暂缓";
					break;
				case 3:
					refreshQueryfix(Query_FIX_IMP);
					type = "无法处理";
					break;
				case 4:
					refreshQueryfix(Query_FIX_All);
					type = "";
					break;
				// Not reached with the five items in itemLevel; it only logs.
				default:
					Log.v("myLog", "其他");
					break;
				}
			}
		});

		builder.show();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_submit) {
			Intent intent = new Intent(this, ErrorFix.class);
			startActivityForResult(intent, REQUEST_FOR_FIX);

		} else if (v.getId() == R.id.menu_left) {
			this.finish();
		} else if (v.getId() == R.id.ll_down) {
			statusDialog();
		} else if (v.getId() == R.id.ll_unevaluate) {
			// The chosen tab gets the underline and blue text, the other a white background and
			// grey text, then the stored list is filtered.
			ll_unevaluate.setBackgroundResource(R.drawable.frameunderline);
			ll_evaluate.setBackgroundColor(Color.WHITE);
			tv_evaluate.setTextColor(0xff333333);
			tv_unevaluate.setTextColor(0xff278eed);
			unEvaluate();

			tv_nomsg.setText("暂无待评价订单");
		} else if (v.getId() == R.id.ll_evaluate) {
			ll_evaluate.setBackgroundResource(R.drawable.frameunderline);
			ll_unevaluate.setBackgroundColor(Color.WHITE);
			tv_evaluate.setTextColor(0xff278eed);
			tv_unevaluate.setTextColor(0xff333333);
			evaluate();

			tv_nomsg.setText("暂无已评价订单");
		}
	}

	/**
	 * Keeps orders whose score is not "0". If no fetch has found orders, list is null and the
	 * ListView is left as it was.
	 */
	public void evaluate() {
		ArrayList<ErrorFixQuery> evaluatedList = new ArrayList<ErrorFixQuery>();

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ErrorFixQuery data = list.get(i);
				// A null score would throw here; with scores "0", "4", "0" only the middle order
				// is kept.
				if (!data.getScore().equals("0")) {
					evaluatedList.add(data);
				}
			}

			ErrorFixQueryAdapter adapter = new ErrorFixQueryAdapter(this, evaluatedList);
			lv.setAdapter(adapter);

		}

	}

	/**
	 * Mirror of evaluate: keeps orders whose score is exactly "0", and leaves the ListView as it
	 * was while list is null.
	 */
	public void unEvaluate() {
		ArrayList<ErrorFixQuery> unevaluatedList = new ArrayList<ErrorFixQuery>();

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ErrorFixQuery data = list.get(i);
				if (data.getScore().equals("0")) {
					unevaluatedList.add(data);
				}
			}

			ErrorFixQueryAdapter adapter = new ErrorFixQueryAdapter(this, unevaluatedList);
			lv.setAdapter(adapter);

		}

	}

}
