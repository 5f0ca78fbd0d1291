/*
 * Shows one shared loading dialog at a time, with an optional message. showLoading creates and
 * shows a new dialog only when none is showing, and dismissLoading closes it and clears the shared
 * reference. Both skip work when the Activity involved is finishing. The dialog is a borderless
 * window 70% of the screen wide; when not cancelable, the back key shows the message as a toast
 * instead of closing it.
 */
package com.calribex.bluetoothcontrol.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calribex.bluetoothcontrol.R;

public class LoadingDialog extends Dialog {
    private boolean cancelable;
    private String message;
    /**
     * Set by showInternal and cleared on every path through dismissLoading that finds a dialog,
     * including errors.
     */
    private static LoadingDialog instance;

    public LoadingDialog(Context context, boolean cancelable, String message) {
        super(context);
        // Fields are set before setupWindow runs, because it reads cancelable.
        this.cancelable = cancelable;
        this.message = message;
        // The theme is set before setContentView so the inflated layout picks it up.
        getContext().setTheme(android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        setContentView(R.layout.dialog_layout);
        setupWindow();

        TextView tv = (TextView) findViewById(R.id.tvLoad);
        // With an empty or null message, the text view keeps the visibility given in the layout.
        if (!TextUtils.isEmpty(message)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(message);
        }

    }

    private void setupWindow() {

        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        Display display = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams params = getWindow().getAttributes(); // 获取对话框当前的参数值
        params.width = (int) (display.getWidth() * 0.7); // 宽度设置为屏幕的0.7

        Window window = getWindow();
        window.setAttributes(params);
        // Zero alpha hides the window background, so only the layout's own drawing shows.
        window.getDecorView().getBackground().setAlpha(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When not cancelable, consumes the back key and shows the message as a toast.
        if (keyCode == KeyEvent.KEYCODE_BACK && cancelable == false) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    public static void showLoading(Context context, String message) {
        // Always passes cancelable true, so the back key closes this dialog.
        showInternal(context, message, true);
    }

    private static void showInternal(Context context, String message, boolean cancelable) {

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        // A call while a dialog is showing does nothing, so the visible message is not replaced.
        if (instance == null || !instance.isShowing()) {
            instance = new LoadingDialog(context, cancelable, message);
            instance.show();
        }
    }


    public static void dismissLoading(final Context context) {
        try {
            if (context instanceof Activity) {
                // For a finishing Activity the reference is dropped without calling dismiss.
                if (((Activity) context).isFinishing()) {
                    instance = null;
                    return;
                }
            }
            if (instance != null && instance.isShowing()) {
                Context dContext = instance.getContext();
                // Also checks the dialog's own context, which may be a different Activity from the
                // one passed in.
                if (dContext != null && dContext instanceof Activity) {
                    if (((Activity) dContext).isFinishing()) {
                        instance = null;
                        return;
                    }
                }
                instance.dismiss();
                instance = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            instance = null;


        }
    }


}
