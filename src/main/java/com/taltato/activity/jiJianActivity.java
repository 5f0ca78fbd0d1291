/*
 * Builds and submits a shipping order. The screen collects sender and receiver details, a service
 * node, a courier company, a payment method and a photo, then posts them to the server. On
 * creation it loads the user's saved contacts, where the first contact pre-fills the sender
 * fields, and the list of nodes. Picking a node fetches that node's companies, and picking a
 * company decides whether the monthly-account payment option may be used. Work runs on plain
 * threads or an AsyncTask, and server replies reach HandleMsg, which switches on a type code on
 * the UI thread; submitting also saves both parties as contacts.
 */
package com.taltato.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.ReceiverAdapter;
import com.taltato.adapter.SenderAdapter;
import com.taltato.bean.ExpressCompany;
import com.taltato.bean.ExpressNet;
import com.taltato.bean.PayAccountBean;
import com.taltato.bean.ReceiverBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PermissionUtil;
import com.taltato.utils.PictureUtils;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.UICommon;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class jiJianActivity extends ExActivity implements View.OnClickListener {
    /**
     * Same value as the literal 101 passed to startActivityForResult when the contact dialogs open
     * RecerActivity.
     */
    public static final int REQUEST_FOR_SOMETHING = 101;

    private TextView tv_receiver;
    private TextView tv_sender;
    private TextView tv_submit;

    private EditText et_recName;
    private EditText et_recAddress;

    private EditText et_sendName;
    private EditText et_sendAddress;

    private EditText et_recPhone;
    private EditText et_sendPhone;

    private ImageView iv_pic;

    /**
     * Full-size camera file path; takePhoto sets it before the camera starts, and onActivityResult
     * reads the same file back.
     */
    String pic_save_path = "";
    private TextView ib_back;

    private CheckBox cbox;

    private TextView tv_company;
    private TextView et_company;
    private TextView et_payAccount;
    private TextView et_BoxNet;

    private RadioGroup rg_pay;
    private RadioButton rb_one;
    private RadioButton rb_two;
    private RadioButton rb_three;
    private LinearLayout ll_payAccount;

    private TextView tv_mailrec;
    private TextView tv_mailsend;
    private TextView tv_mailpack;

    private TextView tvAgreement;
    /** 保存图片 */
    private Bitmap save_pic_bmp;

    /**
     * Path of the shrunk copy written in onActivityResult (md1.jpg, beside the full-size md.jpg);
     * it stays empty until a photo has been read back.
     */
    String pic_save_small = "";

    /**
     * The contact picker dialog last built; showRec cancels it without a null check, showSend with
     * one.
     */
    private Dialog mDialog = null;

    /**
     * Contacts from getContactQuery; the receiver and sender pickers both list this same
     * collection and pass it to RecerActivity.
     */
    ArrayList<ReceiverBean> list = null;

    /**
     * Companies for the currently chosen node; reset to null when another node is picked or when
     * the node has none.
     */
    ArrayList<ExpressCompany> comList = null;

    ArrayList<PayAccountBean> accountList = null;

    /**
     * Tag of the checked payment radio button, "0", "1" or "2", sent unchanged with the order.
     */
    private String payWay = "0";

    /**
     * 1 when the chosen company has a non-empty pay account, else 0; the rg_pay listener reads it
     * to allow the third payment option.
     */
    private int payAccount = 0;

    /**
     * Chosen company; its id is sent with the order, and its pay account fills et_payAccount.
     */
    private ExpressCompany company = null;

    /**
     * These four values are type codes passed to HandleMsg to pick how a reply is handled;
     * REQUEST_REC is also compared as a request code in onActivityResult.
     */
    private int REQUEST_MAIL = 0;

    private int REQUEST_REC = 1;

    private int REQUEST_COMPANY = 2;

    private int REQUEST_PAYACCOUNT = 3;

    /**
     * 1 allows submission, 0 blocks it with the agreement tip; starting at 1 means submission is
     * allowed until the first click on cbox.
     */
    private int submit_flag = 1;

    /**
     * Node chosen in CreatNetList; its code and address are the keys for getComDate.
     */
    private ExpressNet switchNet;

    /**
     * All nodes from GetNet; it stays null until that task succeeds, and CreatNetList reports null
     * as empty.
     */
    private ArrayList<ExpressNet> netWorkList = null;

    // 设置接口用来处理拍照权限
    private PermissionUtil.onPermissionGentedListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_jijian);
        initView();

    }

    /**
     * Starts both network loads before any view is found. The contact reply reaches HandleMsg
     * through runOnUiThread, which from a worker thread queues its runnable until the UI thread
     * finishes onCreate, so the EditText fields are assigned by then.
     */
    void initView() {

        getDate();

        new GetNet().execute();

        loadDialog.setCancelable(true);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_pic.setOnClickListener(this);

        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);

        tv_receiver = (TextView) findViewById(R.id.tv_receiver);
        tv_receiver.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_receiver.getPaint().setAntiAlias(true);// 抗锯齿
        tv_receiver.setOnClickListener(this);

        tv_sender = (TextView) findViewById(R.id.tv_sender);
        tv_sender.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_sender.getPaint().setAntiAlias(true);// 抗锯齿
        tv_sender.setOnClickListener(this);

        et_recName = (EditText) findViewById(R.id.et_recname);
        et_recPhone = (EditText) findViewById(R.id.et_rephone);
        et_recAddress = (EditText) findViewById(R.id.et_recaddress);

        et_sendName = (EditText) findViewById(R.id.et_sendname);
        et_sendPhone = (EditText) findViewById(R.id.et_sendphone);
        et_sendAddress = (EditText) findViewById(R.id.et_sendaddress);

        ib_back = (TextView) findViewById(R.id.menu_left);
        ib_back.setOnClickListener(this);

        tv_company = (TextView) findViewById(R.id.tv_company);

        et_company = (TextView) findViewById(R.id.et_company);
        et_company.setOnClickListener(this);

        tv_mailrec = (TextView) findViewById(R.id.tv_mailrec);
        tv_mailsend = (TextView) findViewById(R.id.tv_mailsend);
        tv_mailpack = (TextView) findViewById(R.id.tv_mailpack);

        ll_payAccount = (LinearLayout) findViewById(R.id.ll_payAccount);
        et_payAccount = (TextView) findViewById(R.id.et_payAccount);

        et_BoxNet = (TextView) findViewById(R.id.et_BoxNet);
        et_BoxNet.setOnClickListener(this);

        tv_mailrec.getPaint().setFakeBoldText(true);

        tv_mailsend.getPaint().setFakeBoldText(true);

        tv_mailpack.getPaint().setFakeBoldText(true);

        rg_pay = (RadioGroup) findViewById(R.id.rg_pay);
        rb_one = (RadioButton) findViewById(R.id.rad_one);
        // The tags "0", "1" and "2" become payWay when their button is checked.
        rb_one.setTag("0");

        rb_two = (RadioButton) findViewById(R.id.rad_two);
        rb_two.setTag("1");

        rb_three = (RadioButton) findViewById(R.id.rad_three);
        rb_three.setTag("2");

        rg_pay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg_pay, int checkedId) {
                int id = rg_pay.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) findViewById(id);

                // The third option needs a chosen company with a pay account. Otherwise
                // rb_one.setChecked fires this listener again, and that nested call hides the
                // account row and sets payWay to "0" before the outer call returns early. Example:
                // with no company chosen, tapping the third button leaves payWay at "0" and shows
                // the tip.
                if (rb.getId() == R.id.rad_three) {
                    if (isEmpty(et_company.getText())) {

                        rb_one.setChecked(true);
                        Tip("请先选择快递公司");
                        return;
                    }
                    if (payAccount == 0) {
                        rb_one.setChecked(true);
                        Tip("您在该公司没有月结帐号,请联系快递员!");
                        return;
                    }
                    ll_payAccount.setVisibility(View.VISIBLE);
                    et_payAccount.setText(company.getPayAccount());
                } else {
                    // Other options hide the account row but leave its text, and jiJianSubmit
                    // still sends that text as the account.
                    ll_payAccount.setVisibility(View.GONE);
                }

                payWay = rb.getTag().toString();

                Log.e("payWay", payWay);
            }

        });

        cbox = (CheckBox) findViewById(R.id.cbAgree);
        cbox.setOnClickListener(this);
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        tvAgreement.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is handled as the camera result. The read is posted after 5000 ms when
        // the file is missing or empty at this moment, else after 0 ms, and the file is checked
        // again inside the runnable.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadDialog.setMessage("获取图片中，请稍后");
            loadDialog.show();
            // 图片可能尚未写完，等待后重新读取
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    File picFile = new File(pic_save_path);

                    loadDialog.dismiss();
                    // If the file is still empty after the wait, nothing is stored and
                    // pic_save_small keeps its previous value.
                    if (picFile.exists() && picFile.length() > 0l) {
                        // The preview uses the bitmap read with factor 1. save_pic_bmp is then
                        // replaced by the factor-3 small bitmap, which is the one written to disk
                        // and later recycled in onDestroy.
                        save_pic_bmp = CommonUtil.getBitmapFromStreamFromPath(jiJianActivity.this, pic_save_path, 1);
                        iv_pic.setImageBitmap(save_pic_bmp);
                        save_pic_bmp = PictureUtils.getSmallBitmap(pic_save_path, 3);
                        // Same directory choice as takePhoto: a folder on external storage when it
                        // is mounted, else the app's internal files directory.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            String save_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Esubao";
                            File save_dir_file = new File(save_dir);
                            if (!save_dir_file.exists()) {
                                save_dir_file.mkdirs();
                            }
                            pic_save_small = save_dir + "/md1.jpg";
                        } else {
                            pic_save_small = getFilesDir().getAbsolutePath() + "/md1.jpg";
                        }
                        PictureUtils.saveBitmap(save_pic_bmp, pic_save_small);
                    }
                }
            }, new File(pic_save_path).length() <= 0l ? 5000 : 0);
        }

        // A result code of 1 for REQUEST_REC reloads the contacts, which also re-fills the sender
        // fields from the first contact.
        if (requestCode == REQUEST_REC && resultCode == 1) {

            getDate();
        }

    }

    /**
     * Called from worker threads; it hops to the UI thread, dismisses the shared loading dialog
     * and branches on type.
     */
    private void HandleMsg(final HttpResult hr, final int type) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                // For an order, an empty status keeps the screen open for a retry. Any non-empty
                // status closes it, and only status "1" sets MAIL_SUCCESS as the result.
                if (type == REQUEST_MAIL) {
                    if (isEmpty(hr.getStatus())) {
                        Tip("服务器或网络异常，请重试");
                    } else {
                        if (hr.getStatus().equals("1")) {
                            Tip("面单提交成功");
                            Intent intent = new Intent(jiJianActivity.this, MyExpressActivity.class);
                            setResult(MyExpressActivity.MAIL_SUCCESS, intent);
                        } else {
                            Tip("" + hr.getMsg());
                        }
                        finish();
                    }
                } else if ((type == REQUEST_REC)) {
                    if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
                        Log.e("面单提交", "返回消息为空");
                    } else {
                        if (hr.getStatus().equals("1")) {
                            // Only the first contact is used here, to pre-fill the sender; the
                            // whole list backs the picker dialogs.
                            list = hr.getRecerList();
                            if (list != null && list.size() > 0) {
                                ReceiverBean bean = list.get(0);
                                Log.e("test", bean.getRecAddr());
                                showSend(bean);
                            }
                        } else {
                            if (hr.getStatus().equals("0")) {
                            }

                        }
                    }
                } else if (type == REQUEST_COMPANY) {
                    ArrayList<ExpressCompany> data = hr.getExpressCompanyList();
                    if (data != null && data.size() > 0) {
                        comList = data;
                    } else {
                        // Clearing company as well makes jiJianSubmit ask for a company again.
                        comList = null;
                        company = null;
                        Tip("该网点无快递员受理,请选择其他网点");
                    }
                } else if (type == REQUEST_PAYACCOUNT) {
                    ArrayList<PayAccountBean> data = hr.getAccountList();
                    if (data != null && data.size() > 0) {
                        // Keeps the previous accountList when the reply has none.
                        accountList = data;
                    }
                }
            }
        });

    }

    private void creatComList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.bulid);

        if (isEmpty(et_BoxNet.getText())) {
            Tip("请先选择网点");
        } else {
            // array captures the list that was shown, so the click handler indexes that list even
            // if comList is replaced by a later reply.
            final ArrayList<ExpressCompany> array = comList;

            if (comList == null || comList.size() == 0) {
                Tip("暂无快递公司");
            } else {
                String[] names = new String[array.size()];
                for (int i = 0; i < array.size(); i++) {
                    ExpressCompany bean = array.get(i);
                    Log.e("getNet", bean.getCompanyName());
                    names[i] = bean.getCompanyName();
                }

                builder.setItems(names, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        company = array.get(which);
                        et_company.setText(company.getCompanyName());
                        et_company.setTextColor(0xff333333);

                        // A company with an empty pay account forces payment back to the first
                        // option and hides the account row, so payWay cannot stay "2" for it.
                        if (!isEmpty(company.getPayAccount())) {
                            payAccount = 1;
                        } else {
                            payAccount = 0;
                            ll_payAccount.setVisibility(View.GONE);
                            et_payAccount.setText("");
                            rb_one.setChecked(true);
                            payWay = "0";
                        }
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Lists the node codes from netWorkList; picking one starts the company query for that node.
     */
    void CreatNetList() {
        final ArrayList<ExpressNet> netArray = netWorkList;
        if (netArray == null || netArray.size() == 0) {
            Tip("网点为空,请重启应用");
        } else {
            ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (int i = 0; i < netArray.size(); i++) {
                ExpressNet net = netArray.get(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", net.getNetCode());
                list.add(map);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.bulid2);
            String[] codes = new String[netArray.size()];
            for (int i = 0; i < netArray.size(); i++) {
                ExpressNet net = netArray.get(i);
                Log.e("getNet", net.getNetCode());
                codes[i] = net.getNetCode();
            }
            builder.setItems(codes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    et_BoxNet.setText("" + netArray.get(which).getNetCode());
                    et_BoxNet.setTextColor(0xff333333);
                    switchNet = netArray.get(which);

                    // Clears the old companies, the chosen one and its pay account before the new
                    // node's list arrives, which stops creatComList from offering, and the order
                    // from sending, companies from the previous node.
                    comList = null;
                    company = null;
                    payAccount = 0;
                    et_company.setText("");
                    et_payAccount.setText("");
                    rb_one.setChecked(true);
                    // The node code is passed as terName and its address as terAddr.
                    getComDate(switchNet.getNetCode(), switchNet.getAddress());

                }
            });

            builder.show();
        }

    }

    /**
     * Runs the company query on a new thread with the logged-in user and the "user_or_test"
     * preference. A reply goes to HandleMsg as REQUEST_COMPANY; a null reply only gets a tip and
     * closes the dialog.
     */
    void getComDate(final String terName, final String terAddr) {
        if (CommonUtil.isNetworkAvailable(this)) {
            Tip("当前网络异常,请稍后重试");
        } else {
            loadDialog.setMessage("正在查询，请稍后");
            loadDialog.show();
            new Thread() {
                public void run() {
                    String loginedExpresser = PreferenceUitl
                            .getSharedPreference(jiJianActivity.this, "logined_user");
                    String login_type=PreferenceUitl.getSharedPreference(jiJianActivity.this, "user_or_test");
                    HttpResult hr = HttpService.getExpressCompany(terAddr, terName, loginedExpresser,login_type);
                    if (hr != null) {
                        HandleMsg(hr, REQUEST_COMPANY);
                    } else {
                        Tip("当前网络或服务异常,请稍后重试");
                        if (loadDialog != null) {
                            loadDialog.dismiss();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Saves the sender as a contact on its own thread. The reply is checked only for null, and the
     * save runs alongside the order upload with no ordering between them.
     */
    private void addSend() {
        new Thread(new Runnable() {
            public void run() {
                String loginedExpresser = PreferenceUitl.getSharedPreference(jiJianActivity.this, "logined_user");
                String name = et_sendName.getText().toString();
                String phone = et_sendPhone.getText().toString();
                String addr = et_sendAddress.getText().toString();

                HttpResult hr = HttpService.addContact(loginedExpresser, name, phone, addr);
                if (hr == null) {
                    Tip("服务端异常");
                }
            }
        }).start();
    }

    /**
     * Same as addSend but reads the receiver fields; both post through addContact.
     */
    private void addRec() {
        new Thread(new Runnable() {
            public void run() {
                String loginedExpresser = PreferenceUitl.getSharedPreference(jiJianActivity.this, "logined_user");
                String name = et_recName.getText().toString();
                String phone = et_recPhone.getText().toString();
                String addr = et_recAddress.getText().toString();

                HttpResult hr = HttpService.addContact(loginedExpresser, name, phone, addr);
                if (hr == null) {
                    Tip("服务端异常");
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once a photo has been read, save_pic_bmp holds the small bitmap, so this frees it.
        if (save_pic_bmp != null && !save_pic_bmp.isRecycled()) {
            save_pic_bmp.recycle();
            save_pic_bmp = null;
        }
    }

    /**
     * Loads the user's contacts; replies go to HandleMsg as REQUEST_REC.
     */
    private void getDate() {
        if (CommonUtil.isNetworkAvailable(this)) {
            Tip("当前网络异常,请稍后重试");
        } else {
            loadDialog.setMessage("正在处理，请稍后");
            loadDialog.show();
            new Thread(new Runnable() {
                public void run() {
                    String loginedExpresser = PreferenceUitl.getSharedPreference(jiJianActivity.this, "logined_user");
                    HttpResult hr = HttpService.getContactQuery(loginedExpresser);

                    if (hr != null) {
                        HandleMsg(hr, REQUEST_REC);
                    } else {
                        Tip("服务异常,请稍后再试");
                        loadDialog.dismiss();
                    }
                }
            }).start();
        }

    }

    /**
     * Shows list in a dialog through ReceiverAdapter. The management link opens RecerActivity with
     * the list and closes this screen as well as the dialog.
     */
    private void createRecList() {
        ReceiverAdapter adapter = new ReceiverAdapter(this, list);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.bulid);
        View view = getLayoutInflater().inflate(R.layout.recdialog, null);
        TextView tv_guanli = (TextView) view.findViewById(R.id.tv_guanli);

        tv_guanli.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(jiJianActivity.this, RecerActivity.class);
                intent.putExtra("list", list);
                startActivityForResult(intent, 101);
                finish();
                mDialog.cancel();
            }
        });
        ListView ls = (ListView) view.findViewById(R.id.lv);
        // When no contacts have loaded yet, the dialog opens with an empty list.
        if (list != null) {
            ls.setAdapter(adapter);
        }
        builder.setCancelable(true);

        builder.setView(view);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Same layout and management link as createRecList, but uses SenderAdapter over the same list.
     */
    private void createSendList() {

        SenderAdapter adapter = new SenderAdapter(this, list);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.bulid);
        View view = getLayoutInflater().inflate(R.layout.recdialog, null);
        TextView tv_guanli = (TextView) view.findViewById(R.id.tv_guanli);

        tv_guanli.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(jiJianActivity.this, RecerActivity.class);
                intent.putExtra("list", list);
                startActivityForResult(intent, 101);
                mDialog.cancel();
                finish();
            }
        });

        ListView ls = (ListView) view.findViewById(R.id.lv);
        if (list != null) {
            ls.setAdapter(adapter);
        }

        builder.setCancelable(true);

        builder.setView(view);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Copies a contact into the receiver fields and closes the picker; mDialog must already exist,
     * as it does once createRecList has run.
     */
    public void showRec(ReceiverBean bean) {
        mDialog.cancel();
        et_recName.setText(bean.getRecName());
        et_recPhone.setText(bean.getRecPhone());
        et_recAddress.setText(bean.getRecAddr());
    }

    /**
     * The null check matters because HandleMsg calls this at start-up, before any picker dialog
     * exists.
     */
    public void showSend(ReceiverBean bean) {
        if (mDialog != null)
            mDialog.cancel();
        et_sendName.setText(bean.getRecName());
        et_sendPhone.setText(bean.getRecPhone());
        et_sendAddress.setText(bean.getRecAddr());
    }

    /**
     * Checks run in a fixed order and stop at the first failure: names, phones, addresses,
     * company, then the photo.
     */
    public void jiJianSubmit() {
        final String sendName = et_sendName.getText().toString().trim();
        final String sendPhone = et_sendPhone.getText().toString().trim();
        final String sendAddress = et_sendAddress.getText().toString().trim();
        final String recName = et_recName.getText().toString().trim();
        final String recPhone = et_recPhone.getText().toString().trim();
        final String recAddress = et_recAddress.getText().toString().trim();

        String payAccount = et_payAccount.getText().toString().trim();
        if (isEmpty(payAccount)) {
            payAccount = "";
        }

        final String account = payAccount;


        if (isEmpty(sendName)) {
            Tip("寄件人姓名不为空");
            return;
        }

        if (isEmpty(recName)) {
            Tip("收件人姓名不为空");
            return;
        }

        if (isEmpty(sendPhone)) {
            Tip("寄件人手机号不为空");
            return;
        }

        if (isEmpty(recPhone)) {
            Tip("收件人手机号不为空");
            return;
        }
        // Trimmed phones must be at least 11 characters long and start with "1". For example,
        // "1381234567" (10 characters) fails the length check, while the 12-character
        // "138123456789" passes both checks.
        if (recPhone.length() < 11 || sendPhone.length() < 11) {
            Tip("手机号不足11位");
            return;
        }

        if (!recPhone.startsWith("1") || !sendPhone.startsWith("1")) {
            Tip("手机号必须以1开头");
            return;
        }

        if (isEmpty(sendAddress)) {
            Tip("寄件人地址不为空");
            return;
        }

        if (isEmpty(recAddress)) {
            Tip("收件人地址不为空");
            return;
        }

        if (company == null) {
            Tip("请选择快递公司");
            return;
        }

        // Read before the thread starts, so a company change during the upload does not alter the
        // id sent.
        final String companyId = company.getCompanyId();

        // pic_save_small is set only once a photo has been read back, and it is what the upload
        // sends.
        if (isEmpty(pic_save_small)) {
            Tip("请先拍照");
            return;
        }

        if (CommonUtil.isNetworkAvailable(this)) {
            Tip("当前网络异常,请稍后重试");
        } else {
            // The dialog is made non-cancelable for the upload; HandleMsg or the null branch
            // dismisses it.
            loadDialog.setCancelable(false);
            loadDialog.setMessage("正在处理，请稍后");
            loadDialog.show();
            // Both contacts are saved even if the order then fails.
            addRec();
            addSend();
            new Thread(new Runnable() {
                public void run() {
                    String loginedExpresser = PreferenceUitl.getSharedPreference(jiJianActivity.this, "logined_user");

                    // payWay is read from the field when the thread runs, while the text fields
                    // were captured above.
                    HttpResult hr = HttpService.UserMailFrom(loginedExpresser, sendAddress, sendPhone, sendName,
                            recAddress, recPhone, recName, companyId, payWay, account, pic_save_small);

                    if (hr != null) {
                        HandleMsg(hr, REQUEST_MAIL);
                    } else {
                        Tip("服务端异常");
                        loadDialog.dismiss();
                    }
                }
            }).start();
        }

    }

    /**
     * Stores the target path in pic_save_path before handing it to CommonUtil.getPicFromPhoto, so
     * onActivityResult reads the same file; each photo reuses md.jpg.
     */
    public void takePhoto() {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String save_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Esubao";
            File save_dir_file = new File(save_dir);
            if (!save_dir_file.exists()) {
                save_dir_file.mkdirs();
            }
            pic_save_path = save_dir + "/" + "md.jpg";
        } else {
            pic_save_path = getFilesDir().getAbsolutePath() + "/md.jpg";
        }
        CommonUtil.getPicFromPhoto(pic_save_path, jiJianActivity.this);
    }

    /**
     * The listener is kept in a field and registered with permissionUtil; takePhoto runs only from
     * onGented.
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
     * Dispatches the clickable views registered in initView by id.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_pic) {
            cameraPermission();

        } else if (v.getId() == R.id.tv_submit) {
            if (submit_flag == 0) {
                Tip("请先同意《E速宝寄件协议》");
            } else {
                jiJianSubmit();
            }
        } else if (v.getId() == R.id.menu_left) {
            finish();
        } else if (v.getId() == R.id.et_company) {
            creatComList();

        } else if (v.getId() == R.id.tv_receiver) {
            createRecList();
        } else if (v.getId() == R.id.tv_sender) {
            createSendList();
        } else if (v.getId() == R.id.cbAgree) {
            // Flips on each click without reading cbox.isChecked().
            if (submit_flag == 0) {
                submit_flag = 1;
            } else {
                submit_flag = 0;
            }
        } else if (v.getId() == R.id.tvAgreement) {
            // Opens the agreement page from the app's assets in the web screen through UICommon.
            Bundle bundle = new Bundle();
            bundle.putString("title", "E速宝寄件协议");
            bundle.putString("type", "1");
            bundle.putString("url", "file:///android_asset/agreeSend.html");
            UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WEB, bundle);
        } else if (v.getId() == R.id.et_BoxNet) {
            CreatNetList();
        }

    }

    /**
     * Fetches all nodes for the logged-in user off the UI thread; onPostExecute runs on the UI
     * thread.
     */
    private class GetNet extends AsyncTask<String, Void, HttpResult> {

        @Override
        protected HttpResult doInBackground(String... params) {
            String loginedExpresser = PreferenceUitl.getSharedPreference(jiJianActivity.this, "logined_user");
            return HttpService.queryAllNetNode(loginedExpresser);
        }

        @Override
        protected void onPostExecute(HttpResult httpResult) {
            super.onPostExecute(httpResult);
            // Cancels the shared loading dialog, which getDate may still be using.
            loadDialog.cancel();
            if (httpResult == null || httpResult.getExpressNetList() == null) {
                Log.e("net", "null error");
                Tip("当前暂无网点");
            } else if (httpResult.getError().equals("1")) {
                Tip("当前暂无网点");
            } else {
                netWorkList = httpResult.getExpressNetList();
            }
        }
    }
}
