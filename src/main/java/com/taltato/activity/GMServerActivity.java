/*
 * Shows a grid of public-service entries through GMServerAdapter, which gets two six-entry arrays:
 * labels and icon resources. The back button closes the screen.
 */
package com.taltato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.GMServerAdapter;

public class GMServerActivity extends ExActivity implements android.view.View.OnClickListener {
    private GridView cs_index;
    private GMServerAdapter cs_gd_adapter;
    /**
     * Handed to GMServerAdapter together with icon_cs; both arrays hold six entries.
     */
    private String[] item_cs = { "水务", "电力", "公交", "燃气",
            "房产局", "环保局"};
    private int[] icon_cs = { R.drawable.shuiwu, R.drawable.dianli,
            R.drawable.gongjiao, R.drawable.ranqi, R.drawable.fangchan, R.drawable.huanbao };
    TextView  ib_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gmserver);
        initView();
    }

     void initView() {
        cs_gd_adapter = new GMServerAdapter(this, icon_cs,
                item_cs);
        cs_index = (GridView) findViewById(R.id.gd_convenientpay);
        cs_index.setAdapter(cs_gd_adapter);
        ib_back = (TextView) findViewById(R.id.menu_left);
        ib_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any click on it closes the screen.
        if(v.getId()==R.id.menu_left)
            finish();

    }

}
