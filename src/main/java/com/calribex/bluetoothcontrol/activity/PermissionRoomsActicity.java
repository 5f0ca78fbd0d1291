/*
 * Shows the doors the user may open and provides the shared loader that the permission screen also
 * uses. loadDoors first checks the process-wide DataCache together with the identity number saved
 * in preferences. On a miss it logs in without a token, saves the identity number and returned
 * token, then requests the door list with that token. It caches the list before running the
 * callback. This screen's own callback just binds the cached list to the ListView.
 */
package com.calribex.bluetoothcontrol.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.calribex.bluetoothcontrol.R;
import com.calribex.bluetoothcontrol.adapter.DoorItemAdapter;
import com.calribex.bluetoothcontrol.bean.ComResult;
import com.calribex.bluetoothcontrol.bean.DoorItem;
import com.calribex.bluetoothcontrol.network.HttpRequest;
import com.calribex.bluetoothcontrol.network.PrefsUtils;
import com.calribex.bluetoothcontrol.network.ResponseCallback;
import com.calribex.bluetoothcontrol.util.DataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的房间：用户可以开的门
 */
public class PermissionRoomsActicity extends Activity {
    /**
     * Base shared by both activities; each request path is appended to it.
     */
    static final String URL = "http://203.0.113.10:8000/property-api/api/";
    private ListView lv_rooms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_rooms);
        lv_rooms = (ListView) findViewById(R.id.lv_rooms);
        loadDoors(this, getIntent().getStringExtra("identityNumber"), new Runnable() {
            @Override
            public void run() {
                lv_rooms.setAdapter(new DoorItemAdapter((ArrayList<DoorItem>) DataCache.get("DoorItems")));
            }
        });
    }

    /**
     * 用户的门：已缓存就用缓存，否则与开门页一样登录门禁服务器后取门列表，缓存后执行 done
     */
    static void loadDoors(final Activity activity, final String identityNumber, final Runnable done) {
        // A cache hit needs both a cached list and a saved identity number equal to the requested
        // one. After a login as A, a request for B misses and logs in again. After failed() clears
        // the saved number, every identity misses.
        if (DataCache.get("DoorItems") != null && PrefsUtils.getValue(activity, "identityNumber", "").equals(identityNumber)) {
            done.run();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account", identityNumber);
        params.put("passWord", "<password>");
        // NEEDTOKEN "false" stops HttpRequest from adding the saved token, since no valid token
        // exists before login.
        params.put("NEEDTOKEN", "false");
        new HttpRequest(activity).setUrl(URL + "notlogin/login.shtml").setParams(params).execute(new ResponseCallback<String>() {
            @Override
            public void onResult(ComResult result) {
                if (!result.isSuccess()) {
                    Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The token is saved before the door request is built, because HttpRequest.execute
                // reads it from preferences at call time.
                PrefsUtils.saveValue(activity, "identityNumber", identityNumber);
                PrefsUtils.saveValue(activity, "token", (String) result.getContext());
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userId", "userid");
                new HttpRequest(activity).setUrl(URL + "loginafter/doors.shtml").setParams(params).execute(new ResponseCallback<List<DoorItem>>() {
                    @Override
                    public void onResult(ComResult result) {
                        if (!result.isSuccess()) {
                            Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The result is copied into an ArrayList because onCreate casts the cached
                        // value to ArrayList for DoorItemAdapter.
                        ArrayList<DoorItem> doors = new ArrayList<DoorItem>((List<DoorItem>) result.getContext());
                        List<String> numbers = new ArrayList<String>();
                        for (DoorItem item : doors) {
                            numbers.add(item.getDoor_device_num());
                        }
                        DataCache.put("DoorItems", doors);
                        // Device numbers are cached under a second key in the same order as the
                        // doors.
                        DataCache.put("DoorItemsString", numbers);
                        // done runs only here and on a cache hit; every failure shows a toast and
                        // skips it.
                        done.run();
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(activity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(String error) {
                Toast.makeText(activity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
