/*
 * Opens a door lock over Bluetooth LE for the user named by the identityNumber extra, then reports
 * each attempt to a server. onCreate loads the cached door device numbers, logging in and fetching
 * them first if none are cached. It then enables Bluetooth, connects directly when there is one
 * door or scans for the first listed address, and arms a 15 second failure timer. GATT callbacks
 * become local broadcasts that the receiver handles in order: discovered services send command 03,
 * the 03 reply yields a door code sent back in command 04, and the 04 reply logs success and
 * finishes. Failed log uploads are cached and retried at the next start.
 */
package com.calribex.bluetoothcontrol.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.calribex.bluetoothcontrol.R;
import com.calribex.bluetoothcontrol.bean.ComResult;
import com.calribex.bluetoothcontrol.bean.DoorItem;
import com.calribex.bluetoothcontrol.bean.OpenDoorLog;
import com.calribex.bluetoothcontrol.network.HttpRequest;
import com.calribex.bluetoothcontrol.network.PrefsUtils;
import com.calribex.bluetoothcontrol.network.ResponseCallback;
import com.calribex.bluetoothcontrol.util.CommandCodec;
import com.calribex.bluetoothcontrol.util.DataCache;
import com.calribex.bluetoothcontrol.util.DesCipher;
import com.calribex.bluetoothcontrol.util.ProtocolResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BluDevControlActivity extends Activity {
    private static String dateFormatPattern = "yyyy-MM-dd HH:mm:ss";
    /**
     * Shared formatter for the open time stored in each OpenDoorLog.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
    /**
     * The lock's service and characteristic are the 16-bit UUIDs FFE0 and FFE1 placed on the
     * Bluetooth base UUID; commands are written to, and replies notified from, the same
     * characteristic.
     */
    public static final UUID characteristicUuid;
    public static final UUID serviceUuid;
    /**
     * Local broadcast actions, sent and received only inside this activity through
     * LocalBroadcastManager, so the android.bluetooth prefix does not make them system actions.
     */
    private String actionData = "android.bluetooth.data";
    private String actionDiscovered = "android.bluetooth.discoverd";
    private String actionDisconnected = "android.bluetooth.disconnected";
    private String actionWriteFalse = "android.bluetooth.writefalse";
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private long connectStartTime = 0;
    private String deviceAddress;
    private BluetoothAdapter.LeScanCallback scanCallback;

    /**
     * Key passed to CommandCodec.buildCommand for both command 03 and command 04.
     */
    private String deviceKey = "01";
    /**
     * Device numbers of the doors the user may open, read from DataCache under DoorItemsString;
     * they are compared with Bluetooth addresses, so each entry must be an address string.
     */
    private List<String> doorDeviceNums;
    private String doorCode = "";
    private IntentFilter filter;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGatt gatt;
    private Handler handler;
    private boolean loginAttempted = false;
    private boolean initialized;
    private String identityNumber;
    private HashMap<String, String> requestParams;
    /**
     * Reassembles hex text across notifications until a whole frame has arrived; it is cleared
     * when a chunk starts with 02 and after each frame is handled.
     */
    private StringBuilder dataBuffer;
    /**
     * Open logs whose upload has not yet succeeded, kept in DataCache under openLogKey so they can
     * be retried at the next start.
     */
    private List<OpenDoorLog> openLogs;
    private String openLogKey = "openfalselog";
    private BroadcastReceiver receiver;
    private String extraData = "datafromdevice";
    private Vibrator vibrator;
    private long deviceFoundTime = 0;
    private long lastOpenTime = 0;
    private long timeoutMillis = 10000;

    static {
        characteristicUuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
        serviceUuid = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extras bundle is treated like an empty number, so both cases end in the toast
        // and finish below.
        this.identityNumber = getIntent().getExtras() == null ? "" : getIntent().getExtras().getString("identityNumber");
        if (TextUtils.isEmpty(this.identityNumber)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else if (!PrefsUtils.getValue(this, "identityNumber", "").equals(this.identityNumber)) {
            DataCache.put("DoorItemsString", null);
            PrefsUtils.saveValue(this, "token", "");
        }
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_bludevcontrol);
        // Pending logs are re-sent before anything else, whether or not a door can be opened this
        // time.
        loadOpenLogs();
        this.initialized = false;
        // On a cache miss this starts login and leaves the field null, so the check below returns;
        // fetchDoors later restarts the activity with the same intent once the list is cached.
        getDoorDeviceNums();
        if (this.doorDeviceNums == null || this.doorDeviceNums.size() == 0) {
            Toast.makeText(this, "暂时没有可以开的门", Toast.LENGTH_SHORT).show();
            return;
        }
        // The receiver must be registered before connectOrScan starts its thread, because GATT
        // results arrive only as local broadcasts and any sent before registration would be lost.
        checkBluetoothEnabled();
        registerDoorReceiver();
        connectOrScan();
        // Failure timer: if no 04 reply has finished the activity within 15 seconds, the
        // write-false broadcast logs a FALSE attempt and closes the screen; onPause removes it.
        this.handler = new Handler();
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(BluDevControlActivity.this).sendBroadcast(new Intent(BluDevControlActivity.this.actionWriteFalse));
            }
        }, 15000);
    }

    /**
     * Re-uploads each cached log; a success removes it from openLogs, while a failure leaves it
     * for the next start.
     */
    private void loadOpenLogs() {
        this.openLogs = (List<OpenDoorLog>) DataCache.get(this.openLogKey);
        if (this.openLogs == null) {
            this.openLogs = new ArrayList<OpenDoorLog>();
        } else if (this.openLogs != null && this.openLogs.size() > 0) {
            for (OpenDoorLog log : this.openLogs) {
                uploadOpenLog(log);
            }
        }
    }

    private void registerDoorReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(getReceiver(), getIntentFilter());
    }

    /**
     * Lazily builds the single receiver that drives the door protocol; LocalBroadcastManager
     * delivers to it on the main thread, so its steps and the toasts in handleResponse run there.
     */
    @NonNull
    private BroadcastReceiver getReceiver() {
        if (this.receiver == null) {
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    ProtocolResult openCommand;
                    // Timeout or unexpected connection state: record a failed attempt for the
                    // current address, disconnect, vibrate for one second and close.
                    if (action.equalsIgnoreCase(BluDevControlActivity.this.actionWriteFalse)) {
                        BluDevControlActivity.this.uploadOpenLog(new OpenDoorLog(BluDevControlActivity.this.deviceAddress, BluDevControlActivity.dateFormat.format(new Date(System.currentTimeMillis())), "FALSE"));
                        BluDevControlActivity.this.disconnectDevice(BluDevControlActivity.this.deviceAddress);
                        Toast.makeText(BluDevControlActivity.this, "", Toast.LENGTH_SHORT).show();
                        BluDevControlActivity.this.vibrator = (Vibrator) BluDevControlActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                        BluDevControlActivity.this.vibrator.vibrate(1000);
                        BluDevControlActivity.this.finish();
                    } else if (!action.equalsIgnoreCase(BluDevControlActivity.this.actionDisconnected)) {
                        if (action.equalsIgnoreCase(BluDevControlActivity.this.actionDiscovered)) {
                            // Once the characteristic is found, command 03 with data 00 starts the
                            // exchange; its reply is handled in handleResponse.
                            openCommand = CommandCodec.buildCommand("03", "00", BluDevControlActivity.this.deviceKey);
                            if (openCommand.isSuccess()) {
                                BluDevControlActivity.this.writeData(openCommand.getData());
                            }
                        } else if (action.equalsIgnoreCase(BluDevControlActivity.this.actionData)) {
                            // Hex text from broadcastCharacteristic; spaces are stripped so
                            // lengths count hex digits only.
                            String received = intent.getStringExtra(BluDevControlActivity.this.extraData).replace(" ", "");
                            BluDevControlActivity.this.getDataBuffer();
                            // A chunk beginning with 02 marks a new frame, so partial earlier data
                            // is discarded.
                            if (received.startsWith("02")) {
                                BluDevControlActivity.this.dataBuffer.delete(0, BluDevControlActivity.this.dataBuffer.length());
                            }
                            BluDevControlActivity.this.dataBuffer.append(received);
                            // The first two bytes are needed to read the length byte. Example: a
                            // buffer starting 0205 gives (0x05 + 3) * 2 = 16, so handleResponse
                            // runs once exactly 16 characters are buffered; a buffer that grows
                            // past that never matches and waits for the next 02 chunk.
                            if (BluDevControlActivity.this.dataBuffer.length() > 8) {
                                // expected frame length in hex characters, taken from the length byte
                                BluDevControlActivity.this.expectedLength = (Integer.parseInt(BluDevControlActivity.this.dataBuffer.substring(2, 4), 16) + 3) * 2;
                                if (BluDevControlActivity.this.dataBuffer.length() == BluDevControlActivity.this.expectedLength) {
                                    BluDevControlActivity.this.handleResponse();
                                }
                            }
                        }
                    }
                }
            };
        }
        return this.receiver;
    }

    /**
     * Decodes the buffered frame with CommandCodec.parseResponse and branches on the first two
     * characters of its data, the response code.
     */
    void handleResponse() {
        ProtocolResult result = CommandCodec.parseResponse(this.dataBuffer.toString());
        if (result.isSuccess()) {
            String responseCode = result.getData().substring(0, 2);
            if (responseCode.equalsIgnoreCase("01")) {
                Toast.makeText(BluDevControlActivity.this, "得到参数查询应答" + result.getData(), Toast.LENGTH_SHORT).show();
            } else if (responseCode.equalsIgnoreCase("02")) {
                Toast.makeText(BluDevControlActivity.this, "得到参数配置应答-断开连接" + result.getData(), Toast.LENGTH_SHORT).show();
            } else if (responseCode.equalsIgnoreCase("03")) {
                // Characters 6 to 13 of a 03 reply are an 8-digit hex value; with encrypted set,
                // eight zeros are appended, the result goes to DesCipher.encryptToHex with a fixed
                // key, and the first 8 characters of its output become doorCode.
                if (encrypted) {
                    String padding = "00000000";
                    doorCode = DesCipher.encryptToHex(result.getData().substring(6, 14) + padding, "BLUEDOOR").substring(0, 8);
                } else {
                    doorCode = result.getData().substring(6, 14);
                }
                // Command 04 carries 01 followed by the door code; its reply reaches the 04 branch
                // below.
                ProtocolResult openCommand = CommandCodec.buildCommand("04", "01" + doorCode, deviceKey);
                if (openCommand.isSuccess()) {
                    writeData(openCommand.getData());
                }
            }
            else if (responseCode.equalsIgnoreCase("04")) {
                // Success path: log TRUE for this address, disconnect and close; a vibration
                // failure is ignored so the activity still finishes.
                lastOpenTime = System.currentTimeMillis();
                uploadOpenLog(new OpenDoorLog(deviceAddress, dateFormat.format(new Date(System.currentTimeMillis())), "TRUE"));
                disconnectDevice(deviceAddress);
                try {
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(300);
                }  catch (Exception e) {

                }
                finish();
                Toast.makeText(BluDevControlActivity.this, "", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BluDevControlActivity.this, "无法识别指令" + result.getData(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(BluDevControlActivity.this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
        // The buffer is emptied after every frame, decoded or not, so the next notification starts
        // from nothing.
        dataBuffer.delete(0, dataBuffer.length());
    }

    private int expectedLength = 0;
    private boolean encrypted = true;

    /**
     * Sends one attempt to the open-log endpoint. On success a pending entry is dropped and the
     * cache rewritten; result code 999999999 starts a login while loginAttempted is false; every
     * failed result also goes through onError, which adds the log to the pending list once and
     * caches the list.
     */
    private void uploadOpenLog(final OpenDoorLog openLog) {
        HashMap<String, String> log = new HashMap<String, String>();
        log.put("userId", "userid");
        log.put("doorDeviceNum", openLog.getDoorDeviceNum());
        log.put("openTime", openLog.getOpenTime());
        log.put("IsOpen", openLog.getIsOpen());
        new HttpRequest(BluDevControlActivity.this).setUrl("http://203.0.113.10:8000/property-api/api/loginafter/openlog.shtml").setParams(log).execute(new ResponseCallback<String>() {
            @Override
            public void onResult(ComResult result) {
                // Only logs already pending are removed; a fresh log that succeeds was never
                // added, so for it only the identity is saved.
                if (result.isSuccess() && openLogs.contains(openLog)) {
                    PrefsUtils.saveValue(BluDevControlActivity.this, "identityNumber", identityNumber);
                    openLogs.remove(openLog);
                    DataCache.put(openLogKey, openLogs);
                } else if (result.getCode() == 999999999 && !loginAttempted) {
                    login();

                }
                if (!result.isSuccess()) {
                    onError(result.getMsg());
                }
            }

            @Override
            public void onError(String error) {
                if (!openLogs.contains(openLog)) {
                    openLogs.add(openLog);
                    DataCache.put(openLogKey, openLogs);
                }
            }
        });
    }

    /**
     * Lazily creates the frame buffer; the receiver calls this before its first use.
     */
    public StringBuilder getDataBuffer() {
        if (this.dataBuffer == null) {
            this.dataBuffer = new StringBuilder();
        }
        return this.dataBuffer;
    }

    /**
     * enable() returns false when enabling cannot be started, and the activity then closes; a true
     * result only means enabling has begun, which is why connectOrScan waits for isEnabled.
     */
    private void checkBluetoothEnabled() {
        this.connectStartTime = System.currentTimeMillis();
        if (!getBluetoothAdapter().enable()) {
            Toast.makeText(this, "请您打开蓝牙后使用", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Connects to the first scanned device whose address is in doorDeviceNums; deviceFound stops
     * repeated results for it, or for another listed door, from starting a second connection.
     */
    public BluetoothAdapter.LeScanCallback getScanCallback() {
        if (this.scanCallback == null) {
            this.scanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                    if (BluDevControlActivity.this.doorDeviceNums.contains(bluetoothDevice.getAddress()) && !BluDevControlActivity.this.deviceFound) {
                        deviceFoundTime = System.currentTimeMillis();
                        deviceFound = true;
                        BluDevControlActivity.this.bluetoothAdapter.stopLeScan(this);
                        BluDevControlActivity.this.connectDevice(BluDevControlActivity.this.deviceAddress = bluetoothDevice.getAddress());
                    }
                }
            };
        }
        return this.scanCallback;
    }

    private boolean deviceFound = false;

    /**
     * Runs off the main thread because it spins until the adapter reports enabled and then sleeps
     * 300 ms. With one door it connects to that address without scanning; with more it starts an
     * LE scan handled by getScanCallback.
     */
    private void connectOrScan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!BluDevControlActivity.this.bluetoothAdapter.isEnabled()) {
                }
                try {
                    Thread.currentThread().sleep(300);
                } catch (Exception e) {

                }
                if (BluDevControlActivity.this.doorDeviceNums.size() == 1) {
                    deviceFound = true;
                    BluDevControlActivity.this.connectDevice(BluDevControlActivity.this.deviceAddress = BluDevControlActivity.this.doorDeviceNums.get(0));
                    return;
                }
                BluDevControlActivity.this.bluetoothAdapter.startLeScan(BluDevControlActivity.this.getScanCallback());
            }
        }).start();
    }

    /**
     * Cache first: a null cache entry triggers login, and an empty list shows a toast and
     * finishes; either way the cached value, possibly null, is kept in the field and returned.
     */
    public List<String> getDoorDeviceNums() {
        if (this.doorDeviceNums == null) {
            this.doorDeviceNums = (List<String>) DataCache.get("DoorItemsString");
            if (doorDeviceNums == null) {
                login();
            } else if (doorDeviceNums.size() == 0) {
                Toast.makeText(BluDevControlActivity.this, "您还没有可以开的门", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        return this.doorDeviceNums;
    }

    /**
     * Logs in with the identity number, stores the identity and the returned token, then fetches
     * the door list. requestParams created here is reused by fetchDoors, so fetchDoors must only
     * run after this method. Failures show the server message; transport errors are ignored.
     */
    private void login() {
        String password = "<password>";
        requestParams = new HashMap<String, String>();
        requestParams.put("account", identityNumber);
        requestParams.put("passWord", password);
        requestParams.put("NEEDTOKEN", "false");
        new HttpRequest(this).setParams(requestParams).setUrl("http://203.0.113.10:8000/property-api/api/notlogin/login.shtml").execute(new ResponseCallback<String>() {
            @Override
            public void onResult(ComResult result) {
                if (result.isSuccess()) {
                    PrefsUtils.saveValue(BluDevControlActivity.this, "identityNumber", identityNumber);
                    PrefsUtils.saveValue(BluDevControlActivity.this, "token", (String) result.getContext());
                    fetchDoors();
                } else {
                    Toast.makeText(BluDevControlActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Keeps only doors with a non-empty device number, caches the items under DoorItems and their
     * numbers under DoorItemsString, and restarts this activity with its original intent if it
     * started without a door list.
     */
    private void fetchDoors() {
        requestParams.clear();
        requestParams.put("userId", "userid");
        new HttpRequest(BluDevControlActivity.this).setUrl("http://203.0.113.10:8000/property-api/api/loginafter/doors.shtml").setParams(requestParams).execute(new ResponseCallback<List<DoorItem>>() {
            @Override
            public void onResult(ComResult result) {
                if (result.isSuccess()) {
                    ArrayList<DoorItem> doors = new ArrayList<DoorItem>();
                    if (result.getContext() != null) {
                        for (DoorItem item : (List<DoorItem>) result.getContext()) {
                            if (!TextUtils.isEmpty(item.getDoor_device_num())) {
                                doors.add(item);
                            }
                        }
                    }
                    DataCache.put("DoorItems", doors);
                    List<String> numbers = new ArrayList<String>();
                    for (DoorItem item : doors) {
                        if (!TextUtils.isEmpty(item.getDoor_device_num())) {
                            numbers.add(item.getDoor_device_num());
                        }
                    }
                    DataCache.put("DoorItemsString", numbers);
                    // isFinishing keeps a screen that is already closing from being restarted.
                    if (doorDeviceNums == null && !isFinishing()) {
                        startActivity(getIntent());
                        finish();
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Lazily resolves the manager and adapter; later calls return the cached adapter.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        if (this.bluetoothManager == null) {
            this.bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        }
        return this.bluetoothAdapter;
    }

    /**
     * Any earlier connection is closed first so only one BluetoothGatt is held; autoConnect is
     * false, so this is a direct connection attempt. It always returns true, and outcomes arrive
     * through the callback.
     */
    public boolean connectDevice(String deviceAddress) {
        BluetoothDevice dev = this.bluetoothAdapter.getRemoteDevice(deviceAddress);
        if (this.gatt != null) {
            this.gatt.close();
            this.gatt = null;
        }
        this.gatt = dev.connectGatt(this, false, new BluetoothGattCallback() {

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluDevControlActivity.this.broadcastCharacteristic(characteristic);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                BluDevControlActivity.this.broadcastCharacteristic(characteristic);
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Only successful status changes are acted on: connected starts service discovery,
                // disconnected releases the GATT, and any other state counts as a failed attempt.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        BluDevControlActivity.this.gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        BluDevControlActivity.this.gatt.close();
                        BluDevControlActivity.this.gatt = null;
                        LocalBroadcastManager.getInstance(BluDevControlActivity.this).sendBroadcast(new Intent(BluDevControlActivity.this.actionDisconnected));
                    } else {
                        LocalBroadcastManager.getInstance(BluDevControlActivity.this).sendBroadcast(new Intent(BluDevControlActivity.this.actionWriteFalse));
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // The characteristic is located and notifications enabled before the discovered
                // broadcast, so the 03 command written in response has a target.
                BluDevControlActivity.this.discoverCharacteristic(gatt.getServices());
                LocalBroadcastManager.getInstance(BluDevControlActivity.this).sendBroadcast(new Intent(BluDevControlActivity.this.actionDiscovered));
            }
        });
        return true;
    }

    /**
     * Turns a read or notified value into uppercase hex, two digits per byte, and broadcasts it.
     * For example, bytes 0x02 and 0xA1 become 02A1, because Formatter prints a negative byte such
     * as -95 as unsigned. Null or empty values are not broadcast.
     */
    private void broadcastCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {
            StringBuilder sb = new StringBuilder(data.length);
            for (byte byteChar : data) {
                sb.append(String.format("%02X", byteChar));
            }
            Intent intent = new Intent(this.actionData);
            intent.putExtra(this.extraData, sb.toString());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Compares UUID strings ignoring case and stops at the first matching characteristic, enabling
     * notifications on it so replies arrive through onCharacteristicChanged.
     */
    public void discoverCharacteristic(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            if (service.getUuid().toString().equalsIgnoreCase(serviceUuid.toString())) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().toString().equalsIgnoreCase(characteristicUuid.toString())) {
                        this.writeCharacteristic = characteristic;
                        this.gatt.setCharacteristicNotification(characteristic, true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * With no GATT or no discovered services the data is dropped and a reconnect is started; the
     * new discovery then sends command 03 again.
     */
    public void writeData(String data) {

        if (this.gatt == null || this.gatt.getServices().size() == 0) {
            connectDevice(deviceAddress);
            return;
        }
        // getService returns null when the service is missing; the resulting exception is
        // swallowed, leaving any earlier characteristic in place.
        try {
            this.writeCharacteristic = this.gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);

        } catch (Exception e) {

        }
        if (this.writeCharacteristic != null) {
            // the command is written in chunks of 40 hex characters
            int count = data.length() / 40;
            // Example: 50 hex characters give 50 / 40 = 1, plus one for the remainder, so two
            // writes: characters 0 to 39, then 40 to 49. Each full chunk is 20 bytes.
            if (data.length() % 40 != 0) {
                count += 1;
            }
            for (int i = 0; i < count; i++) {
                if (i == count - 1) {
                    this.writeCharacteristic.setValue(CommandCodec.hexToBytes(data.substring(i * 40, data.length())));
                } else {
                    this.writeCharacteristic.setValue(CommandCodec.hexToBytes(data.substring(i * 40, (i + 1) * 40)));
                }
                this.gatt.writeCharacteristic(this.writeCharacteristic);
                try {
                    Thread.currentThread().sleep(20);
                } catch (Exception e1) {

                }
            }
            this.gatt.setCharacteristicNotification(this.writeCharacteristic, true);
            return;
        }
        Toast.makeText(this, "连接失败，发送失败，查看设备是否正确且蓝牙正常开启状态", Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaving the screen cancels the 15 second timer, stops handling broadcasts and disconnects;
     * handler is null when onCreate returned early, which the try absorbs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(getReceiver());
        }
        disconnectDevice(this.deviceAddress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a scan that may still be running if no listed door was found.
        if (this.scanCallback != null) {
            this.bluetoothAdapter.stopLeScan(this.scanCallback);
        }
    }


    /**
     * Lazily built filter holding the four local actions the receiver handles.
     */
    public IntentFilter getIntentFilter() {
        if (this.filter == null) {
            this.filter = new IntentFilter();
            this.filter.addAction(this.actionWriteFalse);
            this.filter.addAction(this.actionDisconnected);
            this.filter.addAction(this.actionDiscovered);
            this.filter.addAction(this.actionData);
        }
        return this.filter;
    }

    /**
     * Returns false when no device can be made from the address, such as a null or malformed
     * address; otherwise it asks the current GATT to disconnect and returns true even if that call
     * threw. The disconnect callback then closes the GATT.
     */
    private boolean disconnectDevice(String devicemac) {
        BluetoothDevice dev = null;
        try {
            dev = getBluetoothAdapter().getRemoteDevice(devicemac);
        } catch (Exception e) {

        }
        if (dev == null) {
            return false;
        }
        try {
            this.gatt.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
