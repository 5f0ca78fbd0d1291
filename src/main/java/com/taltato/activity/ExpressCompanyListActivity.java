/*
 * Fetches a list of companies on a background thread and shows them in a ListView; Back returns a
 * chosen company to the caller. getDate shows a dialog and starts the request when the CommonUtil
 * network check returns false. A non-null result goes to handleMessage, which moves to the UI
 * thread, dismisses the dialog and builds the adapter. Back is public and is not called within
 * this class.
 */
package com.taltato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.ExpressCompanyAdapter;
import com.taltato.bean.ExpressCompany;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;

import java.util.ArrayList;

public class ExpressCompanyListActivity extends ExActivity{
	public static final int REQUEST_EXPRESS_COMPANY = 303;
	/**
	 * 303 is the request code a caller would use; 304 is the result code that Back sets.
	 */
	public static final int RESULT_EXPRESS_COMPANY_SUCCESS = 304;
	private ListView lv_company;
	private ExpressCompanyAdapter adapter;	
	private TextView ib_back;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_expresscompany);
		initView();
		getDate();
		
	}

	void initView() {
		lv_company = (ListView) findViewById(R.id.lv_company);
		ib_back = (TextView) findViewById(R.id.menu_left);

		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	void getDate() {
		if (CommonUtil.isNetworkAvailable(this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在查询，请稍后");
			loadDialog.show();
			
			new Thread() {
				@Override
				public void run() {
					HttpResult hr = HttpService.getCourierCompany();
					if (hr != null) {
						handleMessage(hr);
					} else {
						Tip("当前网络或服务异常,请稍后重试");
						if (loadDialog != null)
							loadDialog.dismiss();
					}
				}

				
			}.start();
		}
	}

	void handleMessage(final HttpResult hr) {

		// The Thread object is used only as a Runnable and runs on the UI thread; super.run() does
		// nothing because the object has no target.
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				super.run();
				if (loadDialog != null)
					loadDialog.dismiss();
				ArrayList<ExpressCompany> data;
				data = hr.getExpressCompanyList();
				// A null or empty list shows a tip and leaves the ListView without an adapter.
				if (data != null && data.size() > 0) {
					adapter = new ExpressCompanyAdapter(
							ExpressCompanyListActivity.this, data);
					lv_company.setAdapter(adapter);
				} else {
					Tip("暂无数据");
				}
			}
		});
	}
	

	public void Back(ExpressCompany company) {
		Intent intent = new Intent(this, jiJianActivity.class);
		// The company travels as an Intent extra under the key "company", which the caller reads
		// back from the result.
		intent.putExtra("company", company);
		setResult(RESULT_EXPRESS_COMPANY_SUCCESS, intent);
		finish();
	}

}
