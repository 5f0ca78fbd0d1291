/*
 * Lists items waiting for pick-up by reusing UserExpressAdapter. The constructor only forwards the
 * activity and list to the parent, and the class adds no behaviour of its own.
 */
package com.taltato.adapter;

import com.taltato.activity.MyExpressActivity;
import com.taltato.bean.UserExpress;

import java.util.ArrayList;

/**
 * 待取快递列表：与 UserExpressAdapter 相同的条目，点击状态通知派送
 */
public class UserGetAdapter extends UserExpressAdapter {

    public UserGetAdapter(MyExpressActivity mContext, ArrayList<UserExpress> list) {
        super(mContext, list);
    }
}
