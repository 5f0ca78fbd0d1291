/*
 * Shows the cabinet door states for a chosen network point and remembers the last point queried.
 * On start it loads the point list in the background with GetNet and, if a point was saved before,
 * queries that point at once. The user can also pick a point from the loaded list, or tap the
 * saved point's label. Each query runs HttpService.queryMailBox on a worker thread and hands the
 * result to handlerMsg on the UI thread, which calls showDraw to fill up to four ListViews sized
 * by setListViewHeightBasedOnChildren. The chosen point, switchNet, and the preference key
 * terminal_netinfo, stored as address_netCode, are shared between these steps.
 */
package com.taltato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.CanbleAdapter;
import com.taltato.bean.ExpressNet;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;

import java.util.ArrayList;

/**
 * Uses loadDialog, Tip and isEmpty from its superclass, and acts as the click listener for the
 * back, point-choice and last-point labels.
 */
public class CanbleActivity extends ExActivity implements View.OnClickListener{
    ListView canble1, canble2, canble3, canble4;
    TextView tv_info;
    TextView menu_left, tv_lastBoxName, tv_netChose;
    /**
     * Point picked in the dialog. handlerMsg reads it after a type 0 query to save
     * address_netCode, so it must be set before a getEmptyDraw_net result arrives.
     */
    ExpressNet switchNet;
    /**
     * Filled only by GetNet.onPostExecute on success and null until then. CreatNetList therefore
     * shows a tip if the user taps before the list loads or after the load failed.
     */
    ArrayList<ExpressNet> netWorkList = null;
    int[] testArray = new int[] {0, 1, 1, 0, 1, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canble);
        initView();
    }
    void initView(){
        canble1 = (ListView) findViewById(R.id.canble_1);
        canble2 = (ListView) findViewById(R.id.canble_2);
        canble3 = (ListView) findViewById(R.id.canble_3);
        canble4 = (ListView) findViewById(R.id.canble_4);
        tv_info = (TextView) findViewById(R.id.tv_info);
        menu_left = (TextView) findViewById(R.id.menu_left);
        menu_left.setOnClickListener(this);
        tv_lastBoxName = (TextView) findViewById(R.id.tv_lastBoxName);
        tv_lastBoxName.setOnClickListener(this);
        tv_netChose = (TextView) findViewById(R.id.tv_netChose);
        tv_netChose.setOnClickListener(this);

        // Starts the point list load, which runs alongside the history query below. Its
        // onPostExecute cancels loadDialog, so it can close the dialog that query opened before
        // the query's result arrives.
        new GetNet().execute();

        //展示最近一次，上次打开的
        String lastBoxName = PreferenceUitl.getSharedPreference(this, "terminal_netinfo");
        // The saved form is address_netCode, written by handlerMsg case 0.
        if( !isEmpty(lastBoxName)){
            final String[] net = splitNet(lastBoxName);
            if(net != null && net.length> 0 ){
                try {
                    // For "host_N01", net[0] is "host" and net[1] and the last part are both
                    // "N01". A value with no underscore has only one part, so net[1] throws and
                    // the empty catch leaves the label unchanged and sends no query.
                    tv_lastBoxName.setText(net[1]);
                    tv_lastBoxName.setClickable(true);
                    getEmptyDraw_history(net[0],net[net.length - 1]);//自动查询上次使用的柜子信息
                }catch (Exception ex){
                }
            }
        }

    }

    void CreatNetList() {
        final ArrayList<ExpressNet> netArray = netWorkList;
        if (netArray == null || netArray.size()<=0) {
            Tip("网点为空,请重启应用");
        }
         else {
            String[] codes = new String[netArray.size()];
            for(int i=0;i<netArray.size();i++)
            {
                ExpressNet net = netArray.get(i);
                Log.e("getNet",net.getNetCode());
                codes[i] = net.getNetCode();
            }
            // Lists the net codes in list order, so the index which passed to a tap maps straight
            // back into netArray.
            AlertDialog.Builder builder = new AlertDialog.Builder(CanbleActivity.this, R.style.bulid2);
            builder.setItems(codes, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tv_info.setText(""+netArray.get(which).getNetCode());
                    switchNet = netArray.get(which);
                    // Both the address and the code must be non-empty, otherwise getEmptyDraw_net
                    // only shows a tip.
                    getEmptyDraw_net(switchNet.getAddress(),switchNet.getNetCode());//获取空闲箱子
                }
            });
            builder.show();
        }
    }
    /**
     * Checks the inputs, shows loadDialog, then queries on a new thread and passes the result to
     * handlerMsg with type 0, which also saves the point. It differs from getEmptyDraw_history
     * only in that flag.
     */
    private void getEmptyDraw_net(final String addr, final String name){//查询空闲柜子
        if(isEmpty(addr) || isEmpty(name)){
            Tip("请先选择网点");
            return;
        }
        loadDialog.setMessage("正在处理，请稍后");
        loadDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // This is a blocking network call, which is why it runs off the UI thread.
                HttpResult hr = HttpService.queryMailBox(addr,name);
                if (hr != null) {
                    handlerMsg(hr,0);
                } else {
                    Tip("服务异常,请稍后重试");
                    loadDialog.dismiss();
                }
            }
        }).start();
    }
    /**
     * Same flow as getEmptyDraw_net but with type 1, so the point is shown without being saved
     * again. It serves the saved point in initView and taps on tv_lastBoxName.
     */
    private void getEmptyDraw_history(final String addr, final String name){//查询空闲柜子
        if(isEmpty(addr) || isEmpty(name)){
            Tip("请先选择网点");
            return;
        }
        loadDialog.setMessage("正在处理，请稍后");
        loadDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult hr = HttpService.queryMailBox(addr,name);
                if (hr != null) {
                    handlerMsg(hr,1);
                } else {
                    Tip("服务异常,请稍后重试");
                    loadDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Moves to the UI thread, closes the dialog and reads status as an integer. A positive value
     * means msg holds the door list for showDraw, while zero, a negative value or a null status
     * shows a tip. A non-numeric status makes parseInt throw NumberFormatException here.
     */
    private void handlerMsg(final HttpResult hr,final int type){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadDialog != null)
                    loadDialog.dismiss();
                switch (type){
                    case 0:
                    {
                        if(hr.getStatus() == null){
                            Tip("未查询到柜子信息");
                        }else{
                            int status = Integer.parseInt(hr.getStatus());
                            if(status > 0 ){
                                showDraw(hr.getMsg());//展示柜门
                                // Built from switchNet, so a type 0 result depends on the choice
                                // made in CreatNetList. trim removes leading and trailing spaces
                                // before the value is stored.
                                String lastBoxName = switchNet.getAddress()+"_"+switchNet.getNetCode();
                                PreferenceUitl.saveSharedPreference(CanbleActivity.this,
                                        "terminal_netinfo",lastBoxName.trim());
                                //展示最近一次，上次打开的
                                if( !isEmpty(lastBoxName)){
                                    // Puts the code part on the label at once, matching what
                                    // initView shows on the next start.
                                    String[] net = splitNet(lastBoxName);
                                    if(net != null && net.length> 0 ){
                                        tv_lastBoxName.setText(net[1]);
                                        tv_lastBoxName.setClickable(true);
                                    }
                                }
                            }else{
                                Tip("未查询到柜子信息");
                            }
                        }
                        break;
                    }
                    // The history path shows the doors but leaves the saved preference and the
                    // label as they are.
                    case 1:
                        if(hr.getStatus() == null){
                            Tip("未查询到柜子信息");
                        }else{
                            int status = Integer.parseInt(hr.getStatus());
                            if(status > 0 ){
                                showDraw(hr.getMsg());//展示柜门
                            }else{
                                Tip("未查询到柜子信息");
                            }
                        }
                        break;
                }
            }
        });
    }
    /**
     * Splits msg on the pipe character, escaped because split takes a regex. Integer division then
     * turns the entry count into a number of columns of 18 entries each.
     */
    private void showDraw(String msg){//根据柜门，显示状态
        Log.v("MSG",msg);
        String[] draws = msg.split("\\|");
        Log.v("LENGTH",""+draws.length);
        // Example: 40 entries give 40/18 = 2, so canble1 and canble2 show. Fewer than 18 entries
        // hide all four lists, and 90 or more entries match no case, leaving the lists as they
        // were.
        switch (draws.length/18){
            case 0:
                canble1.setVisibility(View.GONE);
                canble2.setVisibility(View.GONE);
                canble3.setVisibility(View.GONE);
                canble4.setVisibility(View.GONE);
                break;
            case 1:{
                canble1.setVisibility(View.VISIBLE);
                canble2.setVisibility(View.GONE);
                canble3.setVisibility(View.GONE);
                canble4.setVisibility(View.GONE);
                // Every adapter gets the whole array plus its column number, 1 to 4.
                CanbleAdapter adapter1_1 =  new CanbleAdapter(this,draws,1);
                canble1.setAdapter(adapter1_1);
                setListViewHeightBasedOnChildren(canble1,adapter1_1);
                break;
            }
            case 2:{
                canble1.setVisibility(View.VISIBLE);
                canble2.setVisibility(View.VISIBLE);
                canble3.setVisibility(View.GONE);
                canble4.setVisibility(View.GONE);
                CanbleAdapter adapter2_1 =  new CanbleAdapter(this,draws,1);
                canble1.setAdapter(adapter2_1);
                CanbleAdapter adapter2_2 =  new CanbleAdapter(this,draws,2);
                canble2.setAdapter(adapter2_2);
                setListViewHeightBasedOnChildren(canble1,adapter2_1);
                setListViewHeightBasedOnChildren(canble2,adapter2_2);
                break;
            }
            case 3:{
                canble1.setVisibility(View.VISIBLE);
                canble2.setVisibility(View.VISIBLE);
                canble3.setVisibility(View.VISIBLE);
                canble4.setVisibility(View.GONE);
                CanbleAdapter adapter3_1 =  new CanbleAdapter(this,draws,1);
                canble1.setAdapter(adapter3_1);
                CanbleAdapter adapter3_2 =  new CanbleAdapter(this,draws,2);
                canble2.setAdapter(adapter3_2);
                CanbleAdapter adapter3_3 =  new CanbleAdapter(this,draws,3);
                canble3.setAdapter(adapter3_3);
                setListViewHeightBasedOnChildren(canble1,adapter3_1);
                setListViewHeightBasedOnChildren(canble2,adapter3_2);
                setListViewHeightBasedOnChildren(canble3,adapter3_3);
                break;
            }
            case 4:{
                canble1.setVisibility(View.VISIBLE);
                canble2.setVisibility(View.VISIBLE);
                canble3.setVisibility(View.VISIBLE);
                canble4.setVisibility(View.VISIBLE);
                CanbleAdapter adapter4_1 =  new CanbleAdapter(this,draws,1);
                canble1.setAdapter(adapter4_1);
                CanbleAdapter adapter4_2 =  new CanbleAdapter(this,draws,2);
                canble2.setAdapter(adapter4_2);
                CanbleAdapter adapter4_3 =  new CanbleAdapter(this,draws,3);
                canble3.setAdapter(adapter4_3);
                CanbleAdapter adapter4_4 =  new CanbleAdapter(this,draws,4);
                canble4.setAdapter(adapter4_4);
                setListViewHeightBasedOnChildren(canble1,adapter4_1);
                setListViewHeightBasedOnChildren(canble2,adapter4_2);
                setListViewHeightBasedOnChildren(canble3,adapter4_3);
                setListViewHeightBasedOnChildren(canble4,adapter4_4);
                break;
            }
        }
    }

    /**
     * Sets the list's height to fit all its rows. Each row view is built through the adapter and
     * measured with measure(0, 0), an unspecified size, then the row heights and the dividers
     * between rows are added up.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, CanbleAdapter listAdapter) {
        // A null adapter gets a fixed height of 10 pixels.
        if (listAdapter == null) {

            Log.e("return","true");
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = 10;
            listView.setLayoutParams(params);
        }
        else{
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }

            // Example: 3 rows of 50 px with a 2 px divider give 150 + 2 * 2 = 154. With no rows,
            // the divider term is negative.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }
    /**
     * Loads every network point for the logged-in user on a background thread, then stores the
     * list on the UI thread in onPostExecute.
     */
    private class GetNet extends AsyncTask<String, Void, HttpResult> {

        @Override
        protected HttpResult doInBackground(String... strings) {
            // The user name comes from the logged_user preference written elsewhere, and is passed
            // unchanged to queryAllNetNode.
            String loginedExpresser = PreferenceUitl.getSharedPreference(CanbleActivity.this, "logined_user");
            return HttpService.queryAllNetNode(loginedExpresser);
        }

        @Override
        protected void onPostExecute(HttpResult hr) {
            super.onPostExecute(hr);
            loadDialog.cancel();
            // A null result, a null list and error "1" all leave netWorkList unchanged and show
            // the same tip.
            if (hr == null || hr.getExpressNetList() == null) {
                Log.e("net","null error");
                Tip("当前暂无网点");
            }else if (hr.getError().equals("1")) {
                Tip("当前暂无网点");
            } else {
                netWorkList = hr.getExpressNetList();
            }
        }
    }

    /**
     * String.split takes a regex and drops trailing empty parts, so "host_" yields one part and
     * "a_b_c" yields three.
     */
    private String[] splitNet(String netInfo){
        return netInfo.split("_");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back label closes the screen.
            case R.id.menu_left:
                this.finish();
                break;
            // Opens the point dialog, which works only once GetNet has stored a list.
            case R.id.tv_netChose:{
                CreatNetList();
                break;
            }
            case R.id.tv_lastBoxName:{
                // Re-reads the preference rather than the label text, so the query always uses the
                // last saved point.
                String lastBoxName = PreferenceUitl.getSharedPreference(this, "terminal_netinfo");
                if( !isEmpty(lastBoxName)){
                    String[] net = splitNet(lastBoxName);
                    if(net != null && net.length> 0 ){
                        // Takes net[0] as the address and the last part as the net code, as
                        // initView does.
                        getEmptyDraw_history(net[0],net[net.length - 1]);//自动查询上次使用的柜子信息
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
