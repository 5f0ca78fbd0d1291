/*
 * Lets a courier submit a mailing record for a parcel: a tracking code that is scanned or typed, a
 * price and a photo. takePhoto sets pic_save_path before the camera opens. onActivityResult later
 * reads that path and writes a compressed copy whose path goes into pic_save_small. On submit,
 * onClick checks the inputs and sends them with pic_save_small to HttpService.ExpressMailFrom on a
 * worker thread. handleMessage then reports the reply on the UI thread and returns a success
 * result to the caller. pic_save_small stays empty until a photo has been found and compressed, so
 * the photo step must finish before submit.
 */
package com.taltato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.bean.ExpresserQueryExpressBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PermissionUtil;
import com.taltato.utils.PictureUtils;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.UICommon;

import java.io.File;

public class ExpresserMail extends ExActivity implements View.OnClickListener {

    private TextView tv_sm;
    private EditText tv_sm_content;
    /**
     * Request code for the scan screen; onActivityResult needs this code, resultCode 0 and a
     * non-null intent before it copies the "zx" text into tv_sm_content.
     */
    public static final int REQUERT_FOR_ZX = 100;
    private ImageView iv_pic;
    private ImageView iv_wuliu;
    private TextView menu_left;
    private TextView tv_submit;
    private EditText et_express_thID;
    private EditText et_express_price;
    private EditText et_expresser_phone;
    private TextView tv_yuan;
    private TextView tv_daofu;
    private LinearLayout ll_account;
    private TextView tv_payAccount;
    private int pay_express_flag = 1; // 金额过大，需要确认再支付的标识
    private int pay_now = 1; // 现付还是其他，1:现付，0:不是现付
    private int pay_zero = 0; // 金额是否为0，1:为0，0:不为0
    private PermissionUtil.onPermissionGentedListener listener;
    /**
     * Set by takePhoto before the camera starts, and read back by the request-1000 branch of
     * onActivityResult.
     */
    String pic_save_path = ""; // 正常照片存放路径
    /**
     * Filled only after a photo file is found and compressed; the submit calls send this path as
     * the image.
     */
    String pic_save_small = "";  // 压缩后小照片存放路径
    /**
     * First holds the full decoded photo shown in iv_pic, then the compressed one; onDestroy
     * recycles whichever it holds last.
     */
    private Bitmap save_pic_bmp;  // 小图片Bitmap
    private String from = ""; // 标识从哪跳过来的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_expressmail);
        initView();
    }

    /**
     * Binds views and click handlers, then fills in fields from the optional "data" extra.
     */
    void initView() {

        // 加载提示框
        loadDialog.setCancelable(false);

        tv_sm = (TextView) findViewById(R.id.tv_sm);
        tv_sm.setOnClickListener(this);
        tv_sm_content = (EditText) findViewById(R.id.et_sm_content);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_pic.setOnClickListener(this);

        menu_left = (TextView) findViewById(R.id.menu_left);
        menu_left.setOnClickListener(this);

        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);

        et_express_thID = (EditText) findViewById(R.id.et_express_id);
        iv_wuliu = (ImageView) findViewById(R.id.iv_wuliu);
        iv_wuliu.setOnClickListener(this);

        et_express_price = (EditText) findViewById(R.id.et_express_price);

        tv_yuan = (TextView) findViewById(R.id.tv_yuan);
        tv_daofu = (TextView) findViewById(R.id.tv_daofu);
        ll_account = (LinearLayout) findViewById(R.id.ll_account);
        tv_payAccount = (TextView) findViewById(R.id.tv_payAccount);

        // 如果传入了快递数据，则填入单号并按付款方式调整界面
        if (getIntent().getSerializableExtra("data") != null) {
            ExpresserQueryExpressBean data = (ExpresserQueryExpressBean) getIntent().getSerializableExtra("data");
            // Concatenating with "" turns the code into text whatever its type.
            et_express_thID.setText(data.getCode() + "");
            // Any pay way other than 现付 gets a price hint and a restyled currency label. 到付 and 月结
            // also label the parcel, and only 月结 shows the account row with its pay account.
            if (!data.getPayWay().equals("现付")) {//非现付
                et_express_price.setHint("请输入快递价格");
                if (data.getPayWay().equals("到付")) {//到付
                    tv_daofu.setText("到付件");

                } else if (data.getPayWay().equals("月结")) {//月结
                    tv_daofu.setText("月结件");
                    ll_account.setVisibility(View.VISIBLE);
                    tv_payAccount.setText(data.getPayAccount());
                }

                tv_yuan.setTextSize(15);
                // An opaque ARGB colour (alpha ff).
                tv_yuan.setTextColor(0xff278eed);
            }

        }

        // 默认选择的现付
        if (pay_now == 1)
            CommonUtil.setPricePoint(et_express_price); // 设置金额输入格式
    }


    /**
     * Handles two returns: the scanner result under REQUERT_FOR_ZX, and request 1000, which reads
     * the photo file at pic_save_path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 0 is RESULT_CANCELED; the scan is still accepted under that code as long as
        // an intent came back.
        if (requestCode == REQUERT_FOR_ZX && resultCode == 0 && data != null) {
            String zx_code = data.getStringExtra("zx");
            if (zx_code != null) {
                tv_sm_content.setText(zx_code);
            }
        }

        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadDialog.setMessage("获取图片中，请稍后");
            loadDialog.show();
            // 有的图片获取很慢，为保险起见，如果第一次没成功，多次读取
            // Only one retry: it waits 5 s and checks the file again, with no further attempts. The
            // wait is posted, not slept, so the screen stays live and the dialog shows meanwhile.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Gets one digit per stage reached, so the logged code shows how far
                    // processing got. "01" means the file was missing or empty, "01234567" means a
                    // full run on external storage, and "0123457" means a full run on internal
                    // storage.
                    String steps = "0";
                    File picFile = new File(pic_save_path);
                    // Dismissed before the file check, so the dialog closes whether or not a photo
                    // is found.
                    loadDialog.dismiss();
                    steps += "1";
                    if (picFile.exists() && picFile.length() > 0) {
                        Log.v("httplog", "picok-->" + picFile.length());
                        steps += "2";
                        // Decodes the photo for the on-screen preview before the smaller copy is
                        // made.
                        save_pic_bmp = CommonUtil.getBitmapFromStreamFromPath(ExpresserMail.this, pic_save_path, 1);
                        steps += "3";
                        iv_pic.setImageBitmap(save_pic_bmp);
                        steps += "4";
                        // 图片太大，进行压缩
                        save_pic_bmp = PictureUtils.getSmallBitmap(pic_save_path, 3);
                        steps += "5";
                        // The small copy uses the same storage choice as takePhoto and is named
                        // md1.jpg, so it sits beside md.jpg without overwriting it.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            steps += "6";
                            String ES_pics = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Esubao";
                            File ES_pics_dir = new File(ES_pics);
                            if (!ES_pics_dir.exists())
                                ES_pics_dir.mkdirs();
                            pic_save_small = ES_pics + "/md1.jpg";
                        } else {
                            pic_save_small = getFilesDir().getAbsolutePath() + "/md1.jpg";
                        }
                        steps += "7";
                        PictureUtils.saveBitmap(save_pic_bmp, pic_save_small);
                    }
                    Log.e("拍照日志:", "错误代码:" + steps);
                }
            }, new File(pic_save_path).length() <= 0 ? 5000 : 0);
        }
    }

    /**
     * After camera permission is granted, opens the scanner with this class name under "name". The
     * scan comes back in onActivityResult under REQUERT_FOR_ZX.
     */
    private void zxPermission() {
        // zxPermission and cameraPermission share this listener field, so the latest request
        // decides what runs once the permission is granted.
        listener = new PermissionUtil.onPermissionGentedListener() {
            @Override
            public void onGented() {
                String className = ExpresserMail.class.getName();
                Bundle bundle = new Bundle();
                bundle.putString("name", className);
                UICommon.INSTANCE.showActivityForResult(UICommon.ACTIVITY_IDX_EXPRESS_CAPTURE, bundle, REQUERT_FOR_ZX);
            }

            @Override
            public void onFalied() {
                Tip("请打开权限");
            }
        };
        permissionUtil.setListener(listener);
        permissionUtil.cameraOpenTask();
    }


    /**
     * Same permission flow as zxPermission, but a grant runs takePhoto instead of opening the
     * scanner.
     */
    private void cameraPermission() {
        listener = new PermissionUtil.onPermissionGentedListener() {
            @Override
            public void onGented() {
                takePhoto();
            }

            @Override
            public void onFalied() {
                Tip("请打开权限");
            }
        };
        permissionUtil.setListener(listener);
        permissionUtil.takePhotoTask();
    }

    /**
     * Uses the "Esubao" folder on external storage when it is mounted, and the app files directory
     * otherwise. The fixed name md.jpg means each photo overwrites the last one. pic_save_path
     * must be set before the camera opens, because onActivityResult reads it.
     */
    private void takePhoto() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String ES_pics = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/Esubao";
            File ES_pics_dir = new File(ES_pics);
            if (!ES_pics_dir.exists())
                ES_pics_dir.mkdirs();

            pic_save_path = ES_pics + "/md.jpg"; // 拍出来的图片存放在SD卡的Esubao中
        } else {
            pic_save_path = this.getFilesDir().getAbsolutePath() + "/md.jpg";
        }
        Log.v("httplog", "save_path-->" + pic_save_path);
        CommonUtil.getPicFromPhoto(pic_save_path, this);
    }

    @Override
    public void onClick(final View v) {
        // The id checks are independent ifs, and a view has only one id, so at most one branch
        // runs per click.
        if (v.getId() == R.id.iv_wuliu) {
            zxPermission();

        }
        if (v.getId() == R.id.iv_pic) {
            cameraPermission();
        }

        if (v.getId() == R.id.menu_left)
            finish();

        if (v.getId() == R.id.tv_submit) {
            // The courier phone comes from preferences, the scanned code from tv_sm_content and
            // the parcel id from et_express_thID.
            final String phone = PreferenceUitl.getSharedPreference(this, "logined_user");
            final String formCode = tv_sm_content.getText().toString().trim();
            final String theId = et_express_thID.getText().toString().trim();
            String formPrice = "0.00";
            // 如果是现付则不获取金额
            if (pay_now == 0) {
                formPrice = "0.00";
            } else {
                // A value that parses to 0, such as "0" or "0.00", sets pay_zero to 1; nothing in
                // this method resets it.
                formPrice = et_express_price.getText().toString().trim();
                try {
                    if (Float.parseFloat(formPrice) == 0) {
                        pay_zero = 1;
                        Log.e("Moneytest", "金额为0");
                    }
                } catch (NumberFormatException e) {
                    // 空值或格式错误在下方统一提示
                }
            }
            // A final copy, so the anonymous thread classes below can capture it.
            final String price = formPrice;

            // The checks run in this order and stop at the first failure: phone, code present,
            // code format through CommonUtil.isPwd, then price present.
            if (isEmpty(phone))
                Tip("手机号不能为空");
            else if (isEmpty(formCode))
                Tip("物流单号不能为空");
            else if (!CommonUtil.isPwd(formCode))
                Tip("物流单号格式不正确");
            else if (isEmpty(formPrice))
                Tip("快递价格不能为空");
            else {
                double money;
                try {
                    // For example, "12.5" gives 12.5, while "abc" throws, shows the format tip and
                    // returns before anything is sent.
                    money = Double.parseDouble(formPrice);
                } catch (Exception e) {
                    Tip("快递价格格式有误");
                    return;
                }
                // Only amounts from 0 up to, but not including, 1000 get past these checks.
                if (money < 0) {
                    Tip("快递价格不能为负");
                } else if (money >= 1000) {
                    Tip("快递价格过高");
                } else if (isEmpty(pic_save_path) && pic_save_path.indexOf("md.jpg") != -1) {
                    Tip("请先拍照");
                } else {
                    // The flag is reset on every submit. For example, 150 clears it, so only the
                    // dialog's confirm button uploads and the direct block below is skipped. 80
                    // keeps it at 1, so the direct block uploads with no dialog.
                    pay_express_flag = 1;
                    if (money >= 100) {
                        pay_express_flag = 0;
                        // The cancel button has no listener, so cancelling only closes the dialog
                        // and nothing is sent.
                        new AlertDialog.Builder(ExpresserMail.this, R.style.bulid).setTitle(getString(R.string.prompt))
                                .setMessage("当前金额为:" + money + "   由于金额过大请确认后支付")
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (CommonUtil.isNetworkAvailable(ExpresserMail.this))
                                            Tip("当前网络异常,请稍后重试");
                                        else {
                                            loadDialog.setMessage("正在处理请求");
                                            loadDialog.show();
                                            new Thread() {

                                                @Override
                                                public void run() {
                                                    // The network call runs on a worker thread. A reply
                                                    // whose toString is non-empty goes to handleMessage;
                                                    // otherwise a tip is shown, the dialog is closed and
                                                    // the screen finishes.
                                                    HttpResult hr = HttpService.ExpressMailFrom(
                                                            theId, phone, formCode, price, pic_save_small);
                                                    if (hr != null && !isEmpty(hr.toString())) {
                                                        handleMessage(hr, 0);
                                                    } else {
                                                        Tip("当前网络或服务异常,请稍后重试");
                                                        if (loadDialog != null)
                                                            loadDialog.dismiss();
                                                        finish();
                                                    }


                                                }

                                            }.start();
                                        }
                                    }

                                }).setNegativeButton(getString(R.string.cancel), null).show();
                    }
                    // Does the same upload as the confirm button, for amounts below 100.
                    if (pay_express_flag == 1) {
                        if (CommonUtil.isNetworkAvailable(this))
                            Tip("当前网络异常,请稍后重试");
                        else {
                            loadDialog.setMessage("正在处理请求");
                            loadDialog.show();
                            new Thread() {

                                @Override
                                public void run() {
                                    HttpResult hr = HttpService.ExpressMailFrom(
                                            theId, phone, formCode, price, pic_save_small);
                                    if (hr != null && !isEmpty(hr.toString())) {
                                        handleMessage(hr, 0);
                                    } else {
                                        Tip("当前网络或服务异常,请稍后重试");
                                        if (loadDialog != null)
                                            loadDialog.dismiss();
                                        finish();
                                    }


                                }

                            }.start();
                        }
                    }
                }
            }
        }
    }

    //  处理返回结果， 0 快递面单后返回结果   1 快递已经取出后 修改状态 返回结果
    void handleMessage(final HttpResult hr, final int type) {
        // Moves the reply onto the UI thread. Both types treat status "1" as success: they set
        // REQUET_MAIL_FROM_ITEM_SUCCESS on an intent for ExpressItemActivity and finish. On
        // failure, type 0 shows a tip and stays, while type 1 finishes with no result.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadDialog != null)
                    loadDialog.dismiss();
                if (type == 0) {    // 快递面单提交
                    // A reply counts as empty only when both status and msg are empty; if only msg
                    // is present, the status comparison below still runs.
                    if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
                        Log.e("快递员面单测试", "返回消息为空");
                        Tip("服务器或网络异常，请重试");
                    } else {
                        if (hr.getStatus().equals("1")) {
                            Tip("面单成功");
                            Intent intent = new Intent(ExpresserMail.this, ExpressItemActivity.class);
                            setResult(ExpressItemActivity.REQUET_MAIL_FROM_ITEM_SUCCESS, intent);
                            finish();
                        } else {
                            Tip("面单失败");
                        }
                    }
                } else if (type == 1) { // 修改现付状态
                    if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
                        Log.e("支付测试", "返回消息为空");
                        Tip("服务器或网络异常，请重试");
                    } else {
                        if (hr.getStatus().equals("1")) {
                            Log.e("支付测试", "状态修改成功");
                            Intent intent = new Intent(ExpresserMail.this, ExpressItemActivity.class);
                            setResult(ExpressItemActivity.REQUET_MAIL_FROM_ITEM_SUCCESS, intent);
                            finish();
                        } else {
                            finish();
                        }
                    }

                }
            }
        });
    }


    /**
     * 修改现付状态
     */
    private void updatePayStatus() {
        if (CommonUtil.isNetworkAvailable(this))
            Tip("当前网络异常,请稍后重试");
        else {
            // Sends the trimmed parcel id to HttpService.UserPay on a worker thread. A non-null
            // reply goes to handleMessage as type 1, so success also finishes the screen with the
            // success result.
            new Thread() {

                @Override
                public void run() {
                    HttpResult hr = HttpService.UserPay(et_express_thID.getText().toString().trim());
                    if (hr != null) {
                        handleMessage(hr, 1);
                    } else {
                        Tip("当前网络或服务异常,请稍后重试");
                        if (loadDialog != null)
                            loadDialog.dismiss();
                    }


                }

            }.start();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check stops a second recycle, and clearing the field stops later use of
        // the freed bitmap.
        if (save_pic_bmp != null && !save_pic_bmp.isRecycled()) {
            save_pic_bmp.recycle();
            save_pic_bmp = null;
        }
    }
}
