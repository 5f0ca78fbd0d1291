/*
 * Shows a courier's parcel orders in a pull-to-refresh list and lets the courier filter them by
 * service point, order status and day. Each filter choice updates the shared fields typeFlag,
 * netName and dateName, and every reload sends these three values to
 * HttpService.expresserQuerExpress on a worker thread. Replies come back through handleMessage,
 * which switches to the UI thread, hides the loading dialog and routes the reply by a doWhat code.
 * A reply either goes to list rendering or moves the two-step order acceptance along.
 * makeExpresserQueryData keeps one adapter and one backing list alive and refills them on every
 * later load, while the mail and detail screens report back through onActivityResult, which
 * triggers a reload.
 */
package com.taltato.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.PullToRefreshRecyclerView;
import com.androidkun.callback.PullToRefreshListener;
import com.example.kalaiservice.R;
import com.taltato.adapter.ExpresserQuery_RecyclerAdapter;
import com.taltato.bean.ExpressNet;
import com.taltato.bean.ExpresserQueryExpressBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;
import com.taltato.view.KCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 快递员列表页面
 */
public class ExpresserIndexActivity extends ExActivity implements View.OnClickListener {
	private Context mContext = null;
	private LinearLayout querynet, querystatus, querydate;
	private TextView tv_nomsg, menu_left;
	private PullToRefreshRecyclerView lv;
	/**
	 * Status labels in dialog order; indexes 0 to 5 map to status codes 102 to 107 in
	 * statusDialog, and index 6 clears the status filter.
	 */
	private String[] itemLevel = { "待接单", "待确认", "待取件", "已取件", "待付款", "已付款", "全部" };
	/**
	 * Label of the current status filter, shown in tv_status and in the empty-list message; an
	 * empty string means no status filter.
	 */
	private String type = "";
	/**
	 * doWhat codes for handleMessage; SUCCESS_CONFIRM is also compared as a result code from the
	 * detail screen, and the initial load uses the bare code 3.
	 */
	public static final int GET_EXPRESS_DATA = 0X69;
	public static final int FIRST_CONFIRM = 0X6a;
	public static final int SECOND_CONFIRM = 0X6b;
	public static final int SUCCESS_CONFIRM = 0X6c;
	/**
	 * Current status filter, sent to the server as text: -1 for all statuses, otherwise one of the
	 * codes 102 to 107.
	 */
	private int typeFlag = -1;
	ExpresserQuery_RecyclerAdapter adapter_rec = null;
	private Dialog mDialog = null;
	/**
	 * Service point and day filters; "-1" is sent as-is to mean no filter on that field.
	 */
	String netName = "-1";
	String dateName = "-1";

	private TextView tv_netName, tv_datequery, tv_status, tv_submit;
	ExpresserQueryExpressBean dealdata;

	// 网点列表
	private ArrayList<ExpressNet> netWorkList = null;

	/**
	 * Request and result codes exchanged with the mail and detail screens through
	 * startActivityForResult and onActivityResult.
	 */
	public static final int MAIL_REQUEST = 0x190;
	public static final int MAIL_SUCCESS_RESPONE = 0x191;
	public static final int DETAIL_REQUEST = 0x192;
	public static final int DETAIL_SUCCESS_RESPONE = 0x193;
	public static final int DETAIL_SUCCESS_CANCLE = 0x194;

	// 日历
	String date = null;

	/**
	 * Backing list held by adapter_rec; later loads clear and refill it in place, so the adapter
	 * keeps the same list object.
	 */
	ArrayList<ExpresserQueryExpressBean> listBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_expresser_index);
		mContext = this;
		initView();
	}

	void initView() {
		// The load dialog cannot be dismissed by the user, so each request path dismisses it
		// itself.
		loadDialog.setCancelable(false);
		querynet = (LinearLayout) findViewById(R.id.ll_express_querynet);
		querynet.setOnClickListener(this);
		querystatus = (LinearLayout) findViewById(R.id.ll_express_querystatus);
		querystatus.setOnClickListener(this);
		querydate = (LinearLayout) findViewById(R.id.ll_express_querydate);
		querydate.setOnClickListener(this);
		menu_left = (TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);

		tv_nomsg = (TextView) findViewById(R.id.tv_nomsg);
		tv_netName = (TextView) findViewById(R.id.tv_netName);
		tv_datequery = (TextView) findViewById(R.id.tv_datequery);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);

		lv = (PullToRefreshRecyclerView) findViewById(R.id.pullToRefreshRV);

		initPullRefresh();

		// The service point request runs alongside the first list load, and the two finish
		// independently.
		new GetNet().execute();

		initList();

	}

	/**
	 * 刷新
	 */
	private void initPullRefresh() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);// 这里用线性显示 类似于listview
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		lv.setLayoutManager(layoutManager);
		lv.setPullRefreshEnabled(true);// 设置下拉刷新是否可用
		lv.setLoadingMoreEnabled(false);// 设置上拉加载是否可用
		lv.displayLastRefreshTime(true);// 在列表顶部显示上次刷新时间
		lv.setPullToRefreshListener(listener);
	}

	PullToRefreshListener listener = new PullToRefreshListener() { // 创建刷新监听对象

		@Override
		public void onRefresh() {// 下拉刷新的任务操作
			// The 500 ms delay defers the reload; the refresh indicator is then ended by
			// handleMessage or by flashExpresserList's failure path.
			lv.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshList();// 在此执行刷新列表操作
				}
			}, 500);
		}

		@Override
		public void onLoadMore() {// 上拉加载更多的任务操作
			// Loading more is disabled in initPullRefresh; this handler fetches nothing and only
			// ends the indicator after 3 seconds.
			lv.postDelayed(new Runnable() {
				@Override
				public void run() {
					lv.setLoadMoreComplete();// 告知加载更多完毕
				}
			}, 3000);
		}
	};

	/**
	 * 刷新数据
	 */
	private void refreshList() {
		// Re-queries with the current filters, sending typeFlag as the status text; for example
		// typeFlag 104 sends "104" and labels the list 待取件. A typeFlag outside these cases sends
		// no request.
		switch (typeFlag) {
		case -1:
			type = "";
			flashExpresserList("-1", netName, dateName);
			break;
		case 102:
			type = "待接单";
			flashExpresserList("102", netName, dateName);
			break;
		case 103:
			type = "待确认";
			flashExpresserList("103", netName, dateName);
			break;
		case 104:
			type = "待取件";
			flashExpresserList("104", netName, dateName);
			break;
		case 105:
			type = "已取件";
			flashExpresserList("105", netName, dateName);
			break;
		case 106:
			type = "待付款";
			flashExpresserList("106", netName, dateName);
			break;
		case 107:
			type = "已付款";
			flashExpresserList("107", netName, dateName);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void initList() {
		// A request is sent only when CommonUtil.isNetworkAvailable returns false; otherwise only
		// a tip is shown.
		if (CommonUtil.isNetworkAvailable(ExpresserIndexActivity.this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在获取待处理快递列表，请稍后");
			loadDialog.show();
			new Thread() {
				@Override
				public void run() {
					String loginedExpresser = PreferenceUitl.getSharedPreference(
							ExpresserIndexActivity.this, "logined_user");
					// All three filters are "-1", so the request has no filter, and handleMessage
					// code 3 then picks which status group to show first.
					HttpResult hr = HttpService.expresserQuerExpress(
							loginedExpresser, "-1", "-1", "-1");
					// Only an error field of "0" counts as success; a null result or any other
					// error shows a tip and closes the dialog.
					if (hr != null && hr.getError().equals("0")) {
						handleMessage(hr, 3, null);
					} else {
						Tip("当前网络或服务异常,请稍后重试");
						if (loadDialog != null) {
							loadDialog.dismiss();
						}
					}
				};
			}.start();
		}
	}

	@SuppressWarnings("deprecation")
	void handleMessage(final HttpResult hr, final int doWhat, final ExpresserQueryExpressBean data) {
		// Every branch touches views, so the work is posted to the UI thread, since callers run on
		// worker threads.
		runOnUiThread(new Runnable() {
			public void run() {
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				try {
					// The pull-to-refresh indicator is ended on every reply, and any exception
					// thrown here is ignored so the reply still gets handled.
					lv.setRefreshComplete();
				} catch (Exception e) {
				}
				if (doWhat == GET_EXPRESS_DATA) {
					makeExpresserQueryData(hr.getExpresserQueryExpressList());
				}
				if (doWhat == FIRST_CONFIRM) {
					dealFirtHttpResponse(hr, data);
				}
				if (doWhat == SECOND_CONFIRM) {
					Tip("接单成功");
					// After a successful second confirmation the list is reloaded as on first
					// open, which resets the status filter to the first non-empty group.
					if (adapter_rec != null) {
						initList();
					}
				}
				// Initial load: orders are sorted into groups by status code, and status 106 or
				// any other code falls into no group.
				if (doWhat == 3) {
					ArrayList<ExpresserQueryExpressBean> data = hr
							.getExpresserQueryExpressList();

					ArrayList<ExpresserQueryExpressBean> waitGet = new ArrayList<ExpresserQueryExpressBean>();
					ArrayList<ExpresserQueryExpressBean> geted = new ArrayList<ExpresserQueryExpressBean>();
					ArrayList<ExpresserQueryExpressBean> wait = new ArrayList<ExpresserQueryExpressBean>();
					ArrayList<ExpresserQueryExpressBean> waitSure = new ArrayList<ExpresserQueryExpressBean>();
					ArrayList<ExpresserQueryExpressBean> payed = new ArrayList<ExpresserQueryExpressBean>();

					if (data != null && data.size() > 0) {
						for (int i = 0; i < data.size(); i++) {
							ExpresserQueryExpressBean bean = data.get(i);

							if (bean.getStatus().equals("102")) {
								wait.add(bean);
							} else if (bean.getStatus().equals("103")) {
								waitSure.add(bean);
							} else if (bean.getStatus().equals("104")) {
								waitGet.add(bean);
							} else if (bean.getStatus().equals("107")) {
								payed.add(bean);
							} else if (bean.getStatus().equals("105")) {
								geted.add(bean);
							}
						}

						// Groups are tried in a fixed order: 102, 103, 104, 105, then 107; the
						// first non-empty one is shown and sets type and typeFlag. Example: with
						// no 102 or 103 orders but two 104 orders, the list shows those two under
						// 待取件 with typeFlag 104.
						if (wait.size() > 0) {
							type = "待接单";
							typeFlag = 102;
							makeExpresserQueryData(wait);
						} else if (waitSure.size() > 0) {
							type = "待确认";
							typeFlag = 103;
							makeExpresserQueryData(waitSure);
						} else if (waitGet.size() > 0) {
							type = "待取件";
							typeFlag = 104;
							makeExpresserQueryData(waitGet);
						} else if (geted.size() > 0) {
							type = "已取件";
							typeFlag = 105;
							makeExpresserQueryData(geted);
						} else if (payed.size() > 0) {
							type = "已付款";
							typeFlag = 107;
							makeExpresserQueryData(payed);
						} else {
							type = "待付款";
							typeFlag = 106;
							makeExpresserQueryData(data);
						}
					} else {
						// With no orders at all, the status filter is reset and the empty message
						// is shown.
						type = "";
						typeFlag = -1;
						makeExpresserQueryData(data);
						tv_status.setText("按状态查询");
					}
				}
			}
		});
	}

	void makeExpresserQueryData(
			ArrayList<ExpresserQueryExpressBean> expressQueryExpressList) {

		// A null or empty result empties the backing list in place, so an existing adapter shows
		// nothing; the message names the current label, for example type 待取件 gives 暂无待取件数据.
		if (expressQueryExpressList == null
				|| expressQueryExpressList.size() == 0) {
			tv_nomsg.setText("暂无" + type + "数据");
			tv_nomsg.setVisibility(View.VISIBLE);
			if (listBean != null) {
				listBean.clear();
			}
			if (adapter_rec != null)
				adapter_rec.notifyDataSetChanged();
		} else {

			if (!isEmpty(type)) {
				tv_status.setText(type);
			} else {
				tv_status.setText("按状态查询");
			}

			tv_nomsg.setVisibility(View.GONE);
			// The first non-empty result becomes the adapter's backing list directly; the adapter
			// is created once and then reused.
			if (adapter_rec == null) {
				listBean = expressQueryExpressList;
				adapter_rec = new ExpresserQuery_RecyclerAdapter(
						ExpresserIndexActivity.this, listBean);
				lv.setAdapter(adapter_rec);
			} else {
				// Copying into listBean rather than replacing it keeps the list the adapter holds
				// in step with the new data.
				if (listBean != null) {
					listBean.clear();
					listBean.addAll(expressQueryExpressList);
				}
				adapter_rec.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reloads with the given filters behind the blocking load dialog; used when a filter changes
	 * or a child screen returns.
	 */
	void initExpresserList(final String type, final String keywords,
			final String dates) {
		if (CommonUtil.isNetworkAvailable(ExpresserIndexActivity.this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在获取待处理快递列表，请稍后");
			loadDialog.show();
			new Thread() {
				@Override
				public void run() {
					String loginedExpresser = PreferenceUitl.getSharedPreference(
							ExpresserIndexActivity.this, "logined_user");
					HttpResult hr = HttpService.expresserQuerExpress(
							loginedExpresser, type, keywords, dates);
					if (hr != null && hr.getError().equals("0")) {
						handleMessage(hr, GET_EXPRESS_DATA, null);
					} else {
						Tip("服务异常,请稍后重试");
						if (loadDialog != null) {
							loadDialog.dismiss();
						}
					}
				};
			}.start();
		}
	}

	/**
	 * Same request as initExpresserList but without the load dialog, since the pull-to-refresh
	 * header already shows progress.
	 */
	void flashExpresserList(final String type, final String keywords,
			final String dates) {
		if (CommonUtil.isNetworkAvailable(ExpresserIndexActivity.this)) {
			Tip("当前网络异常,请稍后重试");
			lv.setRefreshComplete();
		} else {
			new Thread() {
				@Override
				public void run() {
					String loginedExpresser = PreferenceUitl.getSharedPreference(
							ExpresserIndexActivity.this, "logined_user");
					HttpResult hr = HttpService.expresserQuerExpress(
							loginedExpresser, type, keywords, dates);
					if (hr != null && hr.getError().equals("0")) {
						handleMessage(hr, GET_EXPRESS_DATA, null);
					} else {
						Tip("服务异常,请稍后重试");
						if (loadDialog != null) {
							loadDialog.dismiss();
						}
						// This branch runs on the worker thread, so the indicator is ended through
						// lv.post on the UI thread.
						lv.post(new Runnable() {
							public void run() {
								lv.setRefreshComplete();
							}
						});
					}
				};
			}.start();
		}
	}

	/**
	 * 第一步，确认接单
	 * 
	 * @param data
	 */
	public void doGetTaskRequest(final ExpresserQueryExpressBean data) {
		if (CommonUtil.isNetworkAvailable(ExpresserIndexActivity.this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在确认状态");
			loadDialog.show();
			// First of two acceptance requests, keyed by the order code and the logged-in courier;
			// any non-null reply goes to dealFirtHttpResponse via FIRST_CONFIRM, whatever its
			// status.
			new Thread() {
				@Override
				public void run() {
					String loginedExpresser = PreferenceUitl.getSharedPreference(
							ExpresserIndexActivity.this, "logined_user");
					Log.e("test-theID", data.getCode() + "");
					HttpResult hr = HttpService.ExpresserFirstConfirmAcceptTask(
							data.getCode() + "", loginedExpresser);
					loadDialog.dismiss();
					dealdata = data;
					if (hr != null)
						handleMessage(hr, FIRST_CONFIRM, data);
					else {
						Tip("当前网络或服务异常,请稍后重试");
						if (loadDialog != null) {
							loadDialog.dismiss();
						}
					}
				};
			}.start();
		}
	}

	/**
	 * 处理 ”第一次确认服务器返回状态“
	 * 
	 * @param hr
	 */
	void dealFirtHttpResponse(HttpResult hr, ExpresserQueryExpressBean data) {
		// Status "1" goes straight on to the second confirmation; "-100" means the order has
		// already been taken, and any other status shows a general failure.
		dealdata = data;
		if (hr.getStatus().equals("1")) {
			dialog(data);
		} else if (hr.getStatus().equals("-100")) {
			Tip("接单失败,该单已被接");
		} else {
			Tip("接单失败");
		}
	}

	public void dialog(ExpresserQueryExpressBean data) {
		// The second confirmation runs at once, without asking the user.
		dealdata = data;
		doSencondConfirm(data);
	}

	/**
	 * 第二步，再次确认
	 * 
	 * @param data
	 */
	public void doSencondConfirm(final ExpresserQueryExpressBean data) {
		if (CommonUtil.isNetworkAvailable(ExpresserIndexActivity.this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在确认状态");
			loadDialog.show();
			new Thread() {
				@Override
				public void run() {
					String loginedExpresser = PreferenceUitl.getSharedPreference(
							ExpresserIndexActivity.this, "logined_user");
					// Only a reply status of "1" counts as accepted; it then reaches handleMessage
					// with SECOND_CONFIRM, which shows 接单成功 and reloads the list.
					HttpResult hr = HttpService.ExpresserSecondConfirmAcceptTask(
							data.getCode() + "", loginedExpresser);
					if (hr == null || hr.toString() == "") {
						if (loadDialog != null) {
							loadDialog.dismiss();
						}
						Tip("服务器返回异常");
					} else {
						if (hr.getStatus().equals("1")) {
							handleMessage(hr, SECOND_CONFIRM, data);
						} else {
							if (loadDialog != null) {
								loadDialog.dismiss();
							}
							Tip("确认失败");
						}
					}
				};
			}.start();
		}
	}

	/**
	 * 跳转邮寄页面
	 */
	public void doMail(ExpresserQueryExpressBean data) {
		dealdata = data;
		// The chosen order is passed as the "data" extra, and a result of MAIL_SUCCESS_RESPONE
		// triggers a reload in onActivityResult.
		Intent intent = new Intent(this, ExpresserMail.class);
		intent.putExtra("data", data);
		startActivityForResult(intent, MAIL_REQUEST);
	}

	public void doShowExpressDetail(ExpresserQueryExpressBean data) {
		dealdata = data;
		Intent intent = new Intent(this, ExpressItemActivity.class);
		intent.putExtra("data", data);
		startActivityForResult(intent, DETAIL_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads happen only if adapter_rec exists, that is, once a non-empty list has been
		// shown. Most branches keep the current filters; SUCCESS_CONFIRM loads status 102 with no
		// service point or day filter, and -100 repeats the initial load.
		if (requestCode == MAIL_REQUEST && resultCode == MAIL_SUCCESS_RESPONE) {
			if (adapter_rec != null) {
				initExpresserList(typeFlag + "", netName, dateName);
			}
		} else if (requestCode == DETAIL_REQUEST
				&& resultCode == DETAIL_SUCCESS_RESPONE) {
			// A successful detail result reloads through the refresh path, without the load
			// dialog.
			if (adapter_rec != null) {
				flashExpresserList(typeFlag + "", netName, dateName);
			}
		} else if (requestCode == DETAIL_REQUEST
				&& resultCode == DETAIL_SUCCESS_CANCLE) {
			if (adapter_rec != null) {
				initExpresserList(typeFlag + "", netName, dateName);
			}
		} else if (requestCode == DETAIL_REQUEST
				&& resultCode == SUCCESS_CONFIRM) {
			if (adapter_rec != null) {
				initExpresserList("102", "-1", "-1");
			}
		} else if (requestCode == DETAIL_REQUEST && resultCode == -100) {
			if (adapter_rec != null) {
				initList();
			}
		}
	}

	public void Netdialog() {
			// 复制网点列表，避免每次打开都向其追加“全部”
			final ArrayList<ExpressNet> array = netWorkList != null
					? new ArrayList<ExpressNet>(netWorkList)
					: new ArrayList<ExpressNet>();
			// A synthetic entry with the netCode 全部 is appended last; choosing it clears the
			// service point filter.
			ExpressNet allNets = new ExpressNet();
			allNets.setNetCode("全部");
			array.add(allNets);
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.bulid);
			builder.setTitle("选择一个网点");
			final String[] netCodes = new String[array.size()];
			for (int i = 0; i < array.size(); i++) {
				ExpressNet bean = array.get(i);
				Log.e("getNet", bean.getNetCode());
				netCodes[i] = bean.getNetCode();
			}

			builder.setItems(netCodes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The last index is always the 全部 entry; for example, with two service points
					// they are indexes 0 and 1, and index 2 resets netName to "-1".
					if (which == array.size() - 1) {
						tv_netName.setText("按网点查询");
						netName = "-1";
						initExpresserList(typeFlag + "", netName, dateName);
					} else {
						tv_netName.setText(netCodes[which]);
						// The chosen service point's netCode itself becomes the filter value sent
						// to the server.
						netName = netCodes[which];
						initExpresserList(typeFlag + "", netName, dateName);
					}
				}
			});

			builder.show();
	}

	public void statusDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.bulid);
		builder.setTitle("请选择订单状态");
		builder.setItems(itemLevel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Each choice sets the label and status code together and reloads with the current
				// service point and day filters; for example, index 3 sets 已取件 and sends "105".
				switch (which) {
				case 0:
					type = "待接单";
					typeFlag = 102;
					initExpresserList(typeFlag + "", netName, dateName);
					break;
				case 1:
					type = "待确认";
					typeFlag = 103;
					initExpresserList(typeFlag + "", netName, dateName);
					break;
				case 2:
					type = "待取件";
					typeFlag = 104;
					initExpresserList(typeFlag + "", netName, dateName);
					break;
				case 3:
					type = "已取件";
					typeFlag = 105;
					initExpresserList(typeFlag + "", netName, dateName);
					break;
				case 4:
					type = "待付款";
					typeFlag = 106;
					initExpresserList(typeFlag + "", netName, dateName);
					break;
				case 5:
					type = "已付款";
					typeFlag = 107;
					initExpresserList(typeFlag + "", netName, dateName);
					break;
				case 6:
					type = "";
					typeFlag = -1;
					initExpresserList(typeFlag + "", netName, dateName);
				default:
					Log.v("myLog", "其他");
					break;
				}

				// The header shows the chosen label, or the default prompt when the status filter
				// was cleared.
				if (!isEmpty(type)) {
					tv_status.setText(type);
				} else {
					tv_status.setText("按状态查询");
				}
			}
		});
		builder.show();
	}

	public void onClick(View v) {
		// Clicks are matched by view id, and each id opens its own dialog, popup or screen.
		if (v.getId() == R.id.menu_left) {
			finish();
		}

		if (v.getId() == R.id.ll_express_querynet) {
			Netdialog();
		}

		if (v.getId() == R.id.ll_express_querystatus) {
			statusDialog();
		}

		if (v.getId() == R.id.ll_express_querydate) {
			// Constructing the popup is enough to show it, anchored at the bottom of the screen.
			new PopupWindows(this, querydate);
		}

		if (v.getId() == R.id.tv_submit) {
			Intent intent = new Intent(this, PayMonthAccount.class);
			startActivityForResult(intent, 400);
		}

	}

	/*****************************************************************************
	 * 异步
	 * 
	 ****************************************************************************/
	private class GetNet extends AsyncTask<String, Void, HttpResult> {

		@Override
		protected HttpResult doInBackground(String... arg0) {
			// Fetches the service points for the logged-in courier off the UI thread.
			String loginedExpresser = PreferenceUitl.getSharedPreference(
					ExpresserIndexActivity.this, "logined_user");
			return HttpService.queryAllNetNode(loginedExpresser);
		}

		@Override
		protected void onPostExecute(HttpResult hr) {
			super.onPostExecute(hr);
			// loadDialog is shared with the list requests, so this also closes any list loading
			// dialog still open.
			loadDialog.cancel();
			// A null reply, a null list or an error of "1" leaves netWorkList unchanged, so the
			// service point dialog then offers only 全部 if no earlier fetch filled it.
			if (hr == null || hr.getExpressNetList() == null) {
				Log.e("net", "null error");
				Tip("当前暂无网点");
			} else {
				if (hr.getError().equals("1")) {
					Tip("当前暂无网点");
				} else {
					netWorkList = hr.getExpressNetList();
				}
			}
		}
	}

	/*****************************************************************************
	 * 日历
	 * 
	 ****************************************************************************/
	public class PopupWindows extends PopupWindow {

		/**
		 * Builds and at once shows a full-screen calendar popup; picking a past day sets the day
		 * filter and reloads, while the enter button clears the day filter.
		 */
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.popupwindow_calendar,
					null);
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_1));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			final TextView popupwindow_calendar_month = (TextView) view
					.findViewById(R.id.popupwindow_calendar_month);
			final KCalendar calendar = (KCalendar) view
					.findViewById(R.id.popupwindow_calendar);
			Button popupwindow_calendar_bt_enter = (Button) view
					.findViewById(R.id.popupwindow_calendar_bt_enter);
			popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年"
					+ calendar.getCalendarMonth() + "月");

			// Reopens on the previously picked day: the year is the text before the first dash,
			// and the month is the text between the first and last dash.
			if (date != null) {
				int years = Integer.parseInt(date.substring(0,
						date.indexOf("-")));
				int month = Integer.parseInt(date.substring(
						date.indexOf("-") + 1, date.lastIndexOf("-")));
				popupwindow_calendar_month.setText(years + "年" + month + "月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(date,
						R.drawable.calendar_date_focused);
			}

			List<String> list = new ArrayList<String>();
			list.add("2014-04-01");
			list.add("2014-04-02");
			calendar.addMarks(list, 0);

			calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
				@Override
				public void onCalendarClick(int row, int col,
						String dateFormat) {
					// Clicks on days of a neighbouring month shown in the grid only turn the page.
					// The difference is also tested against -11 for the year boundary: viewing
					// month 1 and clicking a day of month 12 gives 1 - 12 = -11, which turns back.
					int month = Integer.parseInt(dateFormat.substring(
							dateFormat.indexOf("-") + 1,
							dateFormat.lastIndexOf("-")));
					if (calendar.getCalendarMonth() - month == 1
							|| calendar.getCalendarMonth() - month == -11) {
						calendar.lastMonth();
					} else if (month - calendar.getCalendarMonth() == 1
							|| month - calendar.getCalendarMonth() == -11) {
						calendar.nextMonth();
					} else {

						try {
							Date nowdate = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							// The parsed day is at midnight, so any day up to and including the
							// current one counts as before now.
							Date picked = sdf.parse(dateFormat);
							boolean beforeNow = picked.before(nowdate);
							if (beforeNow) {
								calendar.removeAllBgColor();
								calendar.setCalendarDayBgColor(dateFormat,
										R.drawable.calendar_date_focused);
								// Picking a day stores it both for reopening the calendar and as
								// the day filter, then closes the popup and reloads.
								date = dateFormat;
								dateName = date;
								tv_datequery.setText(dateName);
								dismiss();
								initExpresserList(typeFlag + "", netName,
										dateName);
							} else {
								// Future days clear any highlight and are not applied as a filter.
								calendar.removeAllBgColor();
								Tip("请选择今天以前的日期");
							}

						} catch (ParseException e) {
							Log.e("catch", "error");
							e.printStackTrace();
						}
					}
				}
			});

			calendar
					.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
						@Override
						public void onCalendarDateChanged(int year, int month) {
							// Keeps the month header in step whenever the calendar changes page,
							// whether by a button or by a click on a neighbouring month's day.
							popupwindow_calendar_month.setText(year + "年"
									+ month + "月");
						}
					});
			RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_last_month);
			popupwindow_calendar_last_month
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							calendar.lastMonth();
						}
					});

			RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_next_month);
			popupwindow_calendar_next_month
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							calendar.nextMonth();
						}
					});

			// listener is a field, so it is initialized before this constructor body runs and is
			// non-null here.
			popupwindow_calendar_bt_enter.setOnClickListener(listener);
		}

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the day filter and its stored day, so the next popup opens on the
				// calendar's default month, then reloads.
				dateName = "-1";
				date = null;
				tv_datequery.setText("按时间查询");
				initExpresserList(typeFlag + "", netName, dateName);
				dismiss();
			}
		};
	}

}
