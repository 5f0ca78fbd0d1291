/*
 * Runs the "more" screen: a list of rows that open other screens through UICommon, show tips,
 * toggle a switch, or log out. It also self-updates. On creation a worker thread downloads a
 * version text file and hands it to the static handler hd as message 1. The handler parses it into
 * an appBean and sets haveUpdata when the server version code is higher. Tapping the update row
 * requests storage permission, asks for confirmation, downloads the APK with a progress bar, and
 * posts to hd to install it. Installation goes ahead only after the package name and signatures
 * match this app.
 */
package com.taltato.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kalaiservice.R;
import com.taltato.bean.appBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpService;
import com.taltato.utils.PermissionUtil;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.UICommon;
import com.taltato.utils.logistics.GsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ElseActivity extends ExActivity implements View.OnClickListener {

    private RelativeLayout rl_info,rl_payPwd,rl_about,rl_update,rl_nameCheck,rl_bindPhone,rl_msgShow,rl_eIntegral,
    rl_communityCard,rl_communityPay,rl_expressBalance,rl_expressRecord, rl_btDoor;
    private TextView ib_back,tv_star;
    private TextView tv_loginOut;
    private LinearLayout lin_switch;
    private boolean isOpen = false;// 开关标记
    private String newVerName;
    private int newVerCode;
    private boolean haveUpdata = false;
    /**
     * Static so the worker threads can reach it. It is assigned in initView before the update
     * check starts.
     */
    public static Handler hd;
    /**
     * Both file names are appended to HttpService.REQUEST_UPDATE, so the version text and the APK
     * come from the same base address.
     */
    private String UPDATETXT = "appUpdate.txt";
    private String UPDATEAPP = "taltatoService.apk";
    /**
     * Local file name of the downloaded APK. doNewVersionUpdate, downFile and update must all
     * build the same path from it.
     */
    private String App = "E速宝";

    private PermissionUtil.onPermissionGentedListener listener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_else);
        initView();
    }

    private void initView() {
        // Created on the UI thread, so the handler runs messages and posts on the main looper. It
        // must exist before getUpdate, whose thread sends to it.
        hd = getHandler();
        //检查是否更新
        getUpdate();

        tv_loginOut = (TextView)findViewById(R.id.tv_loginOut);
        tv_loginOut.setOnClickListener(this);
        rl_info = (RelativeLayout) findViewById(R.id.rl_info);
        rl_info.setOnClickListener(this);
        rl_payPwd = (RelativeLayout)findViewById(R.id.rl_payPwd);
        rl_payPwd.setOnClickListener(this);
        rl_about = (RelativeLayout) findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);
        rl_update = (RelativeLayout)findViewById(R.id.rl_update);
        rl_update.setOnClickListener(this);
        rl_nameCheck = (RelativeLayout)findViewById(R.id.rl_nameCheck);
        rl_nameCheck.setOnClickListener(this);
        rl_bindPhone = (RelativeLayout)findViewById(R.id.rl_bindPhone);
        rl_bindPhone.setOnClickListener(this);
        rl_msgShow = (RelativeLayout)findViewById(R.id.rl_msgShow);
        rl_msgShow.setOnClickListener(this);
        rl_eIntegral = (RelativeLayout)findViewById(R.id.rl_eIntegral);
        rl_eIntegral.setOnClickListener(this);
        rl_communityCard = (RelativeLayout)findViewById(R.id.rl_communityCard1);
        rl_communityCard.setOnClickListener(this);
        rl_communityPay = (RelativeLayout)findViewById(R.id.rl_communityPay);
        rl_communityPay.setOnClickListener(this);
        rl_expressBalance = (RelativeLayout)findViewById(R.id.rl_expressBalance);
        rl_expressBalance.setOnClickListener(this);
        rl_expressRecord = (RelativeLayout)findViewById(R.id.rl_expressRecord);
        rl_expressRecord.setOnClickListener(this);
        rl_btDoor= (RelativeLayout) findViewById(R.id.rl_rl_btOpenDoor);
        rl_btDoor.setOnClickListener(this);

        // A type of "1" hides both express rows, and any other value shows them.
        if (PreferenceUitl.getSharedPreference(ElseActivity.this, "logined_type").equals("1")){
            rl_expressBalance.setVisibility(View.GONE);
            rl_expressRecord.setVisibility(View.GONE);
        }else {
            rl_expressBalance.setVisibility(View.VISIBLE);
            rl_expressRecord.setVisibility(View.VISIBLE);
        }
        ib_back = (TextView) findViewById(R.id.menu_left);
        ib_back.setOnClickListener(this);
        tv_star = (TextView) findViewById(R.id.tv_star);
        lin_switch = (LinearLayout) findViewById(R.id.lin_switch);
        lin_switch.setOnClickListener(this);
    }

    private Handler getHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 1, sent by getUpdate with the raw version text, is handled. An
                // update is flagged only when the server code is strictly higher. For example,
                // server 12 against installed 11 shows the star, while 11 against 11 clears
                // haveUpdata.
                if (msg.what == 1) {
                    System.out.println("msg" + msg.obj.toString());
                    appBean entity = GsonUtils.jsonToObject(msg.obj.toString(), appBean.class);
                    if ((entity != null && entity.getVerCode() > CommonUtil.getVerCode(ElseActivity.this))) {//有新版本

                        newVerName = entity.getVerName();
                        newVerCode = entity.getVerCode();
                        haveUpdata = true;
                        tv_star.setVisibility(View.VISIBLE);
                    }else {
                        haveUpdata = false;
                    }
                }
            }
        };
    }


    private void doNewVersionUpdate() {
        String flag = PreferenceUitl.getSharedPreference(this, "newApp");
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Esubao", App);
        int verCode = CommonUtil.getVerCode(this);
        String verName = CommonUtil.getVerName(this);
        // The prompt shows the installed version name next to newVerName, which the handler
        // stored.
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(verName);
        sb.append(", 发现新版本:");
        sb.append(newVerName);
        sb.append(", 是否更新?");

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.bulid);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("软件更新");
        builder.setMessage(sb.toString());
        // 当点确定按钮时从服务器上下载 新的apk 然后安装
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download starts only when external storage is mounted, because the APK is
                // written there.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    downFile(HttpService.REQUEST_UPDATE + UPDATEAPP);
                } else {
                    Toast.makeText(ElseActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private ProgressDialog pBar;

    void downFile(final String url) {
        if (CommonUtil.isNetworkAvailable(this)) {
            Tip("当前网络异常,请稍后重试");
        } else {
            // The bar counts bytes. Its maximum is set on the worker thread once the response
            // length is known.
            pBar = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pBar.setCancelable(false);
            pBar.setCanceledOnTouchOutside(false);
            pBar.setTitle("正在下载");
            pBar.setMessage("请稍候...");
            pBar.setCancelable(false);
            pBar.setProgress(0);
            pBar.show();
            new Thread() {
                public void run() {
                    // The whole transfer runs on this thread. Success ends in down() and any
                    // protocol or I/O failure ends in downFailed().
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);

                    InputStream is = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        HttpResponse response = client.execute(get);
                        HttpEntity entity = response.getEntity();
                        int length = (int) entity.getContentLength();
                        pBar.setMax(length);
                        Log.e("length",length+"");
                        is = entity.getContent();
                        if (is != null) {
                            // The folder is created if missing. The file path here must stay equal
                            // to the one update() reads back.
                            String save_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Esubao";
                            File save_dir_file = new File(save_dir);
                            if (!save_dir_file.exists()) {
                                save_dir_file.mkdirs();
                            }
                            File file = new File(save_dir, App);
                            fileOutputStream = new FileOutputStream(file);

                            // Reads in 1 KB chunks and advances the bar by the bytes actually
                            // read. For example, three full reads and one of 200 bytes give a
                            // progress of 3272.
                            byte[] buf = new byte[1024];
                            int process = 0;
                            int ch = -1;
                            while ((ch = is.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                                process += ch;
                                pBar.setProgress(process);

                            }
                        }
                        fileOutputStream.flush();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        // Records that a new package was downloaded before the install step runs.
                        getSharedPreferences("taltato_base_pre", MODE_PRIVATE).edit()
                                .putString("newApp", "1").commit();
                        // Hands off to the main thread through hd, because the dialog and starting
                        // the installer belong there.
                        down();

                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        downFailed();
                    } catch (IOException e) {
                        e.printStackTrace();
                        downFailed();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }

            }.start();
        }
    }

    void downFailed() {
        pBar.dismiss();
        Tip("当前网络或服务异常,请稍后重试");
    }

    void down() {
        // Runs on the main looper: the progress dialog is dismissed before the installer opens.
        hd.post(new Runnable() {
            public void run() {
                pBar.cancel();
                update();
            }
        });
    }

    void update() {
        File apk = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Esubao", App);
        // A package that fails the signature check is not offered for install, and the user is
        // asked to download again.
        if (!isSignedLikeThisApp(apk)) {
            Tip("安装包校验失败,请重新下载");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is set so the system installer opens in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns false when the archive cannot be parsed, carries no signatures, or has a different
     * package name, or when this app's own info is not found. Otherwise it compares the two
     * signature arrays element by element, so a different count or order also fails.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void getUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Lines of the version file are joined without separators, so a JSON object
                    // split over several lines is parsed as one string.
                    StringBuffer sb = new StringBuffer();
                    BufferedReader reader = null;
                    if (CommonUtil.isNetworkAvailable(ElseActivity.this)) {
                        Tip("当前网络异常,请稍后重试");
                    } else {
                        try {
                            URL url = new URL(HttpService.REQUEST_UPDATE + UPDATETXT);
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Only non-empty content is sent to the handler. An empty reply, including
                        // one left empty by a failed connection, is just logged, and haveUpdata
                        // keeps its current value.
                        if (!sb.toString().equals("") && sb.toString() != null) {
                            String info = sb.toString();
                            byte[] bytes = info.getBytes();
                            String str = new String(bytes, "utf-8");
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = str;

                            Log.e("output", "msg:" + info);
                            hd.sendMessage(msg);
                        } else {
                            Log.e("appUpNull", "yes");
                        }
                    }
                } catch (Exception e) {
                    Log.e("test", "error->" + e.getMessage());
                }

            }
        }).start();
    }

    /**
     * Writing the APK needs storage permission, so the confirmation dialog appears only after it
     * is granted. A refusal closes the screen.
     */
    private void writePremission(){
        listener=new PermissionUtil.onPermissionGentedListener()
        {
            @Override public void onGented()
            {
                doNewVersionUpdate();
            }
            @Override public void onFalied()
            {
                finish();
            }
        };
        permissionUtil.setListener(listener);
        permissionUtil.writeStorageTask();
    }

    @Override
    public void onClick(View v) {
        // haveUpdata stays false until the handler has processed the version text. A tap before
        // the check returns therefore reports the current version as latest.
        if (v.getId() == R.id.rl_update) {
            if (haveUpdata){
                writePremission();
            }else {
                Tip("当前版本为最新版本,无需更新!");
            }
        } else if (v.getId() == R.id.rl_info){
            UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_USERINFO,null);
        } else if (v.getId() == R.id.tv_loginOut){
            UICommon.INSTANCE.logoutApp();
        } else if (v.getId() == R.id.rl_about){
            UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_ABOUT, null);
        } else if (v.getId() == R.id.menu_left){
            finish();
        } else if (v.getId() == R.id.lin_switch){

            Log.e("test","switch");
            // isOpen starts false, so the first tap slides the switch right, uses the "on"
            // background and shows the Bluetooth door row. The next tap reverses all three.
            if (isOpen) {// 如果已经打开,则点击图标关闭
                lin_switch.setGravity(Gravity.LEFT);// 设置向左靠齐
                lin_switch.setBackgroundResource(R.drawable.sild_off_bg);
                isOpen = false;// 设置开关标记为:关闭
                rl_btDoor.setVisibility(View.GONE);

            } else {// 如果未打开,则点击图标打开

                lin_switch.setGravity(Gravity.RIGHT);// 设置向右靠齐
                lin_switch.setBackgroundResource(R.drawable.sild_on_bg);
                isOpen = true;// 设置开关标记为true
                rl_btDoor.setVisibility(View.VISIBLE);
            }

        } else if (v.getId() == R.id.rl_nameCheck){
            Tip("该功能暂未开放敬请期待!");
        } else if (v.getId() == R.id.rl_bindPhone){
            Tip("该功能暂未开放敬请期待!");
        }else if (v.getId() == R.id.rl_msgShow){
            Tip("该功能暂未开放敬请期待!");
        } else if (v.getId() == R.id.rl_eIntegral){
            Tip("该功能暂未开放敬请期待!");
        } else if (v.getId() == R.id.rl_communityCard1){
            UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_COMMUNITYCARD,null);
        } else if (v.getId() == R.id.rl_communityPay){
            UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_PAYTASKFEE,null);
        }else if (v ==rl_btDoor){//去蓝牙开门
            UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_DOOR,null);
        }else if (v ==rl_expressBalance){//快递余额
            UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_EXPRESSBALANCE,null);
        }else if (v ==rl_expressRecord){//快递记录
            UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_EXPRESSRCONSUMEECORD,null);
        }
    }
}
