/*
 * Shows the user's charge records between a start and an end date, fetched page by page with
 * lastID as a cursor. The first load and any date change fetch from cursor "0" and replace the
 * list. A pull-down refresh does the same but also ends the pull gesture, while a pull-up keeps
 * the cursor and appends the next page. isFlashing records which of these started the current
 * request, and every reply uses it to choose between replacing or appending rows, to end the right
 * gesture, and to toggle the empty view.
 */
package com.taltato.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.ExpressRecordAdapter;
import com.taltato.bean.ExpressRecordBean;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;
import com.taltato.view.CalendarDialog;
import com.pulltorefresh.wd.PullToRefreshLayout;
import com.pulltorefresh.wd.PullableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ExpressChargeRecord extends ExActivity implements View.OnClickListener {

	private PullToRefreshLayout refresh_view;
	private LinearLayout llEmptyView;
	private PullableListView content_view;
	/**
	 * 1 means a pull-down refresh, -1 a pull-up load-more, and 0 the first load or a date change;
	 * it is reset to 0 after each handled reply.
	 */
	private int isFlashing = 0;
	/**
	 * Starts at "0" for the first page and is replaced by the error field of each "100" reply.
	 */
	private String lastID = "0";
	private TextView tvFinish, tvFrontDate, tvBeforeDate;
	private ExpressRecordAdapter myAdapter;
	private ArrayList<ExpressRecordBean> recordList;
	/**
	 * Both dates use yyyy-MM-dd and default to today in initData.
	 */
	private String frontDate, beforeDate, user;
	private CalendarDialog calendarDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_charge_record);
		initView();
		initData();
	}

	private void initView() {
		llEmptyView = (LinearLayout) findViewById(R.id.llEmptyView);
		refresh_view = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Resetting the cursor makes the reply replace the list rather than extend it.
				lastID = "0";
				isFlashing = 1;
				loadDialog.setMessage("正在刷新数据");
				loadDialog.show();
				new GetRechargeRecord().execute(frontDate, beforeDate);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// lastID is kept, so the server continues after the last row shown and the reply
				// is appended.
				isFlashing = -1;
				loadDialog.setMessage("正在获取数据");
				loadDialog.show();
				new GetRechargeRecord().execute(frontDate, beforeDate);
			}
		});
		refresh_view.setCanPuLLUP(true);
		refresh_view.setCanRefresh(true);
		content_view = (PullableListView) findViewById(R.id.content_view);

		tvFrontDate = (TextView) findViewById(R.id.tvFrontDate);
		tvFrontDate.setOnClickListener(this);
		tvBeforeDate = (TextView) findViewById(R.id.tvBeforeDate);
		tvBeforeDate.setOnClickListener(this);

		tvFinish = (TextView) findViewById(R.id.menu_left);
		tvFinish.setOnClickListener(this);
		calendarDialog = new CalendarDialog(this, new CalendarDialog.OnDateSelected() {
			@Override
			public void onDate(String date, boolean isFirstDate) {
				// Either date change resets the cursor and reloads. isFlashing stays as it is, so
				// the reply replaces the list without ending a pull.
				if (isFirstDate) {
					frontDate = date;
					tvFrontDate.setText("起始日期：" + frontDate);
					lastID = "0";
					loadDialog.setMessage("正在获取数据");
					loadDialog.show();
					new GetRechargeRecord().execute(frontDate, beforeDate);
				} else {
					beforeDate = date;
					tvBeforeDate.setText("结束日期：" + beforeDate);
					lastID = "0";
					loadDialog.setMessage("正在获取数据");
					loadDialog.show();
					new GetRechargeRecord().execute(frontDate, beforeDate);
				}
			}
		});

		// Created before any request so the adapter, built on the first reply, has a list to wrap.
		recordList = new ArrayList<ExpressRecordBean>();
	}

	private void initData() {
		user = PreferenceUitl.getSharedPreference(this, "logined_user");
		// Without a stored user the screen closes before any request is made.
		if (TextUtils.isEmpty(user)) {
			finish();
		} else {

			Date nowDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			frontDate = sdf.format(nowDate);
			beforeDate = sdf.format(nowDate);

			tvFrontDate.setText("起始日期：" + frontDate);
			tvBeforeDate.setText("结束日期：" + beforeDate);

			loadDialog.setMessage("正在获取数据");
			loadDialog.show();
			new GetRechargeRecord().execute(frontDate, beforeDate);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_left:
			finish();
			break;
		case R.id.tvFrontDate:
			calendarDialog.showCalendar(frontDate, beforeDate, true);
			break;
		case R.id.tvBeforeDate:
			calendarDialog.showCalendar(frontDate, beforeDate, false);
			break;

		default:
			break;
		}
	}

	private class GetRechargeRecord extends AsyncTask<String, Void, HttpResult> {

		@Override
		protected HttpResult doInBackground(String... params) {
			// lastID is read when the task runs, so it reflects the cursor as it stood when the
			// request started.
			return HttpService.getExpressRecord(user, params[0], params[1],
					"1", lastID);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			// The adapter is built lazily on the first reply, whatever that reply holds.
			if (myAdapter == null) {
				myAdapter = new ExpressRecordAdapter(
						ExpressChargeRecord.this, recordList);
				content_view.setAdapter(myAdapter);
			}
			loadDialog.cancel();
			// A failed or unexpected reply ends the pull too (1: failed); the replies below end their own.
			if (result == null || !"100".equals(result.getStatus()) && !"-1111".equals(result.getStatus())) {
				if (isFlashing == 1)
					refresh_view.refreshFinish(1);
				else if (isFlashing == -1)
					refresh_view.loadmoreFinish(1);
				isFlashing = 0;
			}
			if (result != null && !TextUtils.isEmpty(result.getStatus())) {
				if (result.getStatus().equals("100")) {
					// The cursor for the next pull-up comes from the reply's error field.
					lastID = result.getError();
					// Example: a pull-down sets isFlashing to 1, so the rows replace the list and
					// refreshFinish(0) ends the gesture; a pull-up (-1) appends the rows and ends
					// with loadmoreFinish(0).
					if (isFlashing >= 0)
						myAdapter.notifyData(result.getRecordList());
					else
						myAdapter.addList(result.getRecordList());
					if (isFlashing == 1)
						refresh_view.refreshFinish(0);
					else if (isFlashing == -1)
						refresh_view
								.loadmoreFinish(0);

				} else if (result.getStatus().equals("-1111")) {
					// A "-1111" reply clears the list except during a pull-up, where the rows
					// already shown stay and only the gesture ends.
					if (isFlashing >= 0)
						myAdapter.notifyData(null);
					if (isFlashing == 1)
						refresh_view.refreshFinish(0);
					else if (isFlashing == -1)
						refresh_view
								.loadmoreFinish(0);
				}
				// The empty view is toggled only when the reply has a non-empty status, based on
				// the adapter's row count after the update.
				if (myAdapter.getCount() > 0) {
					llEmptyView.setVisibility(View.GONE);
				} else {
					llEmptyView.setVisibility(View.VISIBLE);
				}
				// Resetting to 0 stops a later date-change load from being handled as a pull.
				isFlashing = 0;
			}
		}

	}

}
