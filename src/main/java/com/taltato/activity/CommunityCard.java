/*
 * Shows the community card saved in preferences, and lets the user unbind it or open
 * CommunityCardAdd to bind one. Tapping the card row toggles canDelete, which the delete button
 * checks before it calls deleteCard. deleteCard sends the unbind request on a worker thread, and
 * handleMessage applies the reply on the UI thread. A successful unbind clears the saved card and
 * hides the row. A bind reported back through onActivityResult shows the row again and resets the
 * selection.
 */
package com.taltato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;

public class CommunityCard extends ExActivity{
    private RelativeLayout rl_card;
    private ImageView im_select;
    private TextView menu_left, tv_addCard;
    private TextView tv_cardID,tv_setup;
    /**
     * Set by tapping rl_card and reset after a bind; a delete runs only while it is true.
     */
    private boolean canDelete = false;
    private boolean isSetuping = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_communitycard);
        initView();
    }

    private void initView(){
        tv_addCard = (TextView) findViewById(R.id.tv_addCard);
        tv_setup = (TextView) findViewById(R.id.tv_setup);
        menu_left = (TextView) findViewById(R.id.menu_left);
        im_select = (ImageView) findViewById(R.id.im_select);
        rl_card = (RelativeLayout) findViewById(R.id.rl_card);
        tv_cardID = (TextView) findViewById(R.id.tv_cardID);
        showCard();

        // Despite its id, this button removes the card, and only after rl_card has been selected.
        tv_addCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canDelete){//执行删除操作
                    deleteCard();
                }else {
                    Tip("请先选择要删除的卡");
                }

            }
        });
        menu_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles the selection. The check image and the button background follow canDelete, so
        // the user can see whether a tap on the button will unbind.
        rl_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canDelete){
                    im_select.setBackgroundResource(R.drawable.unselected);
                    canDelete = false;
                    tv_addCard.setBackgroundResource(R.drawable.btn_gray);
                }else{
                    im_select.setBackgroundResource(R.drawable.xuanzhe);
                    canDelete = true;
                    tv_addCard.setBackgroundResource(R.color.red);
                }
            }
        });
        tv_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(CommunityCard.this,CommunityCardAdd.class);
                    // Request code 111 is matched in onActivityResult.
                    startActivityForResult(intent,111);
            }
        });
    }

    /**
     * The card row shows only when the community_card preference is non-empty. An empty string, as
     * written after an unbind, hides it.
     */
    private void showCard(){
        String cardID = PreferenceUitl.getSharedPreference(this,"community_card");
        if(isEmpty(cardID)){
            rl_card.setVisibility(View.GONE);
        }else{
            rl_card.setVisibility(View.VISIBLE);
            tv_cardID.setText(cardID);
        }
    }

    private void deleteCard(){//删除当前卡绑定
        loadDialog.setMessage("正在处理请求");
        loadDialog.show();

        new Thread() {
            @Override
            public void run() {
                String loginUser = PreferenceUitl.getSharedPreference(CommunityCard.this, "logined_user");
                // Sends the unbind request for the logged-in user with an empty card value. It
                // runs on this worker thread because the call blocks.
                HttpResult hr = HttpService.CommunityCardAdd("unbind",loginUser,"");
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

    void handleMessage(final HttpResult hr, final int type){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadDialog != null)
                    loadDialog.dismiss();

                // Only a reply with both status and msg empty counts as a service error.
                if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
                    Tip("服务器或网络异常，请重试");
                } else {
                    // Status "200" means success. Clearing the preference to an empty string also
                    // makes showCard hide the row later. Any other status, "-101" included, shows
                    // the same failure tip.
                    if (hr.getStatus().equals("200")) {//删除成功
                        Tip("解绑成功");
                        PreferenceUitl.saveSharedPreference(CommunityCard.this,"community_card","");
                        rl_card.setVisibility(View.GONE);
                    }
                    else if (hr.getStatus().equals("-101"))
                        Tip("解绑失败");
                    else {
                        Tip("解绑失败");
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("resultCode",""+resultCode);
        // Only result code 101 from request 111 refreshes the card. The row is reread from
        // preferences, and the selection is cleared so a new card starts unmarked.
        if(requestCode == 111){
            if(resultCode == 101){//绑定成功
                showCard();
                im_select.setBackgroundResource(R.drawable.unselected);
                canDelete = false;
                tv_addCard.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    }
}
