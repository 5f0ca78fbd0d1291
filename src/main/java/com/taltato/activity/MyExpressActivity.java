/*
 * Shows one user's parcels on a single screen: parcels waiting for pickup, parcels the user sent,
 * courier service points (nodes) found by keyword or near the current position, and tracking
 * records. Taps in onClick switch which panel, rl_get or rl_send, is visible and start a query.
 * Each query runs on a worker Thread or an AsyncTask, and HandleMsg then applies its HttpResult to
 * the list views on the UI thread, choosing a branch by a REQUEST_FOR_ constant. Location fixes
 * and tracking responses arrive instead as Messages on the static handler. The node list loaded
 * once by GetNet at startup is the set doSeachLocal filters by distance, so a position search
 * finds nodes only after GetNet has stored a list.
 */
package com.taltato.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.example.kalaiservice.R;
import com.taltato.adapter.NetQueryAdapter;
import com.taltato.adapter.UserExpressAdapter;
import com.taltato.adapter.UserGetAdapter;
import com.taltato.adapter.UserSendAdapter;
import com.taltato.adapter.UserSendedExpressAdapter;
import com.taltato.bean.ExpressNet;
import com.taltato.bean.UserExpress;
import com.taltato.bean.UserSendedExpress;
import com.taltato.service.BDLocationService;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PermissionUtil;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.UICommon;
import com.taltato.utils.logistics.ConnHelper;
import com.taltato.utils.logistics.GsonUtils;
import com.taltato.utils.logistics.LogisticsActivity;
import com.taltato.utils.logistics.PostEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：我的快递界面
 */
@SuppressLint("ClickableViewAccessibility")
public class MyExpressActivity extends ExActivity implements View.OnClickListener {
    //寄件消息
    public static int REQUEST_FOR_MAIL = 300;
    /**
     * Result code expected back from the mailing screen started with REQUEST_FOR_MAIL;
     * onActivityResult refreshes the sent list only when both codes match.
     */
    public static int MAIL_SUCCESS = 301;

    //更改网点查询信息
    public static int EXPRESS_NET_SUCCESS = 302;
    /**
     * Holds the same value, 302, as EXPRESS_NET_SUCCESS, but onActivityResult compares this one
     * against the request code and the other against the result code, so the branches still
     * differ.
     */
    public static int REQUEST_FOR_ORDER_DETAIL = 302;
    public static int PAY_SUCCESS = 303;
    /**
     * These four values only select the branch inside HandleMsg; REQUEST_FOR_NET_QUERY is also
     * compared as a request code in onActivityResult.
     */
    private static final int REQUEST_FOR_GETEXPRESS_QUERY = 1;
    private static final int REQUEST_FOR_NET_QUERY = 2;
    private static final int REQUEST_FOR_SENDEDEXPRESS_QUERY = 3;
    private static final int REQUEST_FOR_CANCLE = 4;
    /**
     * Replaced each time a sent-parcel query returns a list; it is the adapter then shown on
     * lv_send.
     */
    UserSendAdapter sendAdapter = null;
    private TextView get_nomsg;
    private TextView send_nomsg;

    private TextView tv_jijianTitle;
    private TextView ib_back;
    private TextView tv_canble;
    private ImageButton ib_search;
    private TextView tv_jijian;
    private TextView tv_jijianQuery;
    private TextView tv_qujian;
    private TextView tv_no;
    private TextView tv_no2;
    private EditText et_expressNo;
    /**
     * lv1 receives node results and the sent-parcel list in the send panel; lv2 receives the
     * pickup list and the sent parcels with tracking attached by the handler.
     */
    private ListView lv1;
    private ListView lv2;
    private ListView lv_get;
    private ListView lv_send;
    /**
     * The two panels that onClick and doSeachLocal toggle; normally one is VISIBLE and the other
     * GONE.
     */
    private RelativeLayout rl_get;
    private RelativeLayout rl_send;
    private LinearLayout ll_lv;

    private int isLogisticsInfo = 0;
    private ArrayList<UserSendedExpress> ueLogisticsList = new ArrayList<>();
    private UserSendedExpress ueLogistics;
    /**
     * Last sent-parcel list from a successful REQUEST_FOR_SENDEDEXPRESS_QUERY; the what == 1
     * tracking branch writes entities into its items.
     */
    private ArrayList<UserSendedExpress> userExpressList;
    
    /**
     * Static, so it is shared by every instance; each initHandler call replaces it, and ConnHelper
     * is given whichever one is current.
     */
    public static Handler handler;
    
    //经纬度
    private double subvalue=0.01;
    /**
     * jingdu holds longitude and weidu latitude, both taken from the last what == 200 message;
     * they stay 0 until the first fix.
     */
    private double jingdu;
    private double weidu;
    ExpressNet net;
    
    // 网点查询
    ArrayList<ExpressNet> netWorkList = null;
    
    //定位服务
    BDLocationService lbsService=null;
    
    private PermissionUtil.onPermissionGentedListener listener;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_myexpress);
		initView();
	}
	
    @SuppressWarnings("deprecation")
	private void initView() {
        loadDialog.setCancelable(true);
        ib_back = (TextView) findViewById(R.id.menu_left);
        ib_back.setOnClickListener(this);
        tv_canble=(TextView)findViewById(R.id.tv_canble);
        tv_canble.setOnClickListener(this);
        
        // 搜索按钮
        ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);
        et_expressNo = (EditText) findViewById(R.id.et_expressnum);
        tv_jijianQuery = (TextView) findViewById(R.id.tv_jjinquiry);
        tv_jijian = (TextView) findViewById(R.id.tv_jijian);
        tv_jijian.setOnClickListener(this);
        tv_qujian = (TextView) findViewById(R.id.tv_wuliu);
        tv_qujian.setOnClickListener(this);
        tv_jijianQuery.setOnClickListener(this);
        tv_jijianTitle = (TextView) findViewById(R.id.tv_jijianTitle);
        lv1 = (ListView) findViewById(R.id.lv1);
        lv2 = (ListView) findViewById(R.id.lv2);
        lv_get = (ListView) findViewById(R.id.lv_get);
        lv_send = (ListView) findViewById(R.id.lv_send);
        rl_get = (RelativeLayout) findViewById(R.id.rl_get);
        rl_send = (RelativeLayout) findViewById(R.id.rl_send);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_no2 = (TextView) findViewById(R.id.tv_no2);
        get_nomsg = (TextView) findViewById(R.id.get_nomsg);
        send_nomsg = (TextView) findViewById(R.id.send_nomsg);
        ll_lv = (LinearLayout) findViewById(R.id.ll_lv);
        // The handler must exist before any request, because doSeachlogistics passes it to
        // ConnHelper for the reply.
        initHandler();
        new GetNet().execute();
        refreshQueryji();
        refreshQueryQu();
    }
    
    /**
     * Location messages are told apart by what == 200; any other what dismisses loadDialog after
     * its branch, so every tracking reply closes the dialog shown by doSeachlogistics or
     * doSeachlogistics2.
     */
    void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                
                
                // 获取定位信息
                if (msg.what == 200) {
                    // Coordinates are stored before NotifyLocationList so that doSeachLocal
                    // compares nodes against this new fix.
                    BDLocation location = (BDLocation)msg.obj;
                    List<Poi> list = location.getPoiList(); // POI数据
                    
                    weidu = location.getLatitude();
                    jingdu = location.getLongitude();
                    NotifyLocationList(list);
                }else {
                    if (msg.what == 0) {
                        // A what of 0 forwards the raw JSON unparsed to LogisticsActivity under
                        // the key "jsonStr".
                        Intent it = new Intent(MyExpressActivity.this, LogisticsActivity.class);
                        it.putExtra("jsonStr", msg.obj.toString());
                        startActivity(it);
                    } else if (msg.what == 1) {
                        // Gson parsing is tried first; if it gives null, only "nu" and "status"
                        // are read by hand. If that JSON cannot be parsed at all, entity stays
                        // null; if a field read throws, entity keeps the fields set before it.
                        PostEntity entity = GsonUtils.jsonToObject(msg.obj.toString(), PostEntity.class);
                        if (entity == null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(msg.obj.toString());
                                entity = new PostEntity();
                                entity.setNu(jsonObject.getString("nu") + "");
                                entity.setStatus(jsonObject.getInt("status"));
                                
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            
                            
                        }
                        
                        // The entity is attached to every sent parcel whose tracking id equals its
                        // "nu". userExpressList is filled by the sent-parcel query in HandleMsg;
                        // without it, or without an entity, nothing is shown.
                        if (entity != null && userExpressList != null) {
                            for (int i = 0; i < userExpressList.size(); i++) {
                                if (entity.getNu().equals(userExpressList.get(i).getTheWuLiuId())) {
                                    userExpressList.get(i).setEntity(entity);
                                }
                            }
                            UserSendedExpressAdapter ueLogisticsAdapter = new UserSendedExpressAdapter(MyExpressActivity.this, userExpressList);
                            ueLogisticsAdapter.notifyDataSetChanged();
                            lv2.setAdapter(ueLogisticsAdapter);
                        }
                        
                    } else if (msg.what == -1) {
                        
                    }
                    // Also runs for what == -1, whose branch does nothing else, so a failed lookup
                    // still closes the dialog.
                    if(loadDialog!=null)
                    loadDialog.dismiss();
                }
                
                
            }
        };
        
        
    }

    /**
     * The local search starts only when the fix carries at least one POI. Any exception from the
     * loop or from doSeachLocal, such as a node coordinate that is not a number, is logged and the
     * nearby list is not updated.
     */
    public void NotifyLocationList(List<Poi> list) {
        if (list != null) {
            if (list.size() > 0) {
                try {
                    String[] locations;
                    locations = new String[list.size()];
                    for (int i = 0; i < 1; i++) {
                        Poi poi = list.get(i);
                        locations[i] = poi.getName();
                    }
                    doSeachLocal();
                    Log.e("当前经纬度",jingdu+","+weidu);
                } catch (Exception e) {
                    Log.v("httplog", "locdialog-->" + e.getMessage());
                }
                
                
            }
        }
    }
    
    /**
     * Called from worker threads. The work is posted to the UI thread because views may only be
     * changed there. requestType is one of the REQUEST_FOR_ constants.
     */
    private void HandleMsg(final HttpResult hr, final int requestType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closed first so that every branch below leaves no dialog open.
                if(loadDialog!=null)
                loadDialog.dismiss();
                
                switch (requestType) {
                    case REQUEST_FOR_GETEXPRESS_QUERY:
                        // With no pickups, lv_get is cleared and shrunk to 10 px by the
                        // null-adapter case of setListViewHeightBasedOnChildren.
                        if (hr.getUserExpressList() == null) {
                            get_nomsg.setVisibility(View.VISIBLE);
                            Tip("没有待取快递");
                            tv_no2.setVisibility(View.VISIBLE);
                            lv_get.setAdapter(null);
                            lv2.setAdapter(null);
                            setListViewHeightBasedOnChildren(lv_get, null);
                            
                        } else {
                            tv_no2.setVisibility(View.GONE);
                            get_nomsg.setVisibility(View.GONE);
                            lv_send.setAdapter(null);
                            lv_get.setAdapter(null);
                            lv2.setAdapter(null);
                            UserGetAdapter pickUpAdapter = new UserGetAdapter(MyExpressActivity.this, hr.getUserExpressList());
                            
                            // Only lists with fewer than 5 items set lv_get to the full height of
                            // its rows; with 5 or more the height it already has is kept.
                            if (pickUpAdapter.getCount() < 5) {
                                Log.e("length", pickUpAdapter.getCount() + "");
                                setListViewHeightBasedOnChildren(lv_get, pickUpAdapter);
                            }
                            
                            lv_get.setAdapter(pickUpAdapter);
                            
                            // The same list also goes to lv2 through a different adapter, so both
                            // views show the pickups.
                            UserExpressAdapter adapter = new UserExpressAdapter(MyExpressActivity.this, hr.getUserExpressList());
                            lv2.setAdapter(adapter);
                            
                            
                        }
                        break;
                    case REQUEST_FOR_NET_QUERY:
                        // lv1 is cleared and made visible before the check, so a failed search
                        // still leaves lv1 empty but shown.
                        lv1.setAdapter(null);
                        lv1.setVisibility(View.VISIBLE);
                        if (hr.getExpressNetList() == null) {
                            tv_no.setVisibility(View.VISIBLE);
                            tv_no.setText("暂无网点信息");
                            Tip("未搜索到网点,请更换关键字");
                        } else {
                            NetQueryAdapter adapter = new NetQueryAdapter(MyExpressActivity.this, hr.getExpressNetList());
                            lv_send.setAdapter(null);
                            lv_get.setAdapter(null);
                            lv1.setAdapter(null);
                            lv2.setAdapter(null);
                            lv1.setAdapter(adapter);
                            tv_no.setVisibility(View.GONE);
                        }
                        break;
                    case REQUEST_FOR_SENDEDEXPRESS_QUERY:
                        
                        // Without a sent list, userExpressList keeps its earlier value, so
                        // tracking replies can still match older parcels.
                        if (hr.getUserSendedExpressList() == null) {
                            tv_no.setVisibility(View.VISIBLE);
                            tv_no.setText("暂无寄件信息");
                            lv_send.setAdapter(null);
                            lv1.setAdapter(null);
                            Tip("未查询到您的寄件");
                        } else {
                            
                            send_nomsg.setVisibility(View.GONE);
                            lv_send.setAdapter(null);
                            lv1.setAdapter(null);
                            UserSendedExpressAdapter send_adapter = new UserSendedExpressAdapter(MyExpressActivity.this, hr.getUserSendedExpressList());
                            lv1.setAdapter(send_adapter);
                            
                            sendAdapter = new UserSendAdapter(MyExpressActivity.this, hr.getUserSendedExpressList());
                            
                            lv_send.setAdapter(sendAdapter);
                            tv_no.setVisibility(View.GONE);
                            
                            // Stored last so that tracking replies coming later through the
                            // handler can attach to these same items.
                            userExpressList = hr.getUserSendedExpressList();
                        }
                        
                        break;
                    case REQUEST_FOR_CANCLE:
                        // Both status and msg empty is taken as no real answer; status "1" means
                        // the cancel worked and the sent list is loaded again, and any other
                        // status shows the server's msg.
                        if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
                            Tip("服务器或网络异常，请重试");
                        } else {
                            if ("1".equals(hr.getStatus())) {
                                Tip("面单取消成功");
                                refreshQueryji();
                            } else {
                                Tip(hr.getMsg());
                            }
                        }
                        break;
                }
                
            }
        });
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOR_MAIL && resultCode == MAIL_SUCCESS) {
            refreshQueryji();
            
        } else if (requestCode == REQUEST_FOR_ORDER_DETAIL && resultCode == PAY_SUCCESS) {
            refreshQueryji();
        }else if(requestCode == REQUEST_FOR_NET_QUERY &&resultCode == EXPRESS_NET_SUCCESS){
        	if(BDLocationService.ADDRESS.length()>0){
        		}
        	net = (ExpressNet) data.getSerializableExtra("net");
        	if (net != null) {
        		
			}
        }
    }

    /**
     * Loads the user's sent parcels. The user id from the "logined_user" preference is read on the
     * UI thread and captured as final for the worker. Only a non-null result with error "0"
     * reaches HandleMsg; any other result dismisses the dialog and shows a tip.
     */
    void refreshQueryji() {
    	if(CommonUtil.isNetworkAvailable(MyExpressActivity.this)){
    		Tip("当前网络异常,请稍后重试");
    		return;
    	}else {
    		loadDialog.setMessage("正在查询，请稍后");
            loadDialog.show();
            final String user = PreferenceUitl.getSharedPreference(this, "logined_user");
            new Thread() {
                public void run() {
                    HttpResult hr = HttpService.getUserSendedExpressQuery(user);
                    
                    if (hr != null && hr.getError().equals("0")) {
                        HandleMsg(hr, REQUEST_FOR_SENDEDEXPRESS_QUERY);
                    } else {
                    	loadDialog.dismiss();
                        Tip("当前网络或服务异常,请稍后重试");
                        
                    }
                }
            }.start();
		}
        
        
    }
    
    /**
     * Loads parcels waiting for pickup with the fixed arguments "100" and "-1". Success needs a
     * non-null result with error "0", as in refreshQueryji.
     */
    void refreshQueryQu() {
    	if(CommonUtil.isNetworkAvailable(MyExpressActivity.this)){
    		Tip("当前网络异常,请稍后重试");
    		return;
    	}else {
    		loadDialog.setMessage("正在查询，请稍后");
            loadDialog.show();
            final String user = PreferenceUitl.getSharedPreference(this, "logined_user");
            new Thread() {
                public void run() {
                    HttpResult hr = HttpService.getUesrExpressQuery(user, "100", "-1");
                    
                    if (hr != null && hr.getError().equals("0")) {
                        HandleMsg(hr, REQUEST_FOR_GETEXPRESS_QUERY);
                        Log.e("hr", hr.toString());
                    } else {
                        loadDialog.dismiss();
                        Tip("当前网络或服务异常,请稍后重试");
                    }
                }
            }.start();
		}
    }
    
    /**
     * The detail screen returns to onActivityResult under REQUEST_FOR_ORDER_DETAIL, where
     * PAY_SUCCESS reloads the sent list.
     */
    public void showOrderDetail(UserSendedExpress data) {
        Intent intent = new Intent(MyExpressActivity.this, userItemActivity.class);
        intent.putExtra("data", data);
        startActivityForResult(intent, REQUEST_FOR_ORDER_DETAIL);
        
    }
    
    //催件
    public void sendDeliveryNotice(final UserExpress ue) {
    	if(CommonUtil.isNetworkAvailable(MyExpressActivity.this)){
    		Tip("当前网络异常,请稍后重试");
    		return;
    	}else {
    		loadDialog.setMessage("发送中，请稍后");
            loadDialog.show();
            new Thread() {
                public void run() {
                    HttpResult hr = HttpService.userDeliveryNotice(ue.getId());
                    loadDialog.dismiss();
                    if (hr != null) {
                        if (!isEmpty(hr.getStatus()) && hr.getStatus().equals("100")) {
                            Tip("发送成功");
                        } else {
                            Tip("发送失败" + hr.getMsg());
                        }
                        
                    } else {
                        Tip("当前网络或服务异常,请稍后重试");
                        if(loadDialog!=null)
                        loadDialog.dismiss();
                    }
                    
                }
            }.start();
		}
        
    }


    //取消面单
    public void doCancle(final UserSendedExpress data) {
    	if(CommonUtil.isNetworkAvailable(MyExpressActivity.this)){
    		Tip("当前网络异常,请稍后重试");
    		return;
    	}else {
    		loadDialog.setMessage("正在确认状态");
            loadDialog.show();
            new Thread() {
                public void run() {
                    final String user = PreferenceUitl.getSharedPreference(MyExpressActivity.this, "logined_user");
                    HttpResult hr = HttpService.UserCancle(data.getTheID(), user);
                    loadDialog.dismiss();
                    if (hr != null) {
                        HandleMsg(hr, REQUEST_FOR_CANCLE);
                    } else {
                        Tip("当前网络或服务异常,请稍后重试");
                        if(loadDialog!=null)
                        loadDialog.dismiss();
                    }
                    
                    
                }
            }.start();
		}
        
    }
    
    // 获取定位信息
    public void doGetLocal(){
    	if(lbsService==null){
    		lbsService = new BDLocationService(getApplicationContext());
    		lbsService.startLocation();
    	}else {
    		lbsService.stopLocation();
    		lbsService = new BDLocationService(getApplicationContext());
    		lbsService.startLocation();
		}
    }
    
    /**
     * Keeps the nodes inside the ±subvalue box around the last fix. If any match, the send panel
     * shows them in lv1; otherwise it hides lv_send and lv_get and shows "暂无网点信息".
     */
    public void doSeachLocal(){
    	ArrayList<ExpressNet> array = netWorkList;
    	ArrayList<ExpressNet> nearNets = new ArrayList<>();
    	// This is true exactly when nearNets holds at least one node.
    	boolean is_location=false;
    	
    	// netWorkList is assigned only by GetNet, and only when the server returns a node list and
    	// an error other than "1"; while it is null no node is kept.
    	for (int i = 0; array != null && i < array.size(); i++) {
    		ExpressNet bean = array.get(i);
    		Log.e("net_location",bean.getLatitude()+","+bean.getLongitude());
    		// Coordinates are stored as strings; a value that is not a number throws here, and
    		// NotifyLocationList catches it.
    		double latitude =Double.parseDouble(bean.getLatitude());
    		double longitude =Double.parseDouble(bean.getLongitude());
    		
    		if(longitude<=jingdu+subvalue&&longitude>=jingdu-subvalue){
    			if(latitude<=weidu+subvalue&&latitude>=weidu-subvalue){
        			is_location=true;
        			nearNets.add(bean);
        			Log.e("location",bean.getNetCode());
        		}
    		}
    		
    		
		}
    	
    	if(is_location) {
    		NetQueryAdapter adapter = new NetQueryAdapter(MyExpressActivity.this, nearNets);
            tv_no.setVisibility(View.GONE);
            lv1.setAdapter(null);
            lv2.setAdapter(null);
            rl_get.setVisibility(View.GONE);
            rl_send.setVisibility(View.VISIBLE);
            lv1.setVisibility(View.VISIBLE);
            lv1.setAdapter(adapter);
		}else {
			rl_send.setVisibility(View.VISIBLE);
			lv_send.setVisibility(View.GONE);
			lv_get.setVisibility(View.GONE);
			tv_no.setVisibility(View.VISIBLE);
			tv_no.setText("暂无网点信息");
			Tip("暂无网点信息");	
		}
    }
    
    
    
    /**
     * Fetches every node for the logged-in user in the background; onPostExecute runs on the UI
     * thread, so it can change views and netWorkList directly.
     */
    private class GetNet extends AsyncTask<String, Void, HttpResult> {
        
        @Override
        protected HttpResult doInBackground(String... strings) {
            final String user = PreferenceUitl.getSharedPreference(MyExpressActivity.this, "logined_user");
            return HttpService.queryAllNetNode( user);
        }
        
        @Override
        protected void onPostExecute(HttpResult hr) {
            super.onPostExecute(hr);
            // Cancels the shared loadDialog even though this task never showed it, so it also
            // closes the dialog of the loads started beside it in initView.
            loadDialog.cancel();
            if (hr == null || hr.getExpressNetList()==null) {
                Log.e("net", "null error");
                Tip("当前暂无网点");
            } else {
                // An error of "1" counts as no nodes, and netWorkList keeps its previous value.
                if (hr.getError().equals("1")) {
                    Tip("当前暂无网点");
                } else {
                    netWorkList = hr.getExpressNetList();
                }
            }
            
        }
    }
    
    //查询网点
    public void doSeach(){
    	// The trim and the appended "" give a non-null string, so isEmpty can test the typed
    	// keyword.
    	String net = et_expressNo.getText().toString().trim()+"";
    	// Stopping the running location request first keeps a late fix from starting a local
    	// search in the middle of a keyword search.
    	if(lbsService!=null){
    		lbsService.stopLocation();
    	}
    	// An empty keyword means search by current position: doGetLocal starts a fix, and the
    	// result returns through the handler's what == 200 branch.
    	if(isEmpty(net)){
    		doGetLocal();
    	}else {
    		if(CommonUtil.isNetworkAvailable(MyExpressActivity.this)){
        		Tip("当前网络异常,请稍后重试");
        		return;
        	}else {
        		rl_send.setVisibility(View.VISIBLE);
        		loadDialog.setMessage("正在查询，请稍后");
        		loadDialog.show();
        	    new Thread() {
        	        public void run() {
        	            HttpResult hr = HttpService.queryNetNode(net);
        	            if (hr != null) {
        	                HandleMsg(hr, REQUEST_FOR_NET_QUERY);
        	            } else {
        	                loadDialog.dismiss();
        	                Tip("当前网络或服务异常,请稍后重试");
        	            }
        	        }
        	    }.start();
    		}
    		
    		
    	}
        
    }

    //取物流记录
    public void doSeachlogistics(final String nu) {
    	if(CommonUtil.isNetworkAvailable(MyExpressActivity.this)){
    		Tip("当前网络异常,请稍后重试");
    		return;
    	}else {
    		ConnHelper.Serach("", nu, handler);
    		loadDialog.setMessage("正在查询，请稍后");
            loadDialog.show();
		}
        
    }
    
    /**
     * Same as doSeachlogistics except that ConnHelper.Serach_info is called.
     */
    public void doSeachlogistics2(final String nu) {
    	if(CommonUtil.isNetworkAvailable(MyExpressActivity.this)){
    		Tip("当前网络异常,请稍后重试");
    		return;
    	}else {
    		ConnHelper.Serach_info("", nu, handler);
    		loadDialog.setMessage("正在查询，请稍后");
            loadDialog.show();
		}
        
    }
    
    //调整lyListView高度
    public static void setListViewHeightBasedOnChildren(ListView listView, UserGetAdapter listAdapter) {
        if (listAdapter == null) {
            Log.e("return", "true");
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = 10;
            listView.setLayoutParams(params);
            return;
        }
        
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // A spec value of 0 is UNSPECIFIED, so each row reports its natural size.
            listItem.measure(0, 0);// 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
        }
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// 获取子项间分隔符占用的高度
        listView.setLayoutParams(params);// 设置ListView完整显示需要的高度
    }

    
    /*========================权限申请====================*/
    private void locaPermission() {
        listener = new PermissionUtil.onPermissionGentedListener() {
            @Override
            public void onGented() {
                doSeach();
            }
            
            @Override
            public void onFalied() {
                Tip("请打开权限");
            
            }
        
        };
        permissionUtil.setListener(listener);
        permissionUtil.locationTask();
        
    }
    
	@Override
	public void onClick(View v) {
		 if (v.getId() == R.id.tv_jijian) {
	            Intent intent = new Intent(MyExpressActivity.this, jiJianActivity.class);
	            startActivityForResult(intent, REQUEST_FOR_MAIL);
	        } else if (v.getId() == R.id.tv_wuliu) {
	            refreshQueryQu();
	            ueLogisticsList = new ArrayList<>();
	            lv1.setAdapter(null);
	            lv2.setAdapter(null);
	            lv_send.setAdapter(null);
	            lv_get.setAdapter(null);
	            rl_get.setVisibility(View.VISIBLE);
	            rl_send.setVisibility(View.GONE);
	        } else if (v.getId() == R.id.menu_left) {
	            finish();
	        } else if (v.getId() == R.id.tv_jjinquiry) {
	            isLogisticsInfo = 0;
	            tv_jijianTitle.setText("已寄快件");
	            refreshQueryji();
	            lv_send.setAdapter(null);
	            lv_get.setAdapter(null);
	            rl_send.setVisibility(View.VISIBLE);
	            rl_get.setVisibility(View.GONE);
	        } else if (v.getId() == R.id.ib_search) {
	        	// The search itself waits for the permission callback, while the panel changes
	        	// below take effect at once.
	        	locaPermission();
	            tv_jijianTitle.setText("网点信息");
	            rl_send.setVisibility(View.VISIBLE);
	            rl_get.setVisibility(View.GONE);
	            ll_lv.setVisibility(View.GONE);
	            lv1.setAdapter(null);
	            lv2.setAdapter(null);
	        } else if(v.getId() == R.id.tv_canble){
	        	// Opens the screen that UICommon registers under ACTIVITY_IDX_CANBLE, with no
	        	// extra argument.
	        	UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_CANBLE, null);
	        }
		
	}
	
	
}
