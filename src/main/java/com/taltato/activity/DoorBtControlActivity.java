/*
 * Shows a door-access menu for the logged-in user, whose stored "logined_user" value is read into
 * phoneNum when the screen is created. Each tap on the manage or rooms button opens a screen with
 * phoneNum passed as the "identityNumber" extra. The open-door button first runs a Bluetooth
 * permission check through permissionUtil and opens the device control screen only if it is
 * granted. The back view closes the screen. queryCardInfo separately looks up an account by phone
 * over HTTP on a worker thread and stores the returned certificate code in idNum.
 */
package com.taltato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.calribex.bluetoothcontrol.activity.BluDevControlActivity;
import com.calribex.bluetoothcontrol.activity.PermissionManageAcitivity;
import com.calribex.bluetoothcontrol.activity.PermissionRoomsActicity;
import com.taltato.bean.PTabPropertyMessage;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PermissionUtil;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.logistics.GsonUtils;

public class DoorBtControlActivity extends ExActivity implements View.OnClickListener
{
    private Button bt_manage,bt_rooms,bt_opendoor;
    private TextView btnLeft;
    private String phoneNum,idNum;
    private PermissionUtil.onPermissionGentedListener listener;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_bt_control);
        // IniView must run before IniListener, because the listeners are attached to the views it
        // looks up.
        IniView();
        IniListener();
        InitData();
    }

    private void IniListener()
    {
        bt_manage.setOnClickListener(this);
        bt_rooms.setOnClickListener(this);
        bt_opendoor.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
    }

    private void IniView()
    {
        bt_manage= (Button) findViewById(R.id.bt_manage);
        bt_rooms= (Button) findViewById(R.id.bt_rooms);
        bt_opendoor= (Button) findViewById(R.id.bt_opendoor);
        btnLeft = (TextView) findViewById(R.id.menu_left);
    }

    private void InitData()
    {
        // phoneNum is later sent as "identityNumber" to every screen this activity opens.
        phoneNum= PreferenceUitl.getSharedPreference(this,"logined_user");
    }

    //权限验证
    private void permission()
    {
        // The callback is built per tap and builds its own intent, because it runs only after the
        // permission result arrives.
        listener=new PermissionUtil.onPermissionGentedListener()
        {
            @Override public void onGented()
            {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putString("identityNumber",phoneNum);
                intent.putExtras(bundle);
                intent.setClass(DoorBtControlActivity.this, BluDevControlActivity.class);
                startActivity(intent);
            }
            @Override public void onFalied()
            {
                // A refused permission closes this screen rather than staying on it.
                finish();
            }
        };
        // The listener is registered before blueThoothTask starts, so the result has a callback to
        // reach.
        permissionUtil.setListener(listener);
        permissionUtil.blueThoothTask();
    }


    //根据手机号查询身份证号
    public void queryCardInfo(CharSequence phone) {
        loadDialog.setMessage("查询中,请稍后");
        loadDialog.show();
        loadDialog.setCancelable(false);
        // Appending "" turns the CharSequence into a String.
        String cardPhone = phone+"";
        Log.e("pass", HttpService.getCommunityEncodeString(cardPhone));
        // The request fields are joined with '$' in the same order as the query parameters: node
        // 1000, code ProcessAccountEX, the phone, then two empty values as the trailing "$$". The
        // Authenticator is computed over exactly this string, so it must change whenever the URL
        // parameters do.
        String request = "0000000000000000$1000$ProcessAccountEX$" + cardPhone+"$$";
        Log.e("final_request",request);
        String Authenticator = HttpService.MD5_Base64(request);
        Log.e("final",Authenticator);
        final String url_request = String.format("http://%s:%s/api/DataEx?NodeID=%s&Code=%s&Parameter1=%s&Parameter2=%s" +
                "&Parameter3=%s&Authenticator=%s", "203.0.113.10", "8053", "1000",
                "ProcessAccountEX", cardPhone,"", "", Authenticator);

        // 创建一个新的线程来获取http数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking GET runs on the new thread, since Android rejects network calls on
                // the main thread.
                HttpResult hr = HttpService.httpGet(url_request);
                loadDialog.dismiss();
                if (hr != null) {
                    if(hr != null){
                        PTabPropertyMessage tabMessage = GsonUtils.jsonToObject(hr.getThirdShare(), PTabPropertyMessage.class);
                        // "000" with the success message stores the certificate code of the first
                        // response entry. "111" reports a missing account. Any other code does
                        // nothing.
                        if (tabMessage.getResultCode().equals("000") && tabMessage.getResultMessage().equals("成功")) {
                            PTabPropertyMessage.Respones msg = tabMessage.getRespones().get(0);
                            idNum=msg.getCertCode();
                        }else if(tabMessage.getResultCode().equals("111")){
                            Tip("此账户信息不存在");
                        }
                    }
                } else {
                    Tip("服务端异常");
                    if (loadDialog != null)
                        loadDialog.dismiss();
                }
            }
        }).start();

    }

    @Override public void onClick(View v)
    {
        // The intent is prepared for every tap, but only the manage and rooms branches start it
        // directly.
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putString("identityNumber",phoneNum);
        intent.putExtras(bundle);
        switch (v.getId()){
            case R.id.menu_left:
                finish();
                break;
            case R.id.bt_manage:
                intent.setClass(this, PermissionManageAcitivity.class);
                startActivity(intent);
                break;
            case R.id.bt_rooms:
                intent.setClass(this, PermissionRoomsActicity.class);
                startActivity(intent);
                break;
            case R.id.bt_opendoor:
                permission();
                break;
        }

    }
}
