/*
 * Lets a courier look up parcels by a user's phone number. doSearch checks the input and runs
 * queryListTask. That task sends the user phone and the logged-in courier phone to
 * HttpService.getExpressQuery and shows the returned list through ExpresserSendAdapter_rec in a
 * pull-to-refresh list. sendDeliveryNotice is public and sends a notice for one UserExpress on a
 * worker thread.
 */
package com.taltato.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidkun.PullToRefreshRecyclerView;
import com.androidkun.callback.PullToRefreshListener;
import com.example.kalaiservice.R;
import com.taltato.adapter.ExpresserSendAdapter_rec;
import com.taltato.bean.UserExpress;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;

import java.util.ArrayList;

public class ExpresserQuerySendActivity extends ExActivity {
    private EditText et_userPhone;
    private TextView tv_search; // 搜索
    private TextView menu_left;
    private PullToRefreshRecyclerView lv_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_expressquerysend);
        initView();
    }

    private void initView() {
        et_userPhone = (EditText) findViewById(R.id.et_userPhone);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        menu_left = (TextView) findViewById(R.id.menu_left);
        menu_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_list = (PullToRefreshRecyclerView) findViewById(R.id.lv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lv_list.setLayoutManager(layoutManager);
        // Pull-to-refresh is on and load-more is off. The refresh callback below only shows a tip
        // and ends the refresh; it does not query again.
        lv_list.setPullRefreshEnabled(true);
        lv_list.setLoadingMoreEnabled(false);
        lv_list.displayLastRefreshTime(true);
        lv_list.setPullToRefreshListener(listener);
    }

    /**
     * 搜索
     */
    private void doSearch() {
        // Trimmed first, so input made only of spaces counts as empty and shows the tip.
        String userPhone = et_userPhone.getText().toString().trim();
        if (TextUtils.isEmpty(userPhone)) {
            Tip("请输入用户手机号");
        } else {
            new queryListTask().execute(userPhone);
        }
    }

    /**
     * doInBackground reads the courier phone from preferences and turns a null HttpResult into a
     * null list. onPostExecute then runs on the UI thread.
     */
    private class queryListTask extends AsyncTask<String, Void, ArrayList<UserExpress>> {
        @Override
        protected ArrayList<UserExpress> doInBackground(String... strings) {
            String courierPhone = PreferenceUitl.getSharedPreference(ExpresserQuerySendActivity.this, "logined_user");
            HttpResult hr = HttpService.getExpressQuery(strings[0], courierPhone);
            return hr == null ? null : hr.getUserExpressList();
        }

        @Override
        protected void onPostExecute(ArrayList<UserExpress> userExpresses) {
            super.onPostExecute(userExpresses);
            // A null or empty list only shows the no-records tip and leaves any earlier adapter in
            // place.
            if (userExpresses != null && userExpresses.size() > 0) {
                try {
                    // Any exception from ending the refresh is ignored, so the new adapter is
                    // still set.
                    lv_list.setRefreshComplete();
                } catch (Exception e) {
                }
                // Each search builds a new adapter, which replaces the previous results.
                ExpresserSendAdapter_rec adapter = new ExpresserSendAdapter_rec(ExpresserQuerySendActivity.this, userExpresses);
                lv_list.setAdapter(adapter);
            } else {
                Tip("暂无记录");
            }

        }
    }

    /**
     * Only a non-empty status equal to "100" counts as sent. Any other status shows the failure
     * tip, and a null reply shows the service-error tip.
     */
    public void sendDeliveryNotice(final UserExpress ue) {
        if (CommonUtil.isNetworkAvailable(this)) {
            Tip("当前网络异常,请稍后重试");
        } else {
            loadDialog.setMessage("发送中");
            loadDialog.show();
            new Thread() {
                @Override
                public void run() {
                    HttpResult hr = HttpService.userDeliveryNotice(ue.getId());
                    loadDialog.dismiss();
                    if (hr != null) {
                        if (!isEmpty(hr.getStatus()) && (hr.getStatus().equals("100"))) {
                            Tip("发送成功");
                        } else {
                            Tip("发送失败");
                        }
                    } else {
                        Tip("当前网络或服务异常,请稍后重试");
                        if (loadDialog != null)
                            loadDialog.dismiss();
                    }
                }

            }.start();
        }
    }

    PullToRefreshListener listener = new PullToRefreshListener() {
        @Override
        public void onRefresh() {
            // Shows the tip and ends the refresh 500 ms after the pull.
            lv_list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Tip("flash");
                    lv_list.setRefreshComplete();
                }
            }, 500);
        }

        // Load-more is disabled in initView; if this is called anyway, it only ends the load after
        // 3000 ms.
        @Override
        public void onLoadMore() {
            lv_list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lv_list.setLoadMoreComplete();
                }
            }, 3000);
        }
    };


}
