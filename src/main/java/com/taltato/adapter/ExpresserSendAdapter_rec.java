/*
 * Lists UserExpress items in a RecyclerView for ExpresserQuerySendActivity, using the same row
 * layout as ExpresserSendExpressAdapter. Each row shows the send time, address, package code and a
 * box-drawer label. Tapping the status text calls the activity's sendDeliveryNotice with the item
 * bound to that row.
 */
package com.taltato.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.ExpresserQuerySendActivity;
import com.taltato.bean.UserExpress;

import java.util.ArrayList;

public class ExpresserSendAdapter_rec extends RecyclerView.Adapter<ExpresserSendAdapter_rec.MyViewHolder>{

    private ExpresserQuerySendActivity mContext;
    private LayoutInflater mInflater;

    ArrayList<UserExpress> userExpresssList;

    public ExpresserSendAdapter_rec(ExpresserQuerySendActivity mContext,
                                    ArrayList<UserExpress> userExpresssList) {
        super();
        this.mContext = mContext;
        this.userExpresssList = userExpresssList;
        // The inflater is taken once from the activity and reused for every new row.
        mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    /**
     * Holds the item captured at bind time. onClick ignores which view was tapped.
     */
    class clickListener implements View.OnClickListener
    {
        UserExpress data;
        ExpresserQuerySendActivity mContext;

        public clickListener(UserExpress ue,ExpresserQuerySendActivity mContext)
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
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The parent is passed with attachToRoot false so the row's layout params resolve against
        // the RecyclerView.
        View view = mInflater.inflate(R.layout.layout_expressget_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        UserExpress ue = userExpresssList.get(position);
        // The listener is set before the null check, so a null entry still gets one and would pass
        // null to sendDeliveryNotice when tapped.
        viewHolder.tv_status.setOnClickListener(new clickListener(ue,mContext));

        if (ue != null) {
            viewHolder.tv_date.setText(ue.getTheSendTime());
            viewHolder.tv_addr.setText(ue.getTheAddress());
            viewHolder.tv_id.setText(ue.getPackageCode());
            // Box and drawer are joined by string concatenation with a hyphen, so box 3 and drawer
            // 12 display as "3-12".
            viewHolder.tv_box.setText(ue.getTheBox()+"-"+ue.getTheDrawer());
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_date;
        public TextView tv_addr;
        public TextView tv_box;
        public TextView tv_id;
        public TextView tv_status;
        public View line_view;
        /**
         * Lookups run once per inflated row. line_view is declared but not assigned here.
         */
        public MyViewHolder(View convertView) {
            super(convertView);
            tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            tv_box = (TextView) convertView.findViewById(R.id.tv_box);
            tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            tv_status = (TextView) convertView.findViewById(R.id.tv_status);
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null because the count is read from it directly.
        return userExpresssList.size();
    }
}
