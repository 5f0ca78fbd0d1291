/*
 * Fetches community announcements when the screen opens and shows them in a ListView, in the
 * reverse of the order ComparatorCMessageTime sorts them. getMessage signs and sends the request
 * on a worker thread, HandleMsg parses the reply on the UI thread and installs a
 * CommunityMessageAdapter, and getItem opens the detail screen for one announcement.
 */
package com.taltato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.CommunityMessageAdapter;
import com.taltato.bean.CommunityMessageBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.ComparatorCMessageTime;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.logistics.GsonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class CommunityMessage extends ExActivity implements View.OnClickListener {
    ListView lv;
    TextView menu_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_message);
        initview();
    }

    private void initview() {
        lv = (ListView) findViewById(R.id.lv);
        menu_left = (TextView) findViewById(R.id.menu_left);
        menu_left.setOnClickListener(this);

        getMessage();
    }

    public void getMessage() {
        if (CommonUtil.isNetworkAvailable(this)) {
            Tip("当前网络异常,请稍后重试");
        } else {
            // Asks for IDs from 0 up to Integer.MAX_VALUE, the largest int, in a single call.
            String NodeID = "1000";
            String BeginID = "0";
            String EndID = "2147483647";
            String Code = "PPropertyMessage";//方法名称
            String accessKey = "0000000000000000";//密钥
            // The signature input joins key, node, code, BeginID and EndID with '$'; its
            // MD5_Base64 digest is sent as Authenticator.
            String final_request = String.format("%s$%s$%s$%s$%s",accessKey,NodeID,Code,BeginID,EndID);
            String Authenticator = HttpService.MD5_Base64(final_request);
            Log.e("final", Authenticator);
            final String url_request = String.format(
                    "http://%s:%s/api/Data?NodeID=%s&Code=%s&BeginID=%s&EndID=%s&Authenticator=%s",
                    "203.0.113.10","8054",NodeID,Code,BeginID,EndID,Authenticator);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpResult hr = HttpService.httpGet(url_request);
                    // A null reply only shows a tip; this screen shows no loading dialog, so there
                    // is nothing to dismiss.
                    if (hr != null) {
                        HandleMsg(hr);
                    } else {
                        Tip("服务端异常");
                    }
                }
            }).start();
        }
    }

    private void HandleMsg(final HttpResult hr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty payload is only logged; a non-empty one must carry code "000" and
                // message "成功" or the list is never filled.
                if (isEmpty( hr.getThirdShare())) {
                    Log.e("公告测试", "返回消息为空");
                } else {
                    CommunityMessageBean tabMessage = GsonUtils.jsonToObject(
                            hr.getThirdShare(), CommunityMessageBean.class);
                    if (tabMessage.getResultCode().equals("000") && tabMessage.getResultMessage().equals("成功")) {
                        ArrayList<CommunityMessageBean.Respones> messageList = tabMessage.getMessage();
                        ComparatorCMessageTime comparator = new ComparatorCMessageTime();
                        // Sorting and then copying from last to first leaves the list in the
                        // reverse of the comparator order, e.g. sorted A, B, C becomes C, B, A; an
                        // empty list gives an empty adapter.
                        Collections.sort(messageList, comparator);
                        ArrayList<CommunityMessageBean.Respones> resList = new ArrayList<>();
                        Log.e("list","error");
                        // 倒序放入列表
                        for(int i = messageList.size();i>0;i--){
                            resList.add(messageList.get(i-1));
                        }
                        Log.e("list","error1");
                        CommunityMessageAdapter adapter = new CommunityMessageAdapter(CommunityMessage.this, resList);
                        lv.setAdapter(adapter);
                    }
                }
            }
        });
    }

    /**
     * Starts CommunityMessageItem with the given announcement under the "message" extra, which
     * that screen reads back.
     */
    public void getItem(CommunityMessageBean.Respones message) {
        Intent intent = new Intent(this, CommunityMessageItem.class);
        intent.putExtra("message", message);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menu_left) {
            finish();
        }
    }
}
