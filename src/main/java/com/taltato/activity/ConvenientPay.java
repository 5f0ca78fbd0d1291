/*
 * Shows the convenient-payment menu as a grid that ConvenientPayAdapter builds from two parallel
 * arrays; the payment-record link only shows a not-yet-available tip, and the back button closes
 * the screen.
 */
package com.taltato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.ConvenientPayAdapter;

public class ConvenientPay extends ExActivity implements View.OnClickListener {
    TextView ib_back,tv_payRecord;
    private GridView cs_index;
    private ConvenientPayAdapter cs_gd_adapter;
    /**
     * item_cs and icon_cs pair up by index, six entries each, so they must be edited together.
     */
    private String[] item_cs = {"缴水费","缴电费","缴燃气费","缴有线电视费","缴固话宽带费","公交查询"};
    private int[] icon_cs = { R.drawable.shuifei, R.drawable.dianfei,
            R.drawable.ranqi0,R.drawable.youxiandianshi, R.drawable.kuangdai, R.drawable.chongzhi};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_convenientpay);
        initView();
    }
    void initView(){
        cs_gd_adapter = new ConvenientPayAdapter(this, icon_cs, item_cs);
        cs_index = (GridView) findViewById(R.id.gd_convenientpay);
        cs_index.setAdapter(cs_gd_adapter);
        tv_payRecord = (TextView)findViewById(R.id.tv_payRecord);
        tv_payRecord.setOnClickListener(this);
        ib_back = (TextView)findViewById(R.id.menu_left);
        ib_back.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_left) {
            finish();
        }else if(v.getId() == R.id.tv_payRecord){
            Tip("该功能暂未开放，敬请期待!");
        }
    }
}
