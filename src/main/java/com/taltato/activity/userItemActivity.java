/*
 * Shows one sent express order passed in by the caller, and drives the order actions: cancelling,
 * paying, tracking and calling the courier. initView fills the layout from the order's status and
 * pay way, and it applies a first-order discount when the cached user has not used it yet. Each
 * network action runs on a worker thread. The result goes through HandleMessage, which dispatches
 * on a request code on the UI thread. Paying calls a chain in order: checkIsFirstPay, then
 * userPay, then the payment screen, then onActivityResult, then FirstPay or updatePayStatus. The
 * order, the cached user and the two amounts are shared fields that every step reads.
 */
package com.taltato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.example.kalaiservice.wxapi.WXPayEntryActivity;
import com.taltato.adapter.LibImageLoader;
import com.taltato.bean.PayBean;
import com.taltato.bean.UserBean;
import com.taltato.bean.UserSendedExpress;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PermissionUtil;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.SaveCache;
import com.taltato.utils.UICommon;
import com.taltato.utils.logistics.ConnHelper;
import com.taltato.utils.logistics.LogisticsActivity;

/**
 * Each button tap leads to a background request, and the outcome returns to HandleMessage with one
 * of the REQUEST_ codes below.
 */
public class userItemActivity extends ExActivity implements View.OnClickListener{

	private TextView menu_left;	
	private TextView tv_isendname;	
	private TextView tv_isendphone;	
	private TextView tv_isendaddress;	
	private TextView tv_irecname;	
	private TextView tv_irecphone;	
	private TextView tv_irecaddress;	
	private TextView tv_box;	
	private TextView tv_drawer;	
	private TextView tv_address;	
	private TextView tv_imoney;	
	private TextView tv_formID;	
	private TextView tv_submit;	
	private LinearLayout ll_courierImg;
	private LinearLayout ll_money;
	private LinearLayout ll_formID;
	private LinearLayout ll_courierPhone;	
	private TextView tv_courierPhone;
	private ImageView iphoto;	
	private TextView tv_yuan,tv_type;
	/**
	 * The order shown on this screen, taken from the "data" intent extra. Every later action reads
	 * its ID and status.
	 */
	private UserSendedExpress data = null;
	private ImageView courierPhoto;	
	private Handler hd;
	private LinearLayout ll_companyName,ll_FirstPay;
	private TextView tv_companyName,tv_exMoney;
	private View view_line;
	/**
	 * initMoney is the listed price and factMoney is the amount actually charged. They differ only
	 * when the first-order discount applies in initView.
	 */
	private float initMoney,factMoney;
	/**
	 * Cached user profile. A firstPrice of "0" means the discount is still available. It is set to
	 * "1" and saved back once the server reports the discount as used.
	 */
	private UserBean userBean ;
	/**
	 * These codes tag results in HandleMessage. They are never sent to the server.
	 */
	static final int REQUEST_PAY=0;
	static final int REQUEST_CANCLE=1;
	static final int REQUEST_FIRSTPAY=2;
	static final int REQUEST_FIRSTPAY_CHECK=3;
	/**
	 * The request code for the payment screen and the result code that screen returns on success,
	 * checked in onActivityResult.
	 */
	public static final int REQUEST_FOR_ALIPAY=500;
	public static final int REQUEST_FOR_ALIPAY_SUCCESS=501;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dingdanitem);
		initView();
		hd = getHandler();
	}
	
	private void initView(){
		menu_left = (TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);	
		iphoto = (ImageView) findViewById(R.id.iphoto);
		tv_submit = (TextView)findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);	
		tv_isendname = (TextView) findViewById(R.id.tv_isendname);	
		tv_isendphone = (TextView) findViewById(R.id.tv_isendphone);	
		tv_isendaddress = (TextView) findViewById(R.id.tv_isendaddress);	
		tv_irecname = (TextView) findViewById(R.id.tv_irecname);	
		tv_irecphone = (TextView) findViewById(R.id.tv_irecphone);	
		tv_irecaddress = (TextView) findViewById(R.id.tv_irecaddress);	
		tv_box = (TextView) findViewById(R.id.tv_box);	
		tv_drawer = (TextView) findViewById(R.id.tv_drawer);	
		tv_address = (TextView) findViewById(R.id.tv_address);	
		tv_imoney = (TextView) findViewById(R.id.tv_imoney);
		tv_formID = (TextView) findViewById(R.id.tv_formID);
		tv_formID.setOnClickListener(this);	
        tv_formID.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_formID.getPaint().setAntiAlias(true);//抗锯齿
		ll_courierImg = (LinearLayout)findViewById(R.id.ll_courierImg);
		courierPhoto = (ImageView) findViewById(R.id.courierPhoto);
		ll_money= (LinearLayout) findViewById(R.id.ll_money);
		ll_formID= (LinearLayout) findViewById(R.id.ll_formID);
		ll_courierPhone= (LinearLayout) findViewById(R.id.ll_courierPhone);
		tv_courierPhone = (TextView) findViewById(R.id.tv_courierPhone);
		tv_courierPhone.setOnClickListener(this);	
        tv_courierPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_courierPhone.getPaint().setAntiAlias(true);//抗锯齿
		tv_yuan=(TextView)findViewById(R.id.tv_yuan);
		tv_type=(TextView)findViewById(R.id.tv_type);
		ll_companyName=(LinearLayout)findViewById(R.id.ll_companyName);
		tv_companyName=(TextView)findViewById(R.id.tv_companyName);
		view_line= findViewById(R.id.view_line);	
        tv_exMoney=(TextView)findViewById(R.id.tv_exMoney);
        ll_FirstPay= (LinearLayout)findViewById(R.id.ll_FirstPay);	
        // This is the same cache path that FirstPay and the check result later save to, so a used
        // discount persists across screens.
        userBean=(UserBean)SaveCache.load(CommonUtil.CACHE_PATH+"/002_fav");
        if(getIntent()!=null){
        	// The code below reads data without a null check, so the caller must put a
        	// UserSendedExpress under "data".
        	data=(UserSendedExpress)getIntent().getSerializableExtra("data");
        	tv_isendname.setText(data.getTheSendName());
			tv_isendphone.setText(data.getTheSendPhone());
			tv_isendaddress.setText(data.getTheSendAddress());
			tv_irecname.setText(data.getTheRecName());
			tv_irecphone.setText(data.getTheRecPhone());
			tv_irecaddress.setText(data.getTheRecAddress());
			tv_box.setText(data.getTheBox());
			tv_drawer.setText(data.getTheDrawer());
			tv_address.setText(data.getTheAddress());
			// The company row and its divider line are hidden together, so no empty row or stray
			// line is left behind.
			if (isEmpty(data.getCompanyName())) {
				ll_companyName.setVisibility(View.GONE);
				view_line.setVisibility(View.GONE);
			}else{
				tv_companyName.setText(data.getCompanyName());
			}			
			Log.e("status", data.getStatus()+"");
			Log.e("express->item", data.getPayTime()+"");
			if (!isEmpty(data.getFromIMG())) {
				LibImageLoader.instance().loadImg(HttpService.REQUERT_IMG + data.getFromIMG(), iphoto, R.drawable.ig_default);
				iphoto.setBackgroundColor(Color.WHITE);				
			}else{
				iphoto.setImageResource(R.drawable.icon_error);	
			}
			// Orders with status 100 or 102 can only be cancelled. Every other status shows the
			// courier's phone, and only status 106 also gets a pay button.
			if(data.getStatus().equals("100")||data.getStatus().equals("102")){
				tv_submit.setVisibility(View.VISIBLE);
				tv_submit.setText("取消订单");
			}else{
				ll_courierPhone.setVisibility(View.VISIBLE);
				tv_courierPhone.setText(data.getCourierPhone());
				if(data.getStatus().equals("106")){
					tv_submit.setVisibility(View.VISIBLE);
					tv_submit.setText("支付订单");
				}else{
					tv_submit.setVisibility(View.GONE);					
				}
			}
			// Amounts are shown only for statuses 106 and 107. FormPrice must parse as a float
			// here, or parseFloat throws.
			if(data.getStatus().equals("106")||data.getStatus().equals("107")){
				ll_money.setVisibility(View.VISIBLE);
				float money=Float.parseFloat(data.getFormPrice());
				initMoney=money;
				factMoney=money;
				// The discount is applied only when all three conditions hold: the pay way is
				// "现付", the cached user's firstPrice is "0", and the order is awaiting payment
				// (106). The original price is then shown struck through.
				if(data.getPayWay().equals("现付")&&userBean.getFirstPrice().equals("0")&&data.getStatus().equals("106")){//如果首单免费未使用,且为待支付状态
					tv_exMoney.setText(String.format("%.2f", money)+"  ");
					tv_exMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间线
					ll_FirstPay.setVisibility(View.VISIBLE);
					// Up to 10 is taken off and the total is floored at zero. For example, 25.00
					// is charged as 15.00, and 8.00 is charged as 0.00.
					money=money>10?money-10.0f:0;		
					factMoney=money;
				}
				tv_imoney.setText(String.format("%.2f", money));
				// For a finished order (107) with a pay way other than "现付", that pay way is added
				// after the currency unit.
				if(!data.getPayWay().equals("现付")&&data.getStatus().equals("107")){
					tv_yuan.setText(" 元"+"("+data.getPayWay()+")");					
				}
				ll_courierImg.setVisibility(View.VISIBLE);
				if (!isEmpty(data.getCourierIMG())) {
					LibImageLoader.instance().loadImg(HttpService.REQUERT_IMG + data.getCourierIMG(), courierPhoto, R.drawable.ig_default);
					courierPhoto.setBackgroundColor(Color.WHITE);
				}
			}else if(!data.getPayWay().equals("现付")){
				ll_money.setVisibility(View.VISIBLE);
				tv_type.setText("快递类型：");
				tv_imoney.setText(data.getPayWay());
				tv_yuan.setText("");
			}
			// These branches run after the ones above and override them. Statuses 1002 and 1004
			// hide the courier phone row that the earlier else branch made visible.
			if(data.getStatus().equals("107")){
				ll_formID.setVisibility(View.VISIBLE);
				tv_formID.setText(data.getTheWuLiuId());
			}else if(data.getStatus().equals("1002")){
				ll_courierPhone.setVisibility(View.GONE);
				ll_money.setVisibility(View.VISIBLE);
				tv_type.setText("快递类型：");
				tv_imoney.setText("自取件");				
			    tv_yuan.setText("");
			}else if(data.getStatus().equals("1004")){
				ll_money.setVisibility(View.VISIBLE);
				ll_courierPhone.setVisibility(View.GONE);
				tv_type.setText("快递类型：");
				tv_imoney.setText("已取消");				
			    tv_yuan.setText("");
			}
        }
	}
	
	/**
	 * Receives tracking results from ConnHelper.Serach. what 0 carries the tracking JSON on to
	 * LogisticsActivity, and what -1 shows an error.
	 */
	private Handler getHandler(){
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0){
					System.out.println("msg" + msg.obj.toString());
					Intent it = new Intent(userItemActivity.this, LogisticsActivity.class);
					it.putExtra("jsonStr", msg.obj.toString());
					startActivity(it);
				}
				
				if(msg.what == -1){
					Tip("error");
				}
				// The loading dialog opened by doSeach is closed for every message, whatever its
				// what value.
				if(loadDialog!=null){
					loadDialog.dismiss();					
				}
			}
		};
	}	
	/**
	 * Called from worker threads. The dialog is dismissed first, and then the UI work is posted to
	 * the main thread.
	 */
	void HandleMessage(final HttpResult hr, final int requestType){
		if(loadDialog!=null){				
			loadDialog.dismiss();
		}
		runOnUiThread(new Runnable() {
			
			public void run() {
				switch (requestType) {
				case REQUEST_PAY:
					// A reply with both status and message empty is treated as a server or network
					// failure.
					if (isEmpty(hr.getStatus()) 
							&& isEmpty(hr.getMsg())) {
						Log.e("支付测试","返回消息为空");
						Tip("服务器或网络异常，请重试");
					} else {
						// A status of "1" means the pay update was accepted. The order list is
						// opened with PAY_SUCCESS and this screen closes. Any other status leaves
						// the user here.
						if(hr.getStatus().equals("1")){							
							Tip("支付成功");
							UICommon.INSTANCE.showActivityForResult(UICommon.ACTIVITY_IDX_MYEXPRESS, null, MyExpressActivity.PAY_SUCCESS);
							finish();
						}else{//失败
							Tip("支付状态更新失败");
						}
					}
					break;
				case REQUEST_CANCLE:
					if (isEmpty(hr.getStatus()) 
							&& isEmpty(hr.getMsg())) {
						Log.e("取消接单","返回消息为空");
						Tip("服务器或网络异常，请重试");
					} else {
						// This screen closes whether the cancel succeeded or failed, but a result
						// is set only on success.
						if(hr.getStatus().equals("1")){							
							Tip("面单取消成功");
							Intent intent= new Intent(userItemActivity.this,MyExpressActivity.class);
							setResult(MyExpressActivity.PAY_SUCCESS, intent);//返回数据
						}else{//失败
							Tip("面单取消失败");
						}
						finish();
					}
					break;
				case REQUEST_FIRSTPAY:
						if (isEmpty(hr.getStatus()) 
								&& isEmpty(hr.getMsg())) {
							Tip("服务器或网络异常，请重试");
						} else {
							// The discounted-payment call uses "100" as its success code, unlike
							// the "1" used by the plain pay update.
							if(hr.getStatus().equals("100")){			
								Tip("支付成功");
								// Marking the discount as used and saving it stops initView from
								// offering it again on the next order.
								userBean.setFirstPrice("1");
								SaveCache.save(userBean,CommonUtil.CACHE_PATH+"/002_fav");
								Intent intent =new Intent(userItemActivity.this,MyExpressActivity.class);
								setResult(MyExpressActivity.PAY_SUCCESS, intent);//返回数据
								finish();
							}else{//失败
								Tip("支付状态更新失败");
							}
						}
						break;
				case REQUEST_FIRSTPAY_CHECK:
					if (isEmpty(hr.getStatus()) 
							&& isEmpty(hr.getMsg())) {
						Tip("服务器或网络异常，请重试");
					} else {
						// "200" confirms the discount is still available and continues to userPay.
						// "-200" marks it as used locally and leaves the screen. Any other status
						// does nothing more.
						if(hr.getStatus().equals("200")){
							userPay();
						}else if(hr.getStatus().equals("-200")){
							Tip("您可能不符合\"首单减免\"活动的要求!请重新登录后再试!");		
							userBean.setFirstPrice("1");
							SaveCache.save(userBean,CommonUtil.CACHE_PATH+"/002_fav");
							Intent intent =new Intent(userItemActivity.this,MyExpressActivity.class);
							setResult(MyExpressActivity.PAY_SUCCESS, intent);//返回数据
							finish();
						}
					}
					break;

				default:
					break;
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The payment screen reports success with REQUEST_FOR_ALIPAY_SUCCESS. The server is then
		// told through FirstPay if the discount was pending, and through updatePayStatus
		// otherwise.
		if(requestCode==REQUEST_FOR_ALIPAY){
			if(resultCode==REQUEST_FOR_ALIPAY_SUCCESS){
				if(userBean.getFirstPrice().equals("0")){
					FirstPay();
				}else
				updatePayStatus();
			}
		}
	}
	/**
	 * 支付成功后,调用后台接口提交订单状态信息
	 */
	private void updatePayStatus() {		
		if (CommonUtil.isNetworkAvailable(this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在更新支付状态，请稍后");
			loadDialog.show();
			// The request runs on a worker thread because HttpService performs network I/O. A null
			// result means there was no reply at all.
			new Thread(){
				public void run() {
					HttpResult hr = HttpService.UserPay(""+data.getTheID());
					if(hr!=null){					 				
						HandleMessage(hr,REQUEST_PAY);
					}else{
						Tip("当前网络或服务异常,请稍后重试");
						if(loadDialog!=null){
							loadDialog.dismiss();
						}
					}
				}
			}.start();
			
		}
	}
	/**
	 * Sends the order ID together with the logged-in user from shared preferences. The result
	 * comes back as REQUEST_CANCLE.
	 */
	public void doCancle(final UserSendedExpress data) {
		if (CommonUtil.isNetworkAvailable(this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在确认状态");
			loadDialog.show();
			new Thread() {
				public void run() {
					String loginedExpresser = PreferenceUitl.getSharedPreference(
							userItemActivity.this,
							"logined_user");	
					HttpResult hr = HttpService.UserCancle(data.getTheID(),loginedExpresser);
					if(loadDialog!=null){					
						loadDialog.dismiss();
					}
					if (hr != null) {					 				
						HandleMessage(hr,REQUEST_CANCLE);
					}else{
						Tip("当前网络或服务异常,请稍后重试");
					}
				}
			}.start();						
		}
	}
	/**
	 * Decides whether the external payment screen is needed. It is not needed when the charged
	 * amount is zero, for example an 8.00 order after the 10 discount.
	 */
	public void userPay(){	
		PayBean bean =new PayBean();
		bean.setClassname(userItemActivity.class.getName());
		if(factMoney==0f){
			// With nothing to charge, the server is told directly: through FirstPay if the
			// discount is unused, or through updatePayStatus otherwise.
			if(userBean.getFirstPrice().equals("0"))//首单减免未使用
			  FirstPay();
			else
			  updatePayStatus();
		}else{
		bean.setMoney(String.format("%.2f", factMoney));
		// The payment item ID is built from the order ID, so a payment can be matched back to this
		// order.
		bean.setItemID(CommonUtil.creatExpressPayID(data.getTheID()+""));
		bean.setName("快递费用");
		Intent intent = new Intent(this,
				WXPayEntryActivity.class);
		// The payment details go through the static CommonUtil.payBean rather than the intent. It
		// must be set before the payment screen starts.
		CommonUtil.payBean=bean;
		startActivityForResult(intent, REQUEST_FOR_ALIPAY);
		}
		
	}
	public void doSeach(String formId){
		if (CommonUtil.isNetworkAvailable(this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			// The carrier code is fixed to "shunfen". Results arrive in hd, which closes the
			// dialog shown just after this call.
			ConnHelper.Serach("shunfen", formId, hd); 
			loadDialog.setMessage("正在查询，请稍后");
			loadDialog.show();
		}
	}
	/**
	 * Asks for confirmation before dialing. ACTION_CALL places the call directly, so this is
	 * reached only after callPermission reports that the permission was granted.
	 */
	void makePhoneCall(final String number){
		     new AlertDialog.Builder(this,R.style.bulid).setMessage("　"+number+"　").
              setPositiveButton("呼叫", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_CALL,   
			               Uri.parse("tel:" + number));   
					startActivity(intent);				
				}
              }).setNegativeButton(getString(R.string.cancel), null).show();
	}
	/**
	 * Reports a discounted payment with both amounts formatted to two decimals, for example
	 * "25.00" and "15.00". The result comes back as REQUEST_FIRSTPAY.
	 */
	void FirstPay(){		
		if (CommonUtil.isNetworkAvailable(this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在确认状态");
			loadDialog.show();
			new Thread() {
				public void run() {
					String loginedExpresser = PreferenceUitl.getSharedPreference(
							userItemActivity.this,
						"logined_user");					
					HttpResult hr = HttpService.firstPayUsed("pay", loginedExpresser, data.getTheID(), String.format("%.2f", initMoney),String.format("%.2f", factMoney));
					if(loadDialog!=null){				
						loadDialog.dismiss();
					}
					if (hr != null) {					 				
						HandleMessage(hr,REQUEST_FIRSTPAY);
					}else{
						Tip("当前网络或服务异常,请稍后重试");
					}
				}
			}.start();						
		}
	}
	/**
	 * Asks the server, using the "check" action with no order or amounts, whether this user may
	 * still use the discount. The result comes back as REQUEST_FIRSTPAY_CHECK.
	 */
	void checkIsFirstPay(){		
		if (CommonUtil.isNetworkAvailable(this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在确认状态");
			loadDialog.show();
			new Thread() {
				public void run() {
					String loginedExpresser = PreferenceUitl.getSharedPreference(
							userItemActivity.this,
							"logined_user");					
					HttpResult hr = HttpService.firstPayUsed("check", loginedExpresser, null, null, null);
					if(loadDialog!=null){				
						loadDialog.dismiss();
					}
					if (hr != null) {					 				
						HandleMessage(hr,REQUEST_FIRSTPAY_CHECK);
					}else{
						Tip("当前网络或服务异常,请稍后重试");
					}
				}
			}.start();						
		}
	}
	/**
	 * Kept as a field while permissionUtil runs its asynchronous permission request.
	 */
	private PermissionUtil.onPermissionGentedListener listener;
	private void callPermission(){
		listener=new PermissionUtil.onPermissionGentedListener() {
			public void onGented() {				
				// The number is read when the permission is granted, so whatever the phone text
				// view shows at that moment is what gets dialed.
				final String number = tv_courierPhone.getText().toString();
					makePhoneCall(number);
			}
			
			@Override
			public void onFalied() {
				Tip("请打开权限");
				
			}
		};
		// The listener must be set before phoneCallTask so that the grant or denial reaches it.
		permissionUtil.setListener(listener);
		permissionUtil.phoneCallTask();
	}
	public void onClick(View v) {
		if(v.getId()==R.id.tv_submit){
			// For status 106 with the discount unused, the server check runs before payment so a
			// stale cache cannot grant it. Otherwise payment starts straight away.
			if(data.getStatus().equals("106")){
			  if(userBean.getFirstPrice().equals("0")){
					checkIsFirstPay();//检测是否使用了首单减免的机会
				}else
			  	  userPay();
			}else if(data.getStatus().equals("100")||data.getStatus().equals("102")){
			      // Cancelling needs confirmation. Only the positive button calls doCancle, and
			      // the negative button just closes the dialog.
			      new AlertDialog.Builder(this,R.style.bulid).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.cancel_mail))
				           .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doCancle(data);						
						}}).setNegativeButton(getString(R.string.cancel), null).show();			    
			}			
		}
		if(v.getId()==R.id.menu_left){
			finish();
		}
		if(v.getId()==R.id.tv_formID){
			// The tracking lookup uses whatever number is shown, which initView set only for
			// status 107.
			doSeach(tv_formID.getText().toString());
			Log.e("test", tv_formID.getText().toString());						
		}
		if(v.getId()==R.id.tv_courierPhone){
				callPermission();					
		}
	}
}
