/*
 * Adds a clear button to an EditText: a delete icon at the right end appears when the field has
 * text and focus, and a tap released over it empties the field. A text watcher and a focus
 * listener both recompute the icon through updateClearIcon. After each text change, clearing
 * included, an optional OnClearListener is notified.
 */
package com.calribex.bluetoothcontrol.widge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calribex.bluetoothcontrol.R;

public class CleanableEditText extends AppCompatEditText {

    /**
     * 删除按钮的引用
     */
    private Drawable clearIcon;
    private Context context;
    private OnClearListener callback;

    public void setCallBack(OnClearListener callback) {
        this.callback = callback;
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public void init() {
        clearIcon = context.getResources().getDrawable(R.mipmap.btn_delete);
        clearIcon.setBounds(0, 0, 24, 0);
        callback = null;
        //设置Edittext内容变化的监听器
        addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // Passes true for focus, so after any text change, even one set in code while
                // unfocused, the icon shows whenever there is text.
                updateClearIcon(length(), true);
                if (callback != null) {
                    callback.onChanged();
                }

            }
        });
        //设置EdittexFocus变化的监听器
        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearIcon(length(), hasFocus);
            }
        });
    }

    /**
     * 更新删除按钮
     *
     * @param length   当前Edittext长度
     * @param hasFocus 当前Edittext是否有焦点
     */
    public void updateClearIcon(int length, boolean hasFocus) {
        if (length() > 0 && hasFocus) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * 覆写TouchEvent实现EditText内点击删除功能
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right-hand drawable, which is non-null only while the icon is visible, so
        // taps do nothing when it is hidden.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit area is the icon's width measured in from the right padding, with bounds
                // sized to the icon's intrinsic size by setCompoundDrawablesWithIntrinsicBounds.
                // E.g. view width 400, right padding 16 and icon width 48 give a hit zone from x =
                // 336.
                int deleteIconLeft = getWidth() - getPaddingRight() - getCompoundDrawables()[2].getBounds().width();
                if (event.getX() >= deleteIconLeft) {
                    // Clearing fires afterTextChanged, which hides the icon and notifies the
                    // listener.
                    setText("");
                }
            }
        }
        // The event still reaches the superclass, so normal cursor and focus handling continue.
        return super.onTouchEvent(event);
    }

    //如果不使用到清空按钮，则空间finalize方法内做清空处理
    @Override
    protected void finalize() throws Throwable {
        clearIcon = null;
        super.finalize();
    }
}
