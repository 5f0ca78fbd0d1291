/*
 * Lets the user add, edit or delete one contact with a name, phone and address. initView reads an
 * optional ReceiverBean from the launching intent. Without one the screen is in add mode (flag 0,
 * or 3 when a "context" extra is present); with one it is in edit mode (flag 1) and the fields are
 * prefilled. Each server call runs on a new thread and passes its HttpResult to HandleMsg with a
 * request code. HandleMsg switches to the UI thread, dismisses the dialog, reports the status ("1"
 * means success) and may set a result and finish.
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
import com.taltato.bean.ReceiverBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;

public class RecEdit extends ExActivity implements View.OnClickListener{
	/**
	 * 联系人信息编辑页面
	 */
	private LinearLayout ll_cancle;  //删除按钮
	private TextView     tv_save;    //保存按钮
	private EditText     et_name;
	private EditText     et_phone;
	private EditText     et_address;
	private TextView     tv_title;
	private TextView     menu_left;
	
	/**
	 * Mode set in initView: 0 means add, 1 means edit, 3 means add when launched with a "context"
	 * extra. onClick uses 1 to pick resiver, and HandleMsg uses 0 to pick the result code after an
	 * add.
	 */
	private  int	flag=0;
	/**
	 * Null in add mode. cancle and resiver read its id, so they depend on edit mode; the delete
	 * button that reaches cancle is hidden when this is null.
	 */
	ReceiverBean bean;
	
	/**
	 * These codes only tell HandleMsg which operation finished; they are never passed to
	 * startActivityForResult.
	 */
	private int REQUEST_CANCLE=0;
	private int REQUEST_ADD=1;
	private int REQUEST_RESIVER=2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recedit);
		initView();		
	}
    /**
     * 初始化view
     */
	void initView(){
		et_name=(EditText)findViewById(R.id.et_name);
		et_phone=(EditText)findViewById(R.id.et_phone);
		et_address=(EditText)findViewById(R.id.et_address);
		ll_cancle=(LinearLayout)findViewById(R.id.ll_cancle);
		ll_cancle.setOnClickListener(this);
		
		tv_save=(TextView)findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		menu_left=(TextView)findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);
		
		// The caller's "bean" extra decides the mode. A missing extra leaves this null and hides
		// the delete button.
		bean=(ReceiverBean) this.getIntent().getSerializableExtra("bean");
		if(bean==null){
			ll_cancle.setVisibility(View.GONE);       
			flag=0;
			tv_title.setText("新增联系人");
			// Only the presence of this extra matters. It switches to flag 3, so a successful add
			// later returns result code 1 instead of 100.
			String context=(String)this.getIntent().getSerializableExtra("context");
			if(context!=null){
				flag=3;
			}
		}else{                         //  编辑联系人信息
			bean=(ReceiverBean) this.getIntent().getSerializableExtra("bean");
			flag=1;	
			tv_title.setText("编辑联系人");
			et_name.setText(bean.getRecName());
			et_phone.setText(bean.getRecPhone());
			et_address.setText(bean.getRecAddr());

		}
		Log.e("test","bean is null");
	}
	/**
	 * 删除联系人信息
	 */
	private void cancle(){
		// The dialog is shown before the thread starts and is dismissed either by HandleMsg or by
		// the null-result branch below.
		loadDialog.setMessage("正在处理，请稍后");
		loadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The logged-in user is stored in shared preferences under "logined_user" and sent
				// with every contact request.
				String user = PreferenceUitl.getSharedPreference(RecEdit.this, "logined_user");
				String id= bean.getRecId();
				HttpResult hr = HttpService.cancleContact(user,id);
				if (hr != null) {
					HandleMsg(hr,REQUEST_CANCLE);
				} else {
					Tip("当前网络或服务异常,请稍后重试");
					if (loadDialog != null) {
						loadDialog.dismiss();
					}
				}
		}}).start();
	}
     /**
      * Validates, then adds a contact. The phone must be non-empty, at least 11 characters long
      * and start with "1". For example, "1380000000" (10 chars) fails the length check and
      * "23800000000" fails the prefix check. The address is not checked here.
      */
     private void save(){
		if (CommonUtil.isNetworkAvailable(this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			// Values are read on the UI thread and declared final so the worker Runnable can
			// capture them.
			final String name=et_name.getText().toString();
			final String phone=et_phone.getText().toString();
			final String addr=et_address.getText().toString();
			if (isEmpty(name)) {
				Tip("联系人姓名不为空");
				return;
			}
			if (isEmpty(phone)) {
				Tip("联系人手机号不为空");
				return;
			}
			if (isEmpty(phone)) {
				Tip("收件人手机号不为空");
			} else if (phone.length() < 11) {
				Tip("手机号不足11位");
			} else if (!phone.startsWith("1")) {
				Tip("手机号必须以1开头");
			} else {
				loadDialog.setMessage("正在处理，请稍后");
				loadDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						String user = PreferenceUitl.getSharedPreference(RecEdit.this, "logined_user");
						HttpResult hr = HttpService.addContact(user,name,phone,addr);
						if (hr != null) {
							HandleMsg(hr,REQUEST_ADD);
						} else {
							Tip("当前网络或服务异常,请稍后重试");
							loadDialog.dismiss();
						}
				}}).start();
			}
		}
	}
     /**
      * 修改联系人信息
      */
    private void resiver(){ 
    	// Unlike save, no loading dialog is shown, validation runs inside the worker thread, and a
    	// non-empty address is also required.
    	final String id=  bean.getRecId();
		final String name=et_name.getText().toString();
		final String phone=et_phone.getText().toString();
		final String addr=et_address.getText().toString();
		if (CommonUtil.isNetworkAvailable(this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
		  new Thread(new Runnable() {
				@Override
				public void run() {
					String user = PreferenceUitl.getSharedPreference(RecEdit.this, "logined_user");
						if(isEmpty(name)){
							Tip("联系人姓名不空");
						}else if(isEmpty(addr)){
							Tip("详细地址不空");
						}else if (isEmpty(phone)) {
							Tip("收件人手机号不为空");
						} else if (phone.length() < 11) {
							Tip("手机号不足11位");
						} else if (!phone.startsWith("1")) {
							Tip("手机号必须以1开头");
						}else{
							HttpResult hr = HttpService.resiverContact(user,id,name,phone,addr);
							if (hr != null) {
								HandleMsg(hr,REQUEST_RESIVER);
							} else {
								Tip("当前网络或服务异常,请稍后重试");
							}
						}
				}}).start();	
		}
    }
	
	/**
	 * 消息处理
	 * @param hr
	 */
    private void HandleMsg(final HttpResult hr,final int type){
		// Posts to the UI thread because the dialog, the views and finish must be used there,
		// while callers run on worker threads.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (loadDialog != null) {
					loadDialog.dismiss();
				} if(type== REQUEST_CANCLE){
						if (isEmpty(hr.getStatus())) {
							Log.e("联系人测试", "返回消息为空");
							Tip("服务器或网络异常，请重试");
						} else {
							if (hr.getStatus().equals("1")) {
								Tip("删除联系人成功");
								Intent mIntent = new Intent(RecEdit.this,RecerActivity.class);
								RecEdit.this.setResult(100, mIntent);
							} else {
								Tip("删除联系人失败");
							}
							// After a delete the screen finishes whether or not status was "1";
							// result 100 is set only on success.
							RecEdit.this.finish();
						}
				}else if(type==REQUEST_ADD){
						if (isEmpty(hr.getStatus())) {
							Log.e("联系人测试", "返回消息为空");
							Tip("服务器或网络异常，请重试");
						} else {
							if (hr.getStatus().equals("1")) {
								Tip("新增联系人成功");
								// Result 100 makes RecerActivity reload its list. Any other flag,
								// such as 3, returns code 1 with an intent naming jiJianActivity.
								if(flag==0){
									Intent mIntent = new Intent(RecEdit.this,RecerActivity.class);
									RecEdit.this.setResult(100, mIntent);
								}else{
									Intent mIntent = new Intent(RecEdit.this,jiJianActivity.class);
									RecEdit.this.setResult(1, mIntent);
								}
								RecEdit.this.finish();
							} else if (hr.getStatus().equals("-2")) {
								Tip("该联系人已存在");
							}else{
								Tip("新增联系人失败");
							}
						}
				}else if(type==REQUEST_RESIVER){
						if (isEmpty(hr.getStatus())) {
							Tip("服务或网络异常，请稍后重试");
						} else {
							if (hr.getStatus().equals("1")) {
								Tip("修改联系人成功");
								Intent mIntent = new Intent(RecEdit.this,RecerActivity.class);
								RecEdit.this.setResult(100, mIntent);
							} else {
								Tip("修改联系人失败");
							}
							// Like delete, an edit finishes the screen regardless of success.
							RecEdit.this.finish();
						}
				}
			}});	
	}
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.ll_cancle){
			cancle();
		}else if(view.getId()==R.id.tv_save){
			// Only edit mode updates the existing contact; flags 0 and 3 both add a new one.
			if(flag==1){
				resiver();
			}else{
				save();
			}
			
		}else if(view.getId()==R.id.menu_left){
			this.finish();
		}
	}
}
