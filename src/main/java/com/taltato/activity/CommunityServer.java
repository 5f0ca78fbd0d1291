/*
 * Shows the community services menu as a grid that CommunityServerAdapter builds from three
 * parallel arrays, with a back button that closes the screen.
 */
package com.taltato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.CommunityServerAdapter;

public class CommunityServer extends ExActivity{
    private GridView cs_index;
    TextView ib_back;
    private CommunityServerAdapter cs_gd_adapter;
    /**
     * icon_cs, item_cs and colors are read by position, so entry i of each belongs to the same
     * tile; all three hold six entries and must keep the same length and order.
     */
    private int[] icon_cs = { R.drawable.wuyejiaofei1, R.drawable.shequkacharge1,
            R.drawable.shequluntan1,R.drawable.shequinfo1, R.drawable.jiazhengfuwu1, R.drawable.guzhangweixiu1};

    private String[] item_cs = {"物业交费","社区卡充值","社区论坛","社区公告","家政服务","故障维修"};
    /**
     * ARGB values with a 0xFF alpha byte, so every tile colour is fully opaque.
     */
    private int[] colors = { 0xFFF17ABA, 0xFFF4556B, 0xFF619EF1, 0xFF44D7D1, 0xFF9447E3, 0xFF515BEE };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_communityserver);
        initView();
    }
    void initView(){
        cs_gd_adapter = new CommunityServerAdapter(this, icon_cs, item_cs, colors);
        cs_index = (GridView) findViewById(R.id.gd_cserver_list);
        cs_index.setAdapter(cs_gd_adapter);
        ib_back = (TextView)findViewById(R.id.menu_left);
        // The back button just finishes this activity and returns to the previous screen.
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
