/*
 * Drives a verification-code countdown shown beside a get-code button. initCounter must run before
 * startCounter, because every method dereferences the two views. startCounter hides the button,
 * shows the tip view and starts the timer. Each tick writes the remaining seconds, and onFinish
 * posts to the UI thread to bring the button back with a retry label. resetCounter cancels early
 * and swaps visibility back but keeps the button's current text.
 */
package com.taltato.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * 验证码倒计时
 */
public class CodeCounterUtil extends CountDownTimer {

    private TextView tv_getCode, tv_countertip;
    private Handler hanlder;
    Activity activity;

    public void initCounter(Activity activity, TextView tv_getCode, TextView tv_countertip) {
        this.tv_getCode = tv_getCode;
        this.tv_countertip = tv_countertip;
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59500 ms left shows as "59s" and the final tick before
        // finish can show "0s".
        tv_countertip.setText((millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_getCode.setVisibility(View.VISIBLE);
                tv_countertip.setVisibility(View.GONE);
                tv_getCode.setText("重新获取");
            }
        });
    }

    public void startCounter() {
        tv_getCode.setVisibility(View.GONE);
        tv_countertip.setVisibility(View.VISIBLE);
        start();
    }

    public void resetCounter() {
        tv_getCode.setVisibility(View.VISIBLE);
        tv_countertip.setVisibility(View.GONE);
        cancel();
    }

    public CodeCounterUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
