/*
 * Runs the courier sign-up screen. It gathers a phone number, a login password, SMS and picture
 * codes, an ID name and number, a courier company and photos of both ID card sides, then registers
 * them with the server. Clicks go through onClick to getVerifyCode, getComDate, takePhoto or
 * doSubmit. The three network calls run on new threads and hand their HttpResult to HandleMsg,
 * which switches back to the UI thread and branches on the request type. Photos come back in
 * onActivityResult, which relies on the cardSide and pic_save_path values set by takePhoto, while
 * the shared count field and the static handler hd drive the look of the buttons.
 */
package com.taltato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.application.TaltatoApp;
import com.taltato.bean.ExpressCompany;
import com.taltato.utils.Code;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PictureUtils;

import java.io.File;
import java.util.ArrayList;

public class ExpressRegisterActivity extends ExActivity implements View.OnClickListener{
    
    private EditText et_phone; //电话号码
    private EditText et_loginPwd; //登陆密码
    private EditText et_loginRePwd; //登陆验证密码
    private EditText et_loginVerify; //验证码
    private EditText et_idName; //证件姓名
    private EditText et_idNum; //证件号码
    private TextView et_courierCompany; //快递公司
    private ImageButton iv_back; //顶部返回
    private TextView btn_back; //返回登陆
    private TextView btn_verify; //获取验证码
    private TextView btn_submit; //提交注册
    private ImageView iv_pic1; // 身份证正面照
    private ImageView iv_pic2; // 身份证反面照
    private RelativeLayout ll_pic1; // 身份证正面布局
    private RelativeLayout ll_pic2; // 身份证反面布局
    private CheckBox cbox; //同意协议
    
    private ImageView iv_showCode; // 显示验证码图片
    private EditText et_PhotoVerify; //图片验证码
    private String PhotoVerify = ""; // 保存图片验证码

    private int resign_flag; //注册时同意服务协议标识
    
    private static final int REQUEST_FOR_MSG = 0x00;  //请求短信标识
    private static final int REQUEST_FOR_REGISTER = 0x01; //请求注册标识
    private static final int REQUEST_FOR_COMPANY = 0x02; //请求快递公司信息

    private Bitmap save_pic_bmp; //保存的照片缩略图
    String pic_save_path = ""; //保存的照片路径
    /**
     * The two compressed-photo paths stay empty until onActivityResult saves a copy for that side.
     * doSubmit refuses to register until both are set, and a successful registration deletes both
     * files.
     */
    String pic_save_small_first = ""; //保存的照片缩略图路径
    String pic_save_small_second = ""; //保存的照片缩略图路径

    private int cardSide = 0; //判断拍摄身份证正面还是反面_0正面_1反面
    /**
     * Id of the company picked in the dialog built by creatComList. It stays empty until a pick is
     * made and is sent unchanged with the registration.
     */
    private String compantID = "";
    
    /**
     * Set in initView. Messages with what 1 turn the submit button blue and messages with 0 turn
     * it gray; any other value changes nothing. Because the field is static, it holds the handler
     * of the most recently created screen.
     */
    public static Handler hd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registeredexpresser);
        initView();
    }
    
    private void initView() {
        hd = getHandler();
        btn_submit=(TextView) findViewById(R.id.btnSubmit);
        btn_submit.setBackgroundResource(R.drawable.btn_gray);
        btn_submit.setOnClickListener(this);
        btn_verify=(TextView) findViewById(R.id.btnverify);
        btn_verify.setOnClickListener(this);
        
        iv_showCode = (ImageView) findViewById(R.id.iv_showCode); 
        iv_showCode.setImageBitmap(Code.getInstance().createBitmap());
        PhotoVerify = Code.getInstance().getCode();
        iv_showCode.setOnClickListener(this);
        
        et_PhotoVerify =(EditText) findViewById(R.id.et_PhotoVerify);
        et_phone =(EditText) findViewById(R.id.edTel);
        et_loginPwd =(EditText) findViewById(R.id.edPassword);
        et_loginRePwd =(EditText) findViewById(R.id.edPasswordR);
        et_loginVerify =(EditText) findViewById(R.id.edVerify);
        et_idName =(EditText) findViewById(R.id.et_idName);
        et_idNum =(EditText) findViewById(R.id.et_idNum);
        et_courierCompany = (TextView) findViewById(R.id.et_courierCompany);
        et_courierCompany.setOnClickListener(this);
        iv_back = (ImageButton) findViewById(R.id.menu_left);
        iv_back.setOnClickListener(this);
        btn_back = (TextView) findViewById(R.id.btn_back_register);
        btn_back.setOnClickListener(this);
        iv_pic1 = (ImageView) findViewById(R.id.iv_pic1);
        iv_pic1.setOnClickListener(this);
        iv_pic2 = (ImageView) findViewById(R.id.iv_pic2);
        iv_pic2.setOnClickListener(this);    
        ll_pic1 = (RelativeLayout) findViewById(R.id.ll_pic1);
        ll_pic1.setOnClickListener(this);
        ll_pic2 = (RelativeLayout) findViewById(R.id.ll_pic2);
        ll_pic2.setOnClickListener(this);
        cbox = (CheckBox) findViewById(R.id.cbAgree);
        cbox.setOnClickListener(this);
        
        // Starts at 0 (not agreed), which matches the gray submit button set at the top of
        // initView.
        resign_flag = 0;

    }
    
    /**
     * The no-argument Handler is created during onCreate, so it is bound to the main thread's
     * looper and handleMessage changes the view there.
     */
    private Handler getHandler() {
        return new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                    if(msg.what == 0){
                        btn_submit.setBackgroundResource(R.drawable.btn_gray);
                    }
                    if(msg.what == 1){
                        btn_submit.setBackgroundResource(R.drawable.btn_blue);
                    }
            }
        };
    }
    
    /**
     * Called from worker threads, so all view work is posted with runOnUiThread, and the loading
     * dialog is closed first for every request type. A result whose status and message are both
     * empty is treated as a network or server failure.
     */
    private void HandleMsg(HttpResult hr, int requestType) { //网络请求
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadDialog != null){
                    loadDialog.dismiss();
                }
                switch (requestType) {
                case REQUEST_FOR_MSG:
                    if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
                        Tip("服务器或网络异常，请重试");
                        btn_verify.setBackgroundResource(R.drawable.btn_blue);
                        // Setting count to 0 makes the countR tick already scheduled stop the
                        // countdown: it restores the button label and puts count back to 60, so a
                        // new code can be requested.
                        count = 0;
                    } else {
                        // Status "1" means the SMS was sent, and the countdown keeps running. Any
                        // other status ends the countdown early in the same way and shows the
                        // server's message when there is one.
                        if("1".equals(hr.getStatus())){
                            Tip("发送成功");
                        }
                        else{
                            count=0;
                            btn_verify.setBackgroundResource(R.drawable.btn_blue);
                            if ("-1".equals(hr.getStatus())) {
                                Tip(hr.getMsg());
                            } else if ("-2".equals(hr.getStatus())) {
                                Tip(hr.getMsg());
                            } else {
                                String msg = hr.getMsg();
                                if (!isEmpty(msg)) {
                                    Tip(msg);
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_FOR_REGISTER: //注册
                    if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
                        Tip("服务器或网络异常，请重试");
                        btn_verify.setBackgroundResource(R.drawable.btn_blue);
                        count = 0;
                    } else {
                        // Only status "200" counts as success: the compressed ID photos are
                        // deleted and the screen closes. For "-105" or "-106" the server's message
                        // is shown; any other status gets a generic failure tip.
                        if (!isEmpty(hr.getStatus()) && hr.getStatus().equals("200")) {
                            Tip("注册成功");
                            new File(pic_save_small_first).delete();
                            new File(pic_save_small_second).delete();
                            finish();
                        } else {
                            if ("-106".equals(hr.getStatus())||"-105".equals(hr.getStatus())) {
                                Tip(hr.getMsg());
                            } else {
                                Tip("注册失败");
                            }
                        }
                    }            
                    break;
                case REQUEST_FOR_COMPANY:
                    // A null or empty company list shows the "no companies" tip instead of opening
                    // the picker.
                    ArrayList<ExpressCompany> data = hr.getExpressCompanyList();
                    if(data != null && data.size() > 0 ){
                        creatComList(data);
                    }else{
                        Tip("暂无快递公司");
                    }
                    break;

                default:
                    break;
                }
            }
        });
    }
    
    /**
     * Each side of the card has one fixed file name, so taking the photo again overwrites the
     * earlier one. The app's own folder on external storage is used when it is mounted, otherwise
     * the app's private files directory.
     */
    public void takePhoto() {
        
        // Example: for the back side (cardSide 1) with storage mounted, the path becomes the
        // external files folder plus "/my_id_second.jpg". The folder is created first if it does
        // not exist.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String save_dir = getExternalFilesDir(null).getAbsolutePath();
            File save_dir_file = new File(save_dir);
            if(!save_dir_file.exists()) {
                save_dir_file.mkdirs();
            }
            if(cardSide==0){
                pic_save_path = save_dir + "/my_id_first" + ".jpg";
            }else{
                pic_save_path = save_dir + "/my_id_second" + ".jpg";
            }
        } else {
            if(cardSide==0){
                pic_save_path = getFilesDir().getAbsolutePath() + "/my_id_first" + ".jpg";   
            }else{
                pic_save_path = getFilesDir().getAbsolutePath() + "/my_id_second" + ".jpg";
            }
        }
        
        // The capture is started for this path, and the picture comes back in onActivityResult.
        // That method reads pic_save_path and cardSide again, so neither may change before the
        // result arrives.
        CommonUtil.getPicFromPhoto(pic_save_path, this);
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only request code 1000 with RESULT_OK is handled, so a cancelled capture leaves the
        // previews and paths as they were. A missing or zero-length file is skipped too, which
        // keeps the earlier compressed path for that side.
        if(requestCode == 1000 && resultCode == RESULT_OK) {

            loadDialog.setMessage("获取图片中，请稍后");
            loadDialog.show();
            File picFile = new File(pic_save_path);
            loadDialog.dismiss();
            
            if(picFile.exists() && picFile.length()>0) {
                
                save_pic_bmp = CommonUtil.getBitmapFromStreamFromPath(ExpressRegisterActivity.this, pic_save_path, 1);
                if(cardSide==0){
                    iv_pic1.setImageBitmap(save_pic_bmp);
                    // 0xffffff has an alpha of 0, so the frame behind the preview becomes fully
                    // transparent.
                    ll_pic1.setBackgroundColor(0xffffff);
                }else{
                    iv_pic2.setImageBitmap(save_pic_bmp);
                    ll_pic2.setBackgroundColor(0xffffff);
                }
                // The compressed copy is saved next to the full photo, which is then deleted, and
                // this copy is the file uploaded at registration.
                save_pic_bmp = PictureUtils.getSmallBitmap(pic_save_path,3); //压缩图片
                // The folder is chosen the same way as in takePhoto, so the small copy sits beside
                // the full photo, e.g. "/my_id_small_first.jpg" for the front side.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String save_dir = getExternalFilesDir(null).getAbsolutePath();
                    File save_dir_file = new File(save_dir);
                    if(!save_dir_file.exists()) {
                        save_dir_file.mkdirs();
                    }
                    if(cardSide==0){
                        pic_save_small_first = save_dir + "/my_id_small_first" + ".jpg";
                    }else{
                        pic_save_small_second = save_dir + "/my_id_small_second" + ".jpg";
                    }
                } else {
                    if(cardSide==0){
                        pic_save_small_first = getFilesDir().getAbsolutePath() + "/my_id_small_first" + ".jpg";
                    }else{
                        pic_save_small_second = getFilesDir().getAbsolutePath() + "/my_id_small_second" + ".jpg";
                    }
                }
                if(cardSide==0){
                    PictureUtils.saveBitmap(save_pic_bmp, pic_save_small_first);
                }else{
                    PictureUtils.saveBitmap(save_pic_bmp, pic_save_small_second);
                }
                picFile.delete(); // 原图不再保留
            }
        }
        
    }
    
    /**
     * Checks run in a fixed order, and only the first failure is shown as a tip; the request is
     * sent only when every check passes. Example: "12345678901" passes all three phone checks,
     * "2345678901" stops at the length check, and "123456789012" passes because only a minimum
     * length is checked.
     */
    private void doSubmit(){
        PhotoVerify = Code.getInstance().getCode(); // 读取当前图片验证码
        String phone = et_phone.getText().toString().trim();
        String pwd = et_loginPwd.getText().toString().trim();
        String pwdR = et_loginRePwd.getText().toString().trim();
        String verfiy = et_loginVerify.getText().toString().trim();
        // Both sides are upper-cased before comparing, so the picture code ignores case: "ab3x"
        // matches a shown "AB3X".
        String photoVerfiy = et_PhotoVerify.getText().toString().trim().toUpperCase();
        String name = et_idName.getText().toString().trim();
        String idNum = et_idNum.getText().toString().trim();
        if (isEmpty(phone)) {
            Tip("手机号码不能为空");
        } else if (phone.length() < 11) {
            Tip("手机号不足11位");
        } else if (!phone.startsWith("1")) {
            Tip("手机号必须以1开头");
        } else if(isEmpty(photoVerfiy)) {
            Tip("请输入图片验证码");
        } else if(!photoVerfiy.equals(PhotoVerify.toUpperCase())) {
            Tip("图片验证码错误");
        } else if(isEmpty(et_loginVerify.getText().toString().trim())) {
            Tip("短信验证码不能为空");
        }else if (isEmpty(pwd)) {
            Tip("登录密码不能为空");
        } else if (pwd.length() < 6) {
            Tip("密码不足6位");
        } else if (!CommonUtil.isPwd(pwd)) {
            Tip("登录密码格式不正确");
        } else if (isEmpty(pwdR)) {
            Tip("再次输入密码不能为空");
        } else if (!pwd.equals(pwdR)) {
            Tip("两次输入密码不同");
        } else if (isEmpty(et_courierCompany.getText().toString().trim())) {
            Tip("请选择所属快递公司");
        } else if (isEmpty(name)) {
            Tip("请输入姓名");
        } else if (isEmpty(idNum)) {
            Tip("请输入身份证号");
        }else if (isEmpty(pic_save_small_first)||isEmpty(pic_save_small_second)) {
            Tip("请先拍照");
        } else if (resign_flag == 0) {
                Tip("请先同意《使用协议》");
        } else if (CommonUtil.isNetworkAvailable(this)) {
            Tip("当前网络异常,请稍后重试");
        } else {
            loadDialog.setMessage("正在注册，请稍后");
            loadDialog.show();
            // The worker thread captures the local strings, so later edits to the input fields do
            // not change what is sent; the two photo paths and compantID are fields and are read
            // when the call runs. A null result means no reply, so only a tip is shown and the
            // dialog is closed.
            new Thread(){
                @Override
                public void run() {
                    HttpResult hr = HttpService.ExpresserRegister(
                            phone, verfiy, pwd,idNum,name,compantID,pic_save_small_first,pic_save_small_second);
                    if (hr != null) {
                            HandleMsg(hr, REQUEST_FOR_REGISTER);
                    } else {
                        Tip("当前网络或服务异常,请稍后重试");
                        if(loadDialog != null){
                            loadDialog.dismiss();
                        }
                    }
                };
            }.start();
        }
    }
    
    /**
     * Uses the same picture-code check as doSubmit but requires only a non-empty phone number.
     * Requests are refused while count is between 1 and 59, that is, while a countdown is running.
     */
    private void getVerifyCode() {
        PhotoVerify = Code.getInstance().getCode(); // 读取当前图片验证码
        String photoVerfiy = et_PhotoVerify.getText().toString().trim().toUpperCase();
        if (isEmpty(et_phone.getText().toString().trim())) {
            Tip("手机号码不能为空");
        } else if(isEmpty(photoVerfiy)) {
            Tip("请输入图片验证码");
        } else if(!photoVerfiy.equals(PhotoVerify.toUpperCase())) {
            Tip("图片验证码错误");
        } else {
            if(count>0 && count<60) {
                Tip("请稍后重新获取");
            } else if (CommonUtil.isNetworkAvailable(this)) {
                Tip("当前网络异常,请稍后重试");
            } else {
                loadDialog.setMessage("正在获取验证码，请稍后");
                loadDialog.show();
                new Thread() {
                    public void run() {
                        // Unlike doSubmit, this reads the phone number from the view on the worker
                        // thread.
                        HttpResult hr = HttpService.courierPhoneVerify(et_phone.getText().toString().trim());
                        if (hr != null) {
                            // countR is started before HandleMsg for every non-null reply. If the
                            // reply turns out to be a failure, HandleMsg sets count to 0 and the
                            // next tick ends the countdown.
                            TaltatoApp.handler.post(countR);
                            HandleMsg(hr, REQUEST_FOR_MSG);
                        }else {
                            Tip("网络异常，请求超时");
                            if(loadDialog != null){
                                loadDialog.dismiss();
                            }
                        }
                    }
                }.start();
            }
        }
    }
    
    /**
     * Fetches the company list on a worker thread. A reply goes through HandleMsg to creatComList,
     * which opens the picker.
     */
    void getComDate(){//获取快递公司信息
      if (CommonUtil.isNetworkAvailable(this)) {
          Tip("当前网络异常,请稍后重试");
      } else {
          loadDialog.setMessage("正在查询，请稍后");
          loadDialog.show();
          new Thread() {
              public void run() {
                  HttpResult hr = HttpService.getCourierCompany();
                  if (hr != null) {
                      HandleMsg(hr, REQUEST_FOR_COMPANY);
                  } else {
                      Tip("当前网络或服务异常,请稍后重试");
                      if(loadDialog != null){
                          loadDialog.dismiss();
                      }
                  }
              }
          }.start();
      }
    }
    
    /**
     * The list items are built in the same order as comList, so the index that is tapped maps
     * straight to the matching ExpressCompany.
     */
    private void creatComList(ArrayList<ExpressCompany> comList){//快递公司列表
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this,R.style.bulid);
        ExpressCompany bean = null;
        if(comList!=null&&comList.size()!=0){
            String[] companyNames = new String[comList.size()];
            for(int i = 0;i<comList.size();i++) {
                bean = comList.get(i);
                Log.e("getNet", bean.getCompanyName());
                companyNames[i]=bean.getCompanyName();
            }
            builder.setItems(companyNames, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Picking a company stores its id for doSubmit and shows the name in opaque
                    // dark gray (0xff333333).
                    ExpressCompany company =  comList.get(which);
                    compantID=company.getCompanyId();
                    et_courierCompany.setText(company.getCompanyName());
                    et_courierCompany.setTextColor(0xff333333);
                }
            });
            
            builder.show();
            
        }else{
            Tip("暂无快递公司");
        }
    }
    
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnSubmit){
            doSubmit();
        }else if (v.getId() == R.id.btnverify) { // 获取验证码
            getVerifyCode();
        }else if(v.getId() == R.id.menu_left || v.getId() == R.id.btn_back_register) {
            this.finish();
        }else if(v.getId() == R.id.cbAgree) {
            // resign_flag flips on every tap instead of reading the box's checked state. The
            // message sent to hd carries the new value, so the submit button is blue while the
            // flag is 1.
            if(resign_flag == 0) {
                resign_flag = 1;
                Message msg = new Message();
                msg.what = 1;
                hd.sendMessage(msg);
            }else {
                resign_flag = 0;
                Message msg = new Message();
                msg.what = 0;
                hd.sendMessage(msg);
            }
        }else if(v.getId() == R.id.iv_showCode) { //获取图片验证码
            // Only a new picture is drawn here; PhotoVerify is left as it was, which is why
            // doSubmit and getVerifyCode re-read the code from Code before comparing.
            iv_showCode.setImageBitmap(Code.getInstance().createBitmap());
        }else if(v.getId()==R.id.iv_pic1){//照相身份证
            // cardSide must be set before takePhoto, which picks the file name from it.
            // onActivityResult uses it again to choose which preview and compressed path to fill.
            cardSide = 0;
            takePhoto();
        }else if(v.getId()==R.id.iv_pic2){ //照相身份证
            cardSide = 1;
            takePhoto();
        }else if(v.getId()==R.id.et_courierCompany) { // 选择快递公司
          getComDate();
        }
    }
    
    /**
     * 60 means idle, 1 to 59 means a countdown is running and getVerifyCode refuses new requests,
     * and HandleMsg sets 0 to stop the countdown early.
     */
    int count = 60;
    /**
     * Each tick runs on TaltatoApp.handler: it queues a label update, schedules itself one second
     * later and then decrements count. The queued update runs after the tick returns, so it shows
     * the decremented value. A fresh start goes from count 60 to 59 and the label "59", down to
     * "0"; the next tick sees 0, restores "获取验证码" and resets count to 60.
     */
    Runnable countR = new Runnable() {
        public void run() {
            if (count != 0) {
                TaltatoApp.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_verify.setText(count + "");
                        btn_verify.setBackgroundResource(R.drawable.btn_gray);
                    }
                });
                TaltatoApp.handler.postDelayed(countR, 1000);
                count--;
            } else {
                TaltatoApp.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_verify.setText("获取验证码");
                    }
                });
                count = 60;
            }
        };
    };

}
