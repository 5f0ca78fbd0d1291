/*
 * Lets the logged-in user change their password and, optionally, their name, ID number and
 * address. All clicks go through onClick. The agreement checkbox toggles resign_flag and posts a
 * message to hd, which recolours the submit button. Submit checks the fields in order, then calls
 * HttpService.UserInfo on a worker thread. HandleMsg brings the result back to the UI thread,
 * closes the loading dialog and reports the status. initView must run before any click, since it
 * creates hd and binds every view.
 */
package com.taltato.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.UICommon;

public class userInfo extends ExActivity implements View.OnClickListener {
	private TextView iv_back;
	private CheckBox cbox;
	private EditText et_old_pass;
	private EditText et_new_pass;
	private EditText et_new_passR;
	private EditText et_name;
	private EditText et_id;
	private EditText et_address;
	
	private TextView tv_moreinfo;
	private TextView submit;
	private TextView title;
	/**
	 * Set in initView; it turns the submit button blue or gray.
	 */
	private Handler hd;
	/**
	 * Agreement state: 0 until the checkbox is first clicked, then it toggles between 0 and 1.
	 * Submit is refused while it is 0.
	 */
	private int resign_flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_userinfo);
		initView();
	}
	
	public void initView() {
		hd = getHandler();
		
		iv_back = (TextView) findViewById(R.id.menu_left);
		iv_back.setOnClickListener(this);
		
		et_old_pass=(EditText)findViewById(R.id.et_old_Password);
		et_new_pass=(EditText)findViewById(R.id.et_new_Password);
		et_new_passR=(EditText)findViewById(R.id.et_new_PasswordR);
		et_name=(EditText)findViewById(R.id.et_userName);
		et_id=(EditText)findViewById(R.id.et_userId);
		et_address=(EditText)findViewById(R.id.et_userAddress);
		
		tv_moreinfo=(TextView)findViewById(R.id.tv_moreimfo);
		tv_moreinfo.getPaint().setFakeBoldText(true);
		
		submit=(TextView)findViewById(R.id.btnSubmit);
		submit.setOnClickListener(this);
		
		cbox=(CheckBox)findViewById(R.id.cbAgree);
		cbox.setOnClickListener(this);
		
		resign_flag=0;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.menu_left) {
			finish();
		}
		else if(v.getId()==R.id.cbAgree){
			// Each click flips the flag and sends what=1 (blue) or what=0 (gray) to hd, so the
			// button colour follows the flag.
			if(resign_flag==0){
				resign_flag=1;
				Message msg = new Message();
				msg.what = 1;
				hd.sendMessage(msg);
			}
			else if(resign_flag==1){
				resign_flag=0;
				Message msg = new Message();
				msg.what = 0;
				hd.sendMessage(msg);
			}
		}
		else if(v.getId()==R.id.btnSubmit){
			final String oldPass=et_old_pass.getText().toString();
			final String newPass=et_new_pass.getText().toString();
			final String newPassR=et_new_passR.getText().toString();
			// Checks run in order and stop at the first failure, so only one tip shows. For
			// example, a 5-character new password is stopped by the length check before the format
			// check runs.
			if(isEmpty(oldPass)){
				Tip("原密码不能为空");
			}else if(!CommonUtil.isPwd(oldPass)){
				Tip("原密码格式不正确");
			}else if(isEmpty(newPass)){
				Tip("登录密码不能为空");
			}else if(newPass.length()<6){
				Tip("密码不足6位");
			}else if(!CommonUtil.isPwd(newPass)){
				Tip("新密码格式不正确");
			}else if(isEmpty(et_new_passR.getText().toString().trim())){
				Tip("再次输入密码不能为空");
			}else if(!newPass.equals(newPassR)){
				Tip("两输入密码不同");
			}
			else{
				final String name=""+et_name.getText().toString();
				final String id=""+et_id.getText().toString();
				final String address=""+et_address.getText().toString();
				// The ID may be left blank. Otherwise it must be exactly 18 characters, so a
				// 15-character entry gets the ID tip.
				if(isEmpty(id)||id.length()==18){
					if(resign_flag==0){
						Tip("请先同意《使用协议》");
					}else{
						if(CommonUtil.isNetworkAvailable(this)){//判断网络
							Tip("当前网络异常,请稍后重试");
						}
						else{
							// Read on the UI thread and captured as final so the worker thread can
							// pass it to the request.
							final String loginedExpresser=PreferenceUitl.getSharedPreference(this, "logined_user");
							loadDialog.setMessage("正在修改，请稍后");//加载提示
							loadDialog.show();
							// The HTTP call runs off the main thread. The dialog shown above stays
							// up until HandleMsg or the null branch closes it.
							new Thread(){
								public void run(){
									HttpResult hr=HttpService.UserInfo(loginedExpresser, oldPass, newPass, name, id, address);
									if(hr!=null){
										HandleMsg(hr);
									}
									else{
										Tip("当前网络或服务异常,请稍后重试");
										if(loadDialog!=null){
											loadDialog.dismiss();
										}
									}
								}
							}.start();
						}
					}
				}else{
					Tip("请输入正确的身份证号");
				}
				
			}
		}
		
	}
	private Handler getHandler() {
		// A what value other than 0 or 1 leaves the button unchanged.
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 0) {
					submit.setBackgroundResource(R.drawable.btn_gray);
				}
				if (msg.what == 1) {
					submit.setBackgroundResource(R.drawable.btn_blue);
				}
			}
		};
	};
	
	private void HandleMsg(final HttpResult hr) {
		// Posted to the UI thread because it closes the dialog, shows tips and finishes the
		// activity.
		runOnUiThread(new Runnable() {
			public void run() {
				if(loadDialog!=null){
					loadDialog.dismiss();
				}
				// Only when both status and message are empty is the reply treated as a server or
				// network failure.
				if(isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())){
					Log.e("信息修改测试","返回消息为空");
					Tip("服务器或网络异常，请重试");
				}else{
				// Status 1 or 2 counts as success: this activity and, through UICommon, the others
				// are finished so the user logs in again with the new password.
				if ("1".equals(hr.getStatus()) || "2".equals(hr.getStatus())) {
					Tip("修改成功");
					finish();
					UICommon.INSTANCE.finishOtherAct();
		            Tip("密码已经改变请重新登入");
				}
				// This check is separate from the success branch, so any status other than -100
				// also shows the server message when one is present.
				if ("-100".equals(hr.getStatus())) {
					Tip("更多信息填写内容异常");
				}
				else{
					String msg=hr.getMsg();
					if(msg != null){
						Tip(hr.getMsg());
						Log.e("密码修改测试",hr.getMsg());
					}
				}
			  }
			}
		});
	}
	

}
