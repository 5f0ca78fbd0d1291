/*
 * Lets the user rate a repair record from 1 to 5 stars with a required comment, then sends the
 * record's code and the star level to the server. Submit checks the inputs, reads the
 * ErrorFixQuery from the "data" intent extra and calls HttpService.Eva on a worker thread.
 * handleMessage then runs on the UI thread to show the result, set MyErrorFix.EVA_SUCCESS on
 * success and close the screen.
 */
package com.taltato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.bean.ErrorFixQuery;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;

public class RepairEva extends ExActivity implements View.OnClickListener{
	private RatingBar rb;
	private EditText et_eva_txt;
	private TextView tv_submit,tv_evaitem;
	private ErrorFixQuery data = null;
	/**
	 * Stays null until the rating listener fires. The setRating(3f) in initView happens before the
	 * listener is attached, so the user has to move the stars before submitting.
	 */
	private String lev;
	private TextView ib_back;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_errorfix_eva);
		initView();
	}

	void initView(){
		rb = (RatingBar)findViewById(R.id.rb);
		et_eva_txt = (EditText)findViewById(R.id.et_eva_txt);
		tv_submit = (TextView)findViewById(R.id.tv_submit_eva);
		tv_submit.setOnClickListener(this);
		ib_back = (TextView)findViewById(R.id.menu_left);
		ib_back.setOnClickListener(this);
		tv_evaitem = (TextView)findViewById(R.id.tv_evaitem);
		tv_evaitem.setText("一般");
		rb.setNumStars(5);
		rb.setRating(3f);
		rb.setOnRatingBarChangeListener(rbLis);


	}
	private RatingBar.OnRatingBarChangeListener rbLis = new RatingBar.OnRatingBarChangeListener() {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The rating is truncated to an int, so 3.5 shows "一般". A rating of 0 matches no case,
			// leaving the label unchanged while lev becomes "0".
			switch((int)rb.getRating()) {
			case 1:tv_evaitem.setText("很不满意");break;
			case 2:tv_evaitem.setText("不满意");break;
			case 3:tv_evaitem.setText("一般");break;
			case 4:tv_evaitem.setText("比较满意");break;
			case 5:tv_evaitem.setText("非常满意");break;
			}
			lev = String.valueOf((int)rb.getRating());
		}
	};

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_submit_eva) {
			String txt = et_eva_txt.getText().toString();
			if(isEmpty(lev)) {
				Tip("评价等级不能为空");
				return;
			}
			if(isEmpty(txt)) {
				Tip("评价信息不能为空");
				return;
			}
			Log.e("评价测试",lev);
			Log.e("评价测试",txt);
			if(CommonUtil.isNetworkAvailable(this)) {
				Tip("当前网络异常,请稍后重试");
			}else {
				loadDialog.setMessage("正在处理请求");
				loadDialog.show();
				Log.e("评价测试","获取ID");
				// The record to rate comes from the "data" extra and supplies the code sent to the
				// server.
				if(getIntent()!=null) {
					data = (ErrorFixQuery) getIntent().getSerializableExtra("data");
					Log.e("评价测试","ID不为空");
				}
				new Thread(){
					@Override
					public void run() {
						Log.e("评价测试","线程启动");
						Log.e("评价测试",""+data.getCode());
						HttpResult hr = HttpService.Eva(data.getCode(),lev);
						Log.e("评价测试","发送到服务器端口");
						if(hr!=null) {
							Log.e("评价测试","hr不为空");
							handleMessage(hr);
						}else {
							Tip("当前网络或服务异常,请稍后重试");
							if (loadDialog != null) {
								loadDialog.dismiss();
							}
						}
					}
				}.start();
			}
		}
		if(v.getId() == R.id.menu_left)
			finish();
	}
	void handleMessage(final HttpResult hr) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				Log.e("评价测试","消息处理");
				Log.e("评价测试",""+hr.getStatus());
				// An empty status and empty message together leave the screen open; any other
				// response closes it after the tip.
				if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
					Log.e("维修评价测试","返回消息为空");
					Tip("服务器或网络异常，请重试");
				} else {
					if("1".equals(hr.getStatus())) {
						Log.e("评价测试","消息处理成功");
						Tip("评价成功");
						Intent intent = new Intent(RepairEva.this,MyErrorFix.class);
						// Only status "1" sets this result, so the caller can tell a successful
						// rating from a plain close.
						setResult(MyErrorFix.EVA_SUCCESS, intent);
					}else if("-1".equals(hr.getStatus())){
						Tip("提交失败");
						Log.e("评价测试",hr.getMsg());
					}else if("-101".equals(hr.getStatus())){
						Tip("提交内容为空");
					}
					finish();
				}
			}
		});
	}

}
