/*
 * ListView counterpart of ExpresserSendAdapter_rec for ExpresserQuerySendActivity, showing
 * UserExpress rows with send time, address, package code and a box-drawer label. getView reuses a
 * recycled convertView and keeps its view references in a holder stored as the view's tag. Each
 * call binds a fresh listener that sends the row's item to sendDeliveryNotice when the status text
 * is tapped.
 */
package com.taltato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.ExpresserQuerySendActivity;
import com.taltato.bean.UserExpress;

import java.util.ArrayList;

public class ExpresserSendExpressAdapter extends BaseAdapter {

    private ExpresserQuerySendActivity mContext;
    private LayoutInflater mInflater;

    ArrayList<UserExpress> userExpresssList;

    public ExpresserSendExpressAdapter(ExpresserQuerySendActivity mContext,
                                       ArrayList<UserExpress> userExpresssList) {
        super();
        this.mContext = mContext;
        this.userExpresssList = userExpresssList;
        mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The row position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }


    class clickListener implements View.OnClickListener
    {
        UserExpress data;
        ExpresserQuerySendActivity mContext;

        /**
         * The constructor takes the activity first, the reverse of the RecyclerView variant's
         * listener.
         */
        public clickListener(ExpresserQuerySendActivity mContext,UserExpress ue)
        {
            this.data = ue ;
            this.mContext = mContext;
        }

        @Override
        public void onClick(View v) {
           mContext.sendDeliveryNotice(data);
         }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserExpress ue = userExpresssList.get(position);
        // The holder type is UserExpressAdapter.ViewHolder, and the tag cast in the else branch
        // must use that same type.
        UserExpressAdapter.ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new UserExpressAdapter.ViewHolder();
            // Inflating with a null root means the layout's root-level layout params are not
            // applied against the list.
            convertView = mInflater.inflate(R.layout.layout_expressget_item, null);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            viewHolder.tv_box = (TextView) convertView.findViewById(R.id.tv_box);
            viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);

            viewHolder.line_view = convertView.findViewById(R.id.line_view);
            // Storing the holder in the tag lets later calls on a recycled convertView skip the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (UserExpressAdapter.ViewHolder)convertView.getTag();
        }
        // Rebind on every call so a recycled row notifies for its current item
        viewHolder.tv_status.setOnClickListener(new clickListener(mContext,ue));

        // A null entry leaves a recycled row's texts from its previous item, although the listener
        // above was already rebound.
        if (ue != null) {
            viewHolder.tv_date.setText(ue.getTheSendTime());
            viewHolder.tv_addr.setText(ue.getTheAddress());
            viewHolder.tv_id.setText(ue.getPackageCode());
            // Produces the same "box-drawer" label as the RecyclerView variant, for example
            // "3-12".
            viewHolder.tv_box.setText(ue.getTheBox()+"-"+ue.getTheDrawer());
        }
        return convertView;
    }

    public static class ViewHolder{
        public TextView tv_date;
        public TextView tv_addr;
        public TextView tv_box;
        public TextView tv_id;
        public TextView tv_status;
        public View line_view;
    }
}
