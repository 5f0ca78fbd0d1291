/*
 * Lets the user pick one of their doors and manage who else may open it. On create it calls
 * PermissionRoomsActicity.loadDoors to fill the shared DataCache "DoorItems" list, then selects
 * the first door. Selecting a door stores it in room and fetches that door's family list from the
 * server. Tapping the room label opens a picker over the same cached list. Tapping add posts the
 * entered phone number for the current room and reloads the family list on success. onClick
 * refuses every action while room is still null.
 */
package com.calribex.bluetoothcontrol.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calribex.bluetoothcontrol.R;
import com.calribex.bluetoothcontrol.adapter.FamilyAdapter;
import com.calribex.bluetoothcontrol.bean.ComResult;
import com.calribex.bluetoothcontrol.bean.DoorItem;
import com.calribex.bluetoothcontrol.bean.Familys;
import com.calribex.bluetoothcontrol.dialog.ListDialogUtil;
import com.calribex.bluetoothcontrol.network.HttpRequest;
import com.calribex.bluetoothcontrol.network.PrefsUtils;
import com.calribex.bluetoothcontrol.network.ResponseCallback;
import com.calribex.bluetoothcontrol.util.DataCache;
import com.calribex.bluetoothcontrol.util.LoadingDialog;
import com.calribex.bluetoothcontrol.widge.CleanableEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开门权限管理：选择房间，查看、添加可以开门的家人
 */
public class PermissionManageAcitivity extends Activity implements View.OnClickListener {
    private TextView tv_room;
    private CleanableEditText et_phone;
    private ListView lv_familys;
    /**
     * Door being managed. It stays null until loadDoors finishes with at least one door.
     */
    private DoorItem room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_manage);
        tv_room = (TextView) findViewById(R.id.tv_room);
        et_phone = (CleanableEditText) findViewById(R.id.et_phone);
        lv_familys = (ListView) findViewById(R.id.lv_familys);
        tv_room.setOnClickListener(this);
        findViewById(R.id.bt_add).setOnClickListener(this);
        // The identity number comes from the launching intent. If the cache already holds doors
        // for that same number, the callback runs at once. Otherwise it runs only after the login
        // and door requests both succeed, and never on failure.
        PermissionRoomsActicity.loadDoors(this, getIntent().getStringExtra("identityNumber"), new Runnable() {
            @Override
            public void run() {
                List<DoorItem> doors = (List<DoorItem>) DataCache.get("DoorItems");
                // An empty door list leaves room null, so no room is shown and every click only
                // shows the no-room toast.
                if (doors.size() > 0) {
                    selectRoom(doors.get(0));
                }
            }
        });
    }

    /**
     * Order matters here: room must be set before loadFamilys, which reads its device number for
     * the request.
     */
    private void selectRoom(DoorItem item) {
        room = item;
        tv_room.setText(item.getArea_name() + item.getDoor_name());
        loadFamilys();
    }

    private void loadFamilys() {
        LoadingDialog.showLoading(this, "加载中...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("doorDeviceNum", room.getDoor_device_num());
        // HttpRequest reads the type argument List<Familys> from this anonymous subclass by
        // reflection to parse the reply's context, so the type must stay written here.
        new HttpRequest(this).setUrl(PermissionRoomsActicity.URL + "loginafter/familys.shtml").setParams(params).execute(new ResponseCallback<List<Familys>>() {
            @Override
            public void onResult(ComResult result) {
                LoadingDialog.dismissLoading(PermissionManageAcitivity.this);
                if (result.isSuccess()) {
                    // A new adapter replaces the old one each time, so after an add the list shows
                    // the server's current set.
                    lv_familys.setAdapter(new FamilyAdapter((List<Familys>) result.getContext()));
                } else {
                    failed(result);
                }
            }

            @Override
            public void onError(String error) {
                LoadingDialog.dismissLoading(PermissionManageAcitivity.this);
                Toast.makeText(PermissionManageAcitivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void failed(ComResult result) {
        // Clearing the saved identity number makes the cache check in loadDoors miss on the next
        // visit, forcing a new login. Either way the server message is shown.
        if (result.getCode() == 999999999) {
            // 登录过期：下次进入时重新登录
            PrefsUtils.saveValue(this, "identityNumber", "");
        }
        Toast.makeText(this, result.getMsg(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if (room == null) {
            Toast.makeText(this, "您还没有可以管理的房间", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.tv_room) {
            // Names are built in the same order as doors, so indexOf on the picked name maps back
            // to its door. Two doors with the same area and door name both map to the first one.
            final List<DoorItem> doors = (List<DoorItem>) DataCache.get("DoorItems");
            final List<String> names = new ArrayList<String>();
            for (DoorItem item : doors) {
                names.add(item.getArea_name() + item.getDoor_name());
            }
            ListDialogUtil.getInstance().showList(this, names, new ListDialogUtil.ItemCallback() {
                @Override
                public void onItemSelected(Object object) {
                    selectRoom(doors.get(names.indexOf(object)));
                }
            });
        } else if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            Toast.makeText(this, "请输入家人手机号", Toast.LENGTH_SHORT).show();
        } else {
            // The phone is trimmed for both the empty check and the request, so surrounding spaces
            // are never sent.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("doorDeviceNum", room.getDoor_device_num());
            params.put("phone", et_phone.getText().toString().trim());
            new HttpRequest(this).setUrl(PermissionRoomsActicity.URL + "loginafter/addfamily.shtml").setParams(params).execute(new ResponseCallback<String>() {
                @Override
                public void onResult(ComResult result) {
                    if (result.isSuccess()) {
                        // The field is cleared and the list reloaded only on success; on failure
                        // the typed number stays for another try.
                        et_phone.setText("");
                        loadFamilys();
                    } else {
                        failed(result);
                    }
                }

                @Override
                public void onError(String error) {
                    // No loading dialog is shown for the add request, so nothing needs dismissing
                    // here, unlike loadFamilys.
                    Toast.makeText(PermissionManageAcitivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
