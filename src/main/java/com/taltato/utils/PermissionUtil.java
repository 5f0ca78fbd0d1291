/*
 * Process-wide singleton that checks Android runtime permissions against the activity UICommon
 * reports as current, and reports the outcome through one shared listener. Each task method
 * succeeds at once below API 23 or when its permissions are already held; otherwise it issues a
 * request with its own request code. The hosting activity must forward its permission result to
 * onRequestPermissionsResult, after which EasyPermissions calls onPermissionsGranted or
 * onPermissionsDenied and, once everything is granted, re-runs the task annotated with that code,
 * which then finds the permissions held and calls onGented. Because the listener is shared,
 * calling setListener before a pending result arrives sends that result to the new listener.
 */
package com.taltato.utils;

import android.Manifest;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtil implements EasyPermissions.PermissionCallbacks {
    /**
     * Request codes tie each request to its annotated task and to the denial-dialog branch, so
     * they must stay distinct.
     */
    private static final int RC_CAMERA_OPEN_SAVE = 123;
    private static final int RC_CAMERA_OPEN = 124;
    private static final int RC_LOCATION =125;
    private static final int RC_PHONE_READ_STATUS=126;
    private static final int RC_PHONE_CALL =127;
    private static final int RC_WRITE=129;
    private static final int RC_BT_SCAN=130;
    private static final String TAG = "PermissionUtil";
    private static PermissionUtil instance;
    /**
     * Public as well as settable; it is the only route by which results reach callers.
     */
    public onPermissionGentedListener listener;


    private PermissionUtil() {
    }

    /**
     * Synchronized so two threads calling first at the same time still end up with a single
     * instance.
     */
    public static synchronized PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    public void setListener(onPermissionGentedListener listener) {
        this.listener = listener;
    }

    /**
     * Runtime permissions start at API 23; on older versions install-time grants apply, so every
     * task treats that case as granted.
     */
    private boolean isAndroidM() {
        Log.v("api",Build.VERSION.SDK_INT+"");
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Re-run by EasyPermissions when RC_WRITE is fully granted, which is how a request issued here
     * later ends in onGented.
     */
    @AfterPermissionGranted(RC_WRITE)
    public void writeStorageTask(){
        if (!isAndroidM()) {
            if(listener!=null){
                listener.onGented();
            }
            return;
        }
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // hasPermissions is true only if every listed permission is held.
        if (EasyPermissions.hasPermissions(UICommon.INSTANCE.getCurrActivity(), perms)) {
            if (listener != null) {
                listener.onGented();
            }
        } else {
            // The result arrives later in the activity's callback; unless the activity forwards it
            // to onRequestPermissionsResult, neither listener method is ever called.
            ActivityCompat.requestPermissions(UICommon.INSTANCE.getCurrActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE);

        }
    }

    /**
     * Needs both permissions together; if only one is granted the annotated re-run does not fire
     * and the denial path runs instead.
     */
    @AfterPermissionGranted(RC_CAMERA_OPEN_SAVE)
    public void takePhotoTask() {
        if (!isAndroidM()) {
            if(listener!=null){
                listener.onGented();
            }
            return;
        }
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(UICommon.INSTANCE.getCurrActivity(), perms)) {
            if (listener != null) {
                listener.onGented();
            }
        } else {
            ActivityCompat.requestPermissions(UICommon.INSTANCE.getCurrActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, RC_CAMERA_OPEN_SAVE);
        }
    }
    @AfterPermissionGranted(RC_PHONE_CALL)
    public void phoneCallTask(){
        if (!isAndroidM()) {
            if(listener!=null){
                listener.onGented();
            }
            return;
        }
        String[] perms = {Manifest.permission.CALL_PHONE };

        if (EasyPermissions.hasPermissions(UICommon.INSTANCE.getCurrActivity(), perms)) {
            if (listener != null) {
                listener.onGented();
            }
        } else {
            ActivityCompat.requestPermissions(UICommon.INSTANCE.getCurrActivity(), new String[]{Manifest.permission.CALL_PHONE}, RC_PHONE_CALL);

        }
    }



    @AfterPermissionGranted(RC_CAMERA_OPEN)
    public void cameraOpenTask(){
        if (!isAndroidM()) {
            if(listener!=null){
                listener.onGented();
            }
            return;
        }
        String[] perms = {Manifest.permission.CAMERA };

        if (EasyPermissions.hasPermissions(UICommon.INSTANCE.getCurrActivity(), perms)) {
            if (listener != null) {
                listener.onGented();
            }
        } else {
            ActivityCompat.requestPermissions(UICommon.INSTANCE.getCurrActivity(), new String[]{Manifest.permission.CAMERA}, RC_CAMERA_OPEN);

        }
    }

    @AfterPermissionGranted(RC_LOCATION)
    public void locationTask(){
        if (!isAndroidM()) {
            if(listener!=null){
                listener.onGented();
            }
            return;
        }
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};

        if (EasyPermissions.hasPermissions(UICommon.INSTANCE.getCurrActivity(), perms)) {
            if (listener != null) {
                listener.onGented();
            }
        } else {
            ActivityCompat.requestPermissions(UICommon.INSTANCE.getCurrActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_LOCATION);

        }
    }

    /**
     * Requests coarse location under its own code, so its settings dialog names the location
     * permission.
     */
    @AfterPermissionGranted(RC_BT_SCAN)
    public void blueThoothTask(){
        if (!isAndroidM()) {
            if(listener!=null){
                listener.onGented();
            }
            return;
        }
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION};

        if (EasyPermissions.hasPermissions(UICommon.INSTANCE.getCurrActivity(), perms)) {
            if (listener != null) {
                listener.onGented();
            }
        } else {
            ActivityCompat.requestPermissions(UICommon.INSTANCE.getCurrActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, RC_BT_SCAN);

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Logs only; success reaches the listener through the annotated re-run, not from here.
        Log.v(TAG,"onPermissionsGranted:"+requestCode+":"+perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.v(TAG,"onPermissionsDenied:"+requestCode+":"+perms.size());
        // The settings dialog appears only for a permanent denial, with text chosen by request
        // code; an ordinary denial shows nothing and can be asked again later.
        if (EasyPermissions.somePermissionPermanentlyDenied(UICommon.INSTANCE.getCurrActivity(), perms) && requestCode == RC_WRITE) {
            new AppSettingsDialog.Builder(UICommon.INSTANCE.getCurrActivity(), "权限已被拒绝，要想使用该功能请在设置-权限中打开\"存储空间\"权限")
                    .setTitle("获取权限").build().show();
        } else if (EasyPermissions.somePermissionPermanentlyDenied(UICommon.INSTANCE.getCurrActivity(), perms) && requestCode == RC_CAMERA_OPEN_SAVE) {
            new AppSettingsDialog.Builder(UICommon.INSTANCE.getCurrActivity(), "权限已被拒绝，要想使用该功能请在设置-权限中打开\"存储空间\"和\"相机\"权限")
                    .setTitle("获取权限").build().show();
        }else if (EasyPermissions.somePermissionPermanentlyDenied(UICommon.INSTANCE.getCurrActivity(), perms) && requestCode == RC_CAMERA_OPEN) {
            new AppSettingsDialog.Builder(UICommon.INSTANCE.getCurrActivity(), "权限已被拒绝，要想使用该功能请在设置-权限中打开\"相机\"权限")
                    .setTitle("获取权限").build().show();
        } else if (EasyPermissions.somePermissionPermanentlyDenied(UICommon.INSTANCE.getCurrActivity(), perms) && requestCode == RC_PHONE_CALL) {
            new AppSettingsDialog.Builder(UICommon.INSTANCE.getCurrActivity(), "权限已被拒绝，要想使用该功能请在设置-权限中打开\"电话\"权限")
                    .setTitle("获取权限").build().show();
        } else if (EasyPermissions.somePermissionPermanentlyDenied(UICommon.INSTANCE.getCurrActivity(), perms) && requestCode == RC_LOCATION) {
            new AppSettingsDialog.Builder(UICommon.INSTANCE.getCurrActivity(), "权限已被拒绝，要想使用该功能请在设置-权限中打开\"位置信息\"权限")
                    .setTitle("获取权限").build().show();
        } else if (EasyPermissions.somePermissionPermanentlyDenied(UICommon.INSTANCE.getCurrActivity(), perms) && requestCode == RC_BT_SCAN) {
            new AppSettingsDialog.Builder(UICommon.INSTANCE.getCurrActivity(), "权限已被拒绝，要想使用该功能请在设置-权限中打开\"位置信息\"权限")
                    .setTitle("获取权限").build().show();
        }

        // Runs for every denial, even a partial one: if takePhotoTask gets storage but not camera,
        // onPermissionsDenied(123, [camera]) fires, onFalied is called and onGented never is.
        if (listener != null) {
            listener.onFalied();
        }
    }

    /**
     * Hands the raw platform result to EasyPermissions, which splits it into the granted and
     * denied callbacks above.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.v(TAG,"onPermissionsResult:");
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }



    /**
     * Exactly one of the two methods is called per completed task, unless the activity never
     * forwards the result.
     */
    public interface onPermissionGentedListener {
        void onGented();

        void onFalied();
    }
}
