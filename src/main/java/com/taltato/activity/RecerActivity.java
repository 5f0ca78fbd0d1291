/*
 * Shows the logged-in user's contacts and opens RecEdit to add or edit one. The first list comes
 * from the "list" intent extra. When RecEdit returns result 100 for request 101, getDate refetches
 * the list through HttpService.getContactQuery on a worker thread, and HandleMsg rebinds the
 * ListView on the UI thread. Leaving through the menu button or a key press finishes this screen
 * and shows the JIJIAN activity.
 */
package com.taltato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.RecGuanLiAdapter;
import com.taltato.bean.ReceiverBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.UICommon;

import java.util.ArrayList;

/**
 * 寄件收件信息
 * 
 */

public class RecerActivity extends ExActivity {
	private ListView lv;
	private TextView ll_add;
	private TextView menu_left;
	/**
	 * One request code is used for both the add and the edit launch, so onActivityResult handles
	 * both the same way.
	 */
	private int REQUEST_FOR_SM = 101;
	ArrayList<ReceiverBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recactivity);
		initView();
	}

	public void initView() {
		ll_add = (TextView) findViewById(R.id.tv_add);
		ll_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICommon.INSTANCE.showActivityForResult(UICommon.ACTIVITY_IDX_RECEDIT, null,REQUEST_FOR_SM);
			}
		});
		menu_left=(TextView)findViewById(R.id.menu_left);
		menu_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_JIJIAN, null);
				RecerActivity.this.finish();
			}
		});
		lv = (ListView) findViewById(R.id.lv);
		// The extra may be missing. The adapter is built anyway but attached only when the list is
		// non-null, so otherwise the ListView stays empty.
		list = (ArrayList<ReceiverBean>) this.getIntent().getSerializableExtra("list");
		RecGuanLiAdapter adapter = new RecGuanLiAdapter(RecerActivity.this, list);
		if (list != null) {
			lv.setAdapter(adapter);
		}
	}
	 public void reviseRec(ReceiverBean bean){
		   Intent intent=new Intent(this,RecEdit.class);
		   // Passing a bean under "bean" puts RecEdit into edit mode with its fields prefilled.
		   intent.putExtra("bean", bean);
		   startActivityForResult(intent,REQUEST_FOR_SM);
	 }

	 private void getDate() {
			if (CommonUtil.isNetworkAvailable(this)) {
				Tip("当前网络异常,请稍后重试");
			} else {
				loadDialog.setMessage("正在处理，请稍后");
				loadDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						String usr = PreferenceUitl.getSharedPreference(RecerActivity.this, "logined_user");
						// The request uses the same "logined_user" preference that RecEdit uses.
						HttpResult hr = HttpService.getContactQuery(usr);
						if (hr != null) {
							HandleMsg(hr);
						} else {
							Tip("当前网络或服务异常,请稍后重试");
							if (loadDialog != null) {
								loadDialog.dismiss();
							}
						}
				}}).start();
			}
		}
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			this.finish();
			UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_JIJIAN, null);
			return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FOR_SM) {
			// RecEdit sets 100 after a successful delete, edit or default-mode add; other results
			// leave the list unchanged.
			if (resultCode == 100) {
				getDate();
			}
		}
	}

	/**
	 * 消息处理
	 * @param hr
	 */
    private void HandleMsg(final HttpResult hr) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				// A reply counts as an error only when both status and msg are empty. Any other
				// status except "1", including an empty status with a message, is shown as "no
				// data" and clears the list.
				if (isEmpty(hr.getStatus())&&isEmpty(hr.getMsg())) {
					Log.e("测试", "返回消息为空");
					Tip("服务器或网络异常，请稍后重试");
				} else {
					if ("1".equals(hr.getStatus())) {
							// The field is replaced with the server's list and a new adapter is
							// bound to it.
							list = hr.getRecerList();
							RecGuanLiAdapter adapter = new RecGuanLiAdapter(RecerActivity.this, list);
							lv.setAdapter(adapter);
					} else {
						Tip("暂无数据");
						lv.setAdapter(null);
						
					}
				}
			}});
	
	}

	
}
