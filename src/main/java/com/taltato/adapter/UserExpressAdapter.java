/*
 * Lists UserExpress records in rows of layout_expressget_item, showing each record's send time,
 * address, package code and box-drawer pair. The views of each inflated row are looked up once and
 * kept in a ViewHolder tag for reuse. Only the status view reacts to taps, and it passes the
 * record bound to its row to MyExpressActivity.sendDeliveryNotice. The adapter reads the caller's
 * list directly, so its size follows any later changes to that list.
 */
package com.taltato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.MyExpressActivity;
import com.taltato.bean.UserExpress;

import java.util.ArrayList;

public class UserExpressAdapter extends BaseAdapter {

    private MyExpressActivity mContext;
    ArrayList<UserExpress> userExpresssList;
    private LayoutInflater mInflater;

    public UserExpressAdapter(MyExpressActivity mContext, ArrayList<UserExpress> list) {
        this.mContext = mContext;
        userExpresssList = list;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return userExpresssList.size();
    }

    @Override
    public Object getItem(int position) {
        return userExpresssList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so the id of a record changes when earlier records are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserExpress ue = userExpresssList.get(position);//得到数据实体类，来完成填充

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent; the list view attaches the returned row.
            convertView = mInflater.inflate(R.layout.layout_expressget_item, null);//引入布局
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            viewHolder.tv_box = (TextView) convertView.findViewById(R.id.tv_box);
            viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            // getView never sets this view's text, so it keeps whatever the inflated layout gives
            // it and serves only as the tap target.
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.line_view = convertView.findViewById(R.id.line_view);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows whose record is null are returned without any text or listener being set.
        if (ue != null) {//填充数据
            // 每次绑定都更新监听器，避免复用的条目仍指向旧数据
            viewHolder.tv_status.setOnClickListener(new clickListener(mContext, ue));

            viewHolder.tv_date.setText(ue.getTheSendTime());
            viewHolder.tv_addr.setText(ue.getTheAddress());
            viewHolder.tv_id.setText(ue.getPackageCode());
            // String concatenation joins the two values with a dash, so box 3 and drawer 12 give
            // "3-12", and a null value appears as the text null.
            viewHolder.tv_box.setText(ue.getTheBox() + "-" + ue.getTheDrawer());


        }
        return convertView;
    }


    class clickListener implements View.OnClickListener {

        MyExpressActivity mContext;

        UserExpress data;

        public clickListener(MyExpressActivity mContext, UserExpress ue) {
            data = ue;
            this.mContext = mContext;
        }

        @Override
        public void onClick(View v) {
            // Sends the record captured when the row was bound, not one read from the list at tap
            // time.
            mContext.sendDeliveryNotice(data);
        }
    }


    public static class ViewHolder {//内部类来加载控件，负责缓存布局文件
        public TextView tv_date;
        public TextView tv_addr;
        public TextView tv_box;
        public TextView tv_id;
        public TextView tv_status;
        public View line_view;

    }
}
