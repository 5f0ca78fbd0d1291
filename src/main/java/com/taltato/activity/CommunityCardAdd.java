/*
 * Lets the user look up a community card by phone number and query password, bind it to the
 * logged-in account and, when opened with a "money" extra, pay that amount from the card right
 * after binding. Clicks on tv_cardSet drive a two-stage flow: while isQuery is 1 they run
 * queryCardInfo, and once a query has matched the password they run addCard. Each network call
 * runs on its own thread and hands its HttpResult to handleMessage with a type code (0 bind, 1
 * query, 2 pay), which moves to the UI thread. The query fills CardID, which the bind and pay
 * steps then send, and a successful payment or plain bind ends the screen with a result code for
 * the caller.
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
import com.example.kalaiservice.wxapi.WXPayEntryActivity;
import com.taltato.bean.PTabPropertyMessage;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.logistics.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityCardAdd extends ExActivity implements View.OnClickListener {
    private  LinearLayout ll_name,ll_balance;
    private TextView tv_cardSet, menu_left,tv_cardQuery,tv_cardName,tv_cardMoney;
    private EditText et_cardPWD,et_cardPhone;
    /**
     * Account ID taken from the matched query response; it stays empty until a query succeeds and
     * is what binding and payment send.
     */
    private String CardID = "" ;
    /**
     * True only after a query whose password matched; onClick needs it before binding.
     */
    private boolean canSet = false;
    /**
     * 1 when the screen was opened with a "money" extra, meaning bind then pay; 0 means bind only.
     */
    private int setFlag = 0;
    private int isQuery = 1;//1，未查询，2，已查询
    /**
     * Amount in yuan as text, from the "money" extra; cardPayMoney parses it.
     */
    private String payMoney = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_communitycardadd);
        initView();
    }

    private void initView() {

        tv_cardSet = (TextView) findViewById(R.id.tv_cardSet);
        tv_cardSet.setOnClickListener(this);
        menu_left = (TextView) findViewById(R.id.menu_left);
        menu_left.setOnClickListener(this);
        tv_cardQuery = (TextView) findViewById(R.id.tv_cardQuery);
        tv_cardQuery.setOnClickListener(this);
        et_cardPWD = (EditText) findViewById(R.id.et_cardPWD);
        et_cardPhone = (EditText) findViewById(R.id.et_cardPhone);
        tv_cardName = (TextView)findViewById(R.id.tv_cardName);
        tv_cardMoney = (TextView)findViewById(R.id.tv_cardMoney);
        ll_name = (LinearLayout)findViewById(R.id.ll_name);
        ll_balance = (LinearLayout)findViewById(R.id.ll_balance);
        // A "money" extra switches the screen into bind-and-pay mode; the extra must be a String
        // or the cast throws.
        if (getIntent().getSerializableExtra("money") != null) {
            setFlag = 1;
            payMoney = (String) getIntent().getSerializableExtra("money");
        }
    }
    /*
     * 添加社区卡
     */
    private void addCard() {
        loadDialog.setMessage("正在处理请求");
        loadDialog.show();
        // Sends the bind request off the UI thread, with the card ID set by the last successful
        // query and the user name saved under "logined_user".
        new Thread() {
            @Override
            public void run() {
                String loginUser = PreferenceUitl.getSharedPreference(
                        CommunityCardAdd.this, "logined_user");
                HttpResult hr = HttpService.CommunityCardAdd("bind",
                        loginUser, CardID);
                // A null result means no response came back; otherwise handleMessage dismisses the
                // dialog on the UI thread.
                if (hr != null) {
                    handleMessage(hr, 0);
                } else {
                    Tip("当前网络或服务异常,请稍后重试");
                    if (loadDialog != null)
                        loadDialog.dismiss();
                }
            }
        }.start();
    }

    /*
     * 处理绑卡(0)、查询(1)、支付(2)的返回信息
     */
    void handleMessage(final HttpResult hr, final int type) {

        // Every branch touches views, so the work is posted to the UI thread, and the dialog is
        // dismissed first whatever the outcome.
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadDialog != null)
                    loadDialog.dismiss();
                switch (type) {
                case 0:
                    // A response with both status and message empty is treated as a server or
                    // network failure.
                    if (!isEmpty(hr.getStatus()) || !isEmpty(hr.getMsg())) {
                        if ("200".equals(hr.getStatus())) {
                            Tip("绑定成功");
                            // The bound card is remembered under "community_card" before moving
                            // on.
                            PreferenceUitl.saveSharedPreference(
                                    CommunityCardAdd.this, "community_card",
                                    CardID);
                            // In pay mode binding chains straight into payment with the same card;
                            // otherwise result code 101 tells the caller that a card was bound.
                            if (setFlag == 1) {
                                cardPayMoney(CardID);
                            } else {
                                Intent intent = new Intent(
                                        CommunityCardAdd.this,
                                        CommunityCard.class);
                                setResult(101, intent);
                                finish();
                            }
                        } else if ("-101".equals(hr.getStatus())) {
                            Tip("该一卡通已被绑定");
                        } else {
                            Tip("绑定失败");
                        }
                    } else {
                        Tip("服务器或网络异常，请重试");
                    }
                    break;
                case 1:
                    if (hr != null) {
                        // The query payload is the JSON in thirdShare; only code "000" with
                        // message "成功" counts as found, and only the first response entry is used.
                        PTabPropertyMessage tabMessage = GsonUtils.jsonToObject(
                                hr.getThirdShare(), PTabPropertyMessage.class);
                        if (tabMessage.getResultCode().equals("000") && tabMessage.getResultMessage().equals("成功")) {
                            PTabPropertyMessage.Respones msg = tabMessage.getRespones().get(0);
                            String pwd = et_cardPWD.getText().toString();
                            String encodedPwd = HttpService.getCommunityEncodeString(pwd);
                            // The server returns the card's query password in encoded form, so the
                            // typed password is encoded the same way through
                            // HttpService.getCommunityEncodeString and compared here; the query
                            // request itself carries only the phone number.
                            if(encodedPwd.equals(msg.getQueryPassword())) {
                                tv_cardName.setText(msg.getName());
                                // Balance arrives in cents, so StringToFloat turns "1234" into
                                // 12.34, shown as "12.34元".
                                tv_cardMoney.setText(StringToFloat(msg.getBalance())+"元");
                                ll_balance.setVisibility(View.VISIBLE);
                                ll_name.setVisibility(View.VISIBLE);
                                CardID = msg.getAccountID();
                                canSet = true;
                                // Moving isQuery to 2 makes the next tv_cardSet click bind instead
                                // of query.
                                isQuery = 2;
                                if (setFlag == 1) {
                                    tv_cardSet.setText("立即绑定并支付");
                                }else{
                                    tv_cardSet.setText("立即绑定");
                                }
                                Log.e("cardId", CardID);
                            }else{
                                // On a wrong password isQuery stays 1, so the next click queries
                                // again.
                                Tip("密码错误!");
                                canSet = false;
                                tv_cardName.setText("");
                                tv_cardMoney.setText("");
                            }

                        }else if(tabMessage.getResultCode().equals("111")){
                                canSet = false;
                                Tip("账户不存在");
                        }
                    }
                    break;
                case 2:
                    try {
                        // The pay reply is JSON in thirdShare with ResultCode and ResultMessage;
                        // "000" ends the screen with CARDPAY_SUCCESS, and other codes show the
                        // server's message.
                        JSONObject jsonObject = new JSONObject(hr.getThirdShare());
                        String status = jsonObject.getString("ResultCode");
                        String msg = jsonObject.getString("ResultMessage");
                        if (status.equals("000")) {
                            Tip("支付成功");
                            Intent intent = new Intent(CommunityCardAdd.this,
                                    WXPayEntryActivity.class);
                            setResult(CommunityPayTaskFeeActivity.CARDPAY_SUCCESS, intent);
                            finish();
                        } else {
                            Tip(msg);
                        }

                    }catch (Exception e){
                        // Malformed JSON, a missing key or a null payload all land here as a
                        // generic payment failure.
                        Tip("支付失败");
                    }
                    break;
                }
            }
        });
    }
    /*
     * 查询账户信息
     */
    void queryCardInfo(){
        final String cardPhone = et_cardPhone.getText().toString();
        // Phone is checked before password, and both must be non-empty before any request goes
        // out.
        if(isEmpty(et_cardPhone.getText().toString())){
            Tip("请输入手机号");
            return;
        }
        if(isEmpty(et_cardPWD.getText().toString())){
            Tip("请输入密码");
            return;
        }
        if (CommonUtil.isNetworkAvailable(this)) {
            Tip("当前网络异常,请稍后重试");
        } else {
            loadDialog.setMessage("查询中,请稍后");
            loadDialog.show();
            // Fields of the ProcessAccountEX lookup; only Parameter1 carries data, the phone
            // number.
            String NodeID = "1000";
            String Code = "ProcessAccountEX";
            String Parameter1 = cardPhone;
            String Parameter2 = "";
            String Parameter3 = "";
            String accessKey = "0000000000000000";//密钥
            String Authenticator;
            // The signature input joins key, node, code and the three parameters with '$', so the
            // two empty parameters leave "$$" at the end; its MD5_Base64 digest goes into the URL
            // as Authenticator.
            String final_request = String.format("%s$%s$%s$%s$%s$%s",accessKey,NodeID,Code,Parameter1,Parameter2,Parameter3);
            Log.e("final_request",final_request);
            Authenticator = HttpService.MD5_Base64(final_request);
            Log.e("final", Authenticator);
            final String url_request = String.format(
                    "http://%s:%s/api/DataEx?NodeID=%s&Code=%s&Parameter1=%s&Parameter2=%s&Parameter3=%s&Authenticator=%s",
                    "203.0.113.10","8053",NodeID,Code,Parameter1,Parameter2,Parameter3,Authenticator);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs the lookup on a worker thread and passes the reply to handleMessage as
                    // type 1.
                    HttpResult hr = HttpService.httpGet(url_request);
                    if (hr != null) {
                        handleMessage(hr, 1);
                    } else {
                        Tip("服务端异常");
                        if (loadDialog != null)
                            loadDialog.dismiss();
                    }
                }
            }).start();
        }
    }


    /*
     * 绑卡缴费认证
     */
    public void cardPayMoney(final String card){
        double amount;
        try {
            // A payMoney that is not a number, such as an empty string, stops here before any
            // request.
            amount = Double.parseDouble(payMoney);
        } catch (Exception e) {
            Tip("金额格式有误");
            return;
        }
        // Converts yuan to whole cents with the sign flipped, e.g. 12.34 becomes -1234, which is
        // sent as Money.
        int imoney = (int) Math.round(amount *-100);
        final String moneyString = imoney + "";
        Log.e("money",moneyString);
        if (CommonUtil.isNetworkAvailable(this)) {
            Tip("当前网络异常,请稍后重试");
        } else {
            loadDialog.setMessage("支付中,请稍后");
            loadDialog.show();
            JSONObject requestJson = new JSONObject();

            String AccountID = card;
            String Money = moneyString;

            String Authenticator;
            String Request;
            String NodeID = "1000";//节点id
            String Code = "AccountTransMoney";//方法名称
            String accessKey ="0000000000000000";//密钥
            // The payment signature uses only the first eight characters of the key, then node,
            // account and money joined by '$'; unlike the query it leaves out the method code.
            String final_request = String.format("%s$%s$%s$%s",accessKey.substring(0,8),NodeID,AccountID,Money);
            Authenticator = HttpService.MD5_Base64(final_request);
            Log.e("Authenticator",Authenticator);
                try {
                    requestJson.put("AccountID", AccountID);
                    requestJson.put("Money", Money);
                    requestJson.put("Authenticator", Authenticator);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            // The JSON body, signature included, is encoded with getCommunityEncodeString and sent
            // as the ReqString query parameter.
            Request= HttpService.getCommunityEncodeString(requestJson.toString());
            Log.e("request",Request);
            final String url_request = String.format(
                    "http://%s:%s/api/Identity?NodeID=%s&Code=%s&ReqString=%s",
                    "203.0.113.10","8052",NodeID,Code,Request);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpResult hr = HttpService.httpGet(url_request);
                    if (hr != null) {
                        handleMessage(hr, 2);
                    } else {
                        Tip("服务端异常");
                        if (loadDialog != null)
                            loadDialog.dismiss();
                    }
                }
            }).start();
        }

    }
    /**
     * 金额转换
     */
    public double StringToFloat(String money){
        // Reads the text as cents and returns yuan; unparseable or null text yields 0.0 instead of
        // an error, e.g. "abc" shows as 0.0.
        double d_money = 0.0;
        try{
            d_money = Double.parseDouble(money)/100;
        }catch (Exception e){
        }
        return d_money;
    }
    @Override
    public void onClick(View v) {
        // The action depends on state: query while nothing has been queried, bind once a query
        // matched; the last branch is reached only when isQuery is 2 and canSet is false.
        if(v.getId() == R.id.tv_cardSet){
            if(isQuery == 1) {
                queryCardInfo();
            }else if(canSet&&isQuery ==2){
                addCard();
            }else{
                Tip("请先获取卡信息后再绑定卡");
            }
        }else if(v.getId() == R.id.menu_left){
            finish();
        }
    }
}
