/*
 * Shows a paged list of express records for the logged-in user, filtered by a date range and by a
 * type picked with radio buttons. Each trigger (first load, pull to refresh, load more, type
 * change or date pick) shows the loading dialog and starts GetRechargeRecord with the current
 * dates. The task also reads the shared fields user, type and lastID. When the reply arrives,
 * isFlashing decides whether the list is replaced or extended and which pull gesture to finish.
 */
package com.taltato.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class ExpressConsumeRecord extends ExActivity implements View.OnClickListener {

	private ExpressRecordAdapter myAdapter;
	private ArrayList<ExpressRecordBean> recordList;
	private String user;

	private TextView tvFrontDate;
	private TextView tvBeforeDate;
	private String frontDate;
	private String beforeDate;
	private CalendarDialog calendarDialog;
	/**
	 * Source of the pending request: 1 for pull to refresh, -1 for load more, 0 for any other
	 * trigger; it returns to 0 after every reply.
	 */
	private int isFlashing = 0;
	private PullableListView content_view;
	private PullToRefreshLayout refresh_view;
	private TextView tvFinish;
	private LinearLayout llEmptyView;
	/**
	 * Paging cursor sent with each request; "0" asks for the first page, and every trigger except
	 * load more resets it to "0".
	 */
	private String lastID = "0";
	private RadioGroup rgType;
	/**
	 * Default record type, matching the tag given to rb_one below.
	 */
	private String type = "3";
	private RadioButton rb_one;
	private RadioButton rb_tow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_charge_record);

		initView();
		initData();
	}

	private void initView() {
		llEmptyView = (LinearLayout) findViewById(R.id.llEmptyView);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isFlashing = 1;
				lastID = "0";
				loadDialog.setMessage("正在获取数据");
				loadDialog.show();
				new GetRechargeRecord().execute(frontDate, beforeDate);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// lastID is kept here, so the request continues from the cursor of the previous
				// reply instead of the first page.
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
		rgType = (RadioGroup) findViewById(R.id.rgType);
		rgType.setVisibility(View.VISIBLE);
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The type comes from the tag of the checked button ("3" or "2"), so the tags set
				// just below must be in place before the user can switch.
				int id = group.getCheckedRadioButtonId();
				RadioButton btn_type = (RadioButton) findViewById(id);
				type = btn_type.getTag().toString();
				lastID = "0";
				loadDialog.setMessage("正在获取数据");
				loadDialog.show();
				new GetRechargeRecord().execute(frontDate, beforeDate);
			}
		});
		rb_one = (RadioButton)findViewById(R.id.rad_one);
		rb_one.setTag("3");
		rb_tow = (RadioButton)findViewById(R.id.rad_two);
		rb_tow.setTag("2");

		// isFirstDate picks which end of the range changes. A pick leaves isFlashing at 0, so the
		// reply replaces the list rather than appending.
		calendarDialog = new CalendarDialog(this, new CalendarDialog.OnDateSelected() {

			@Override
			public void onDate(String date, boolean isFirstDate) {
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

		recordList = new ArrayList<ExpressRecordBean>();
	}

	/**
	 * Without a stored user the screen closes at once and no request is sent.
	 */
	private void initData() {
		user = PreferenceUitl.getSharedPreference(this, "logined_user");
		if (TextUtils.isEmpty(user)) {
			finish();
			return;
		}
		
		Date nowDate = new Date();
		// Both ends of the range start as today's date, so the first query covers a single day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		frontDate = sdf.format(nowDate);
		beforeDate = sdf.format(nowDate);
		tvFrontDate.setText("起始日期：" + frontDate);
		tvBeforeDate.setText("结束日期：" + beforeDate);

		loadDialog.setMessage("正在获取数据");
		loadDialog.show();

		new GetRechargeRecord().execute(frontDate, beforeDate);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_left:
			finish();
			break;
		case R.id.tvFrontDate:
			calendarDialog.showCalendar(frontDate, beforeDate, true);
			break;
		case R.id.tvBeforeDate:
			calendarDialog.showCalendar(frontDate, beforeDate, false);
			break;
		}
	}

	/**
	 * Runs the network call off the UI thread and applies its reply on the UI thread. Overlapping
	 * triggers start separate tasks that all share the same fields.
	 */
	private class GetRechargeRecord extends AsyncTask<String, Void, HttpResult> {

		@Override
		protected HttpResult doInBackground(String... dates) {
			// type and lastID are read when the task runs, not when it is created, so a change
			// made in between goes into this request.
			return HttpService.getExpressRecord(user, dates[0],
					dates[1], type, lastID);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);

			// The adapter is created on the first reply over recordList, so it is still null until
			// then.
			if (myAdapter == null) {
				myAdapter = new ExpressRecordAdapter(
						ExpressConsumeRecord.this, recordList);
				content_view.setAdapter(myAdapter);
			}

			loadDialog.cancel();
			// A failed or unexpected reply ends the pull too (1: failed); the replies below end their own.
			if (result == null || !"100".equals(result.getStatus()) && !"-1111".equals(result.getStatus())) {
				if (isFlashing == 1) {
					refresh_view.refreshFinish(1);
				} else if (isFlashing == -1) {
					refresh_view.loadmoreFinish(1);
				}
			}
			if (result != null && !TextUtils.isEmpty(result.getStatus())) {
				// "100" is the success reply.
				if (result.getStatus().equals("100")) {
					// The server's error field carries the cursor for the next page.
					lastID = result.getError();
					// A refresh or any other trigger replaces the rows, while load more (-1)
					// appends them.
					if (isFlashing >= 0) {
						myAdapter.notifyData(result.getRecordList());
					} else {
						myAdapter.addList(result.getRecordList());
					}
					if (isFlashing == 1) {
						refresh_view.refreshFinish(0);
					} else if (isFlashing == -1) {
						refresh_view.loadmoreFinish(0);
					}
				} else if (result.getStatus().equals("-1111")) {
					if (isFlashing >= 0) {
						myAdapter.notifyData(null);
					}

					if (isFlashing == 1) {
						refresh_view.refreshFinish(0);
					} else if (isFlashing == -1) {
						refresh_view
								.loadmoreFinish(0);
					}
				}
			}

			// The empty view shows whenever the adapter holds no rows, including after a failed
			// first load.
			if (myAdapter != null && myAdapter.getCount() > 0) {
				llEmptyView.setVisibility(View.GONE);
			} else {
				llEmptyView.setVisibility(View.VISIBLE);
			}
			isFlashing = 0;
		}

	}
}
