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

/**
 * 待取快递列表：点击状态通知派送
 */
public class UserGetAdapter extends BaseAdapter {

    private MyExpressActivity mContext;
    ArrayList<UserExpress> userExpresssList;
    private LayoutInflater mInflater;

    public UserGetAdapter(MyExpressActivity mContext, ArrayList<UserExpress> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserExpress ue = userExpresssList.get(position);

        UserExpressAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new UserExpressAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_expressget_item, null);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            viewHolder.tv_box = (TextView) convertView.findViewById(R.id.tv_box);
            viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.line_view = convertView.findViewById(R.id.line_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserExpressAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.sendDeliveryNotice(ue);
            }
        });
        viewHolder.tv_date.setText(ue.getTheSendTime());
        viewHolder.tv_addr.setText(ue.getTheAddress());
        viewHolder.tv_id.setText(ue.getPackageCode());
        viewHolder.tv_box.setText(ue.getTheBox() + "-" + ue.getTheDrawer());
        return convertView;
    }
}
