/*
 * Lets the user add a monthly-settlement account link for a customer phone number, or view and
 * remove an existing link. initView reads the serialized "bean" extra from the launching Intent.
 * When it is absent the screen is in add mode (flag 0, save button shown, remove row hidden); when
 * present it is in delete mode (flag 1, fields filled and disabled, repeat-entry row hidden).
 * Clicks go to save() or cancle(), which show loadDialog and call the server on a worker thread.
 * The result reaches HandleMsg, which moves to the UI thread, dismisses the dialog and, on
 * success, returns result code 100 before finishing.
 */
package com.taltato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.bean.PayAccountBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;

/**月结账户编辑界面
 * 在这里我们既可以进行新增月结账户的操作，还可以进行刪除月结账户的操作
 */
public class PayMonthAccountEdit extends ExActivity implements
		View.OnClickListener {

	private EditText et_userPhone;//用户手机号码
	private EditText et_payAccount;//用户月结账户
	private EditText et_payAccountRe;//用户月结账户(再次输入)
	private LinearLayout ll_cancle;//解除月结关系按钮

	private TextView menu_left;//返回按扭
	private TextView tv_save;//保存按钮 
	private TextView tv_title;//界面标题
	private LinearLayout ll_re;//重新输入布局

	PayAccountBean bean;//月结账户对象
	/**
	 * Set once in initView; onClick reads it to block saving in delete mode, and HandleMsg's add
	 * branch checks it again before closing.
	 */
	private int flag = 0;//标志位，0代表新增月结账户，1代表删除月结账户

	/**
	 * Request types passed to HandleMsg so it knows which status codes to interpret; the three
	 * values must stay distinct.
	 */
	private int REQUEST_CANCLE = 0;
	private int REQUEST_ADD  = 1;
	private int REQUEST_RESIVER  = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paymonthaccountedit);
		initView();
	}

	void initView() {
		// 初始化ui
		et_userPhone = (EditText) findViewById(R.id.et_userPhone);//用户手机号码
		et_payAccount = (EditText) findViewById(R.id.et_payAccount);//用户月结账户
		et_payAccountRe = (EditText) findViewById(R.id.et_payAccountRe);//用户月结账户(再次输入)
		ll_cancle = (LinearLayout) findViewById(R.id.ll_cancle);//解除月结关系按钮
		ll_cancle.setOnClickListener(this);

		tv_save = (TextView) findViewById(R.id.tv_save);//保存按钮 
		tv_save.setOnClickListener(this);
		// Hidden by default; initView shows it again only when no bean extra was passed.
		tv_save.setVisibility(View.GONE);

		tv_title = (TextView) findViewById(R.id.tv_title);//界面标题

		menu_left = (TextView) findViewById(R.id.menu_left);//返回按扭
		menu_left.setOnClickListener(this);

		ll_re = (LinearLayout) findViewById(R.id.ll_re);//重新输入布局

		//获取从上一个界面传递过来的月结账户对象
		PayAccountBean passedBean = (PayAccountBean) getIntent().getSerializableExtra(
				"bean");
	
		if(passedBean == null){//如果用户为null，代表是新增月结账户，显示保存按钮
			
			ll_cancle.setVisibility(View.GONE);
			flag=0;
			tv_title.setText("新增月结账号");
			tv_save.setVisibility(View.VISIBLE);
			
		}else{//如果用户不为null，代表是删除月结账户，此时重新输入的
			//文本框不再需要
			bean = (PayAccountBean) getIntent().getSerializableExtra(
					"bean");
			// In delete mode the fields are read-only, so cancle() later sends exactly the phone
			// and account carried by the bean.
			flag=1;
			tv_title.setText("删除月结账号");
			ll_re.setVisibility(View.GONE);
			et_userPhone.setText(bean.getUserPhone());
			et_payAccount.setText(bean.getPayAccount());
			et_payAccountRe.setText(bean.getPayAccount());
			//将用户手机号码，月结账户，重输入的月结账户设置为不可编辑，此界面只用于查看和删除
			et_userPhone.setEnabled(false);
			et_payAccount.setEnabled(false);
			et_payAccountRe.setEnabled(false);
		}
			
		Log.e("test", "bean is null");

	}
  
	//删除月结账户，flag==1
	private void cancle() {
		// The dialog is shown on the UI thread before the worker starts; every path afterwards
		// must dismiss it, either here on a null result or in HandleMsg.
		loadDialog.setMessage("正在处理，请稍后");
		loadDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String loginedExpresser = PreferenceUitl.getSharedPreference(
						PayMonthAccountEdit.this, "logined_user");
				String user=  et_userPhone.getText().toString();
				String payAccount = et_payAccount.getText().toString();
				
				// Action code "2" is sent for removal, while save() sends "1" with the same
				// argument order (logged-in user, account, customer phone).
				HttpResult hr = HttpService.payAccountContact("2", loginedExpresser,payAccount, user);

				if (hr != null) {//如果返回结果不为空，则将结果和标识位REQUEST_CANCLE 送给请求处理函数
					HandleMsg(hr, REQUEST_CANCLE);
				} else {//返回结果为空，说明服务或网路异常，提示，关闭进度框
					Tip("当前网络或服务异常,请稍后重试");
					if (loadDialog != null) {
						loadDialog.dismiss();
					}
				}
			}
		}).start();
	}
   
    //保存月结账户，flag==0
	private void save() {

		// The checks run in order and the first failure shows its tip without sending anything.
		// For example, "13800" is not empty but is shorter than 11 characters, so the tip
		// "手机号不足11位" is shown. Only a lower length bound is checked, so a 12-digit number starting
		// with "1" passes.
		String user = et_userPhone.getText().toString();
		String payAccount = et_payAccount.getText().toString();
		String payAccountRe = et_payAccountRe.getText().toString();
		//校验输入，不合法时提示
		if(isEmpty(user)){
			Tip("用户手机号不为空");
		}else if(user.length()<11){
			
			Tip("手机号不足11位");
		}else if(!user.startsWith("1")){
			Tip("手机号必须以1开头");
					
		}else if(isEmpty(payAccount)){
			
			Tip("月结账号不为空");
		
	    }else if(CommonUtil.isPayAccount(payAccount)){
	    	Tip("月结账号格式不正确包含特殊符号");
	    }else if(isEmpty(payAccountRe)){
			Tip("请再次输入月结账号");
		}else if(!payAccount.equals(payAccountRe)){
			Tip("两次月结账号输入不同");
		}else if(CommonUtil.isNetworkAvailable(PayMonthAccountEdit.this)){
			Tip("当前网络异常,请稍后重试");
		}else{
			//所有输入都合法的情况下，展示提示框并提交新增请求
			loadDialog.setMessage("正在处理，请稍后");
			loadDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					String loginedExpresser = PreferenceUitl
							.getSharedPreference(PayMonthAccountEdit.this,
									"logined_user");
					
					// user and payAccount were read on the UI thread before the worker started, so
					// the request uses the text as it was when the button was pressed.
					HttpResult hr = HttpService.payAccountContact("1", loginedExpresser,payAccount, user);

					if (hr != null) {//如果返回结果不为空，则将结果和标识位REQUEST_ADD 送给请求处理函数
						HandleMsg(hr, REQUEST_ADD);
					} else {//返回结果为空，说明服务或网路异常，提示，关闭进度框
						Tip("当前网络或服务异常,请稍后重试");
						loadDialog.dismiss();
					}
				}
			}).start();
		}
	}

	//修改月结账户时的确认操作
	private void resiver() {


		if(CommonUtil.isNetworkAvailable(PayMonthAccountEdit.this)){
			Tip("当前网络异常,请稍后重试");
		}else{
			loadDialog.setMessage("正在处理，请稍后");
			loadDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String loginedExpresser = PreferenceUitl
							.getSharedPreference(PayMonthAccountEdit.this,
									"logined_user");
					// The request is sent with an empty id.
					String id="";

					// Unlike save(), the inputs are read and checked inside the worker thread, and
					// the account-format check is not applied.
					String user = et_userPhone.getText().toString();
					String payAccount = et_payAccount.getText().toString();
					String payAccountRe = et_payAccountRe.getText().toString();
					//校验输入，不合法时提示
			        if(isEmpty(user)){
						Tip("用户手机号不为空");
					}else if(user.length()<11){
						
						Tip("手机号不足11位");
					}else if(!user.startsWith("1")){
						Tip("手机号必须以1开头");
						
					}else if(isEmpty(payAccount)){
						
						Tip("月结账号不为空");
					}else if(isEmpty(payAccountRe)){
						Tip("请再次输入月结账号");
					}else if(!payAccount.equals(payAccountRe)){
						Tip("两次月结账号输入不同");
					}else{//所有输入都合法，提交修改请求
						HttpResult hr = HttpService.resiverContact(loginedExpresser, id,user,payAccount,payAccountRe);

						if (hr != null) {//如果返回结果不为空，则将结果和标识位REQUEST_RESIVER 送给请求处理函数
							HandleMsg(hr, REQUEST_RESIVER);
						} else {//返回结果为空，说明服务或网路异常，提示
							Tip("当前网络或服务异常,请稍后重试");
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Each branch treats an empty status as a service failure. Only specific status strings count
	 * as success, and any other value shows a failure tip.
	 */
	private void HandleMsg(final HttpResult hr, final int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				if (type == REQUEST_CANCLE) {
		              
					if (isEmpty(hr.getStatus())) {//如果返回结果为空提示
						Log.e("月结测试", "返回消息为空");
						Tip("服务器或网络异常，请重试");

					} else {
						// Removal succeeds only on status "3". Any other non-empty status shows a
						// failure tip and leaves the screen open.
						if (hr.getStatus().equals("3")) {//返回结果为3代表删除成功
							Tip("删除月结账户成功");
							Intent intent = new Intent(PayMonthAccountEdit.this,PayMonthAccount.class);
							// Result code 100, with an Intent carrying no extras, tells the
							// launching screen that the change went through.
							setResult(100, intent);
							finish();
						} else{
							Tip("删除月结账号失败");
						}

					}
				} else if (type == REQUEST_ADD) {

					if (isEmpty(hr.getStatus())) {
						Log.e("联系人测试", "返回消息为空");
						Tip("服务器或网络异常，请重试");

					} else {
						//返回结果为1代表月结账户新增成功
						if (hr.getStatus().equals("1")) {
							Tip("新增月结账号成功");
							//如果flag为0表示是新增月结账户，则返回月结列表界面
							if(flag == 0){
								Intent intent = new Intent(
										PayMonthAccountEdit.this, PayMonthAccount.class);
								setResult(100, intent);
								finish();
							}
							
				     	} else if (hr.getStatus().equals("2")) {//该用户已经是月结账户
							Tip("该用户已经是月结账户");
						} else if(hr.getStatus().equals("-10")){
							Tip("用户手机号码不存在");
						}else{
							Tip("新增月结账号失败");
						}
					}
				} else if (type == REQUEST_RESIVER) {
					if (isEmpty(hr.getStatus())) {
						Tip("服务或网络异常，请稍后重试");
					} else {
						if (hr.getStatus().equals("1")) {//返回结果为1代表月结账户修改成功
							Tip("修改月结账号成功");
							Intent intent = new Intent(PayMonthAccountEdit.this,PayMonthAccount.class);
							setResult(100, intent);
						} else {
							Tip("修改月结账号失败");
						}
						// This branch closes the screen on any non-empty status, but it sets
						// result 100 only when the status is "1".
						finish();
					}

				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_cancle) {

			cancle();
		} else if (v.getId() == R.id.tv_save) {//保存按钮仅在新增时生效
			// In delete mode the save button is hidden, and this check also ignores it there.
			if(flag != 1){
				save();
			}
		} else if (v.getId() == R.id.menu_left) {//返回按钮
			
			finish();
		}
	}

}
