/*
 * Shows ExpressNet entries for MyExpressActivity in a ListView, one row each with its net code and
 * address. A recycled convertView is reused with its holder read back from the view tag, so the
 * lookups run only for newly inflated rows. Each bind attaches an itemClickListener to the row
 * container, holding the activity and the net bound at that moment.
 */
package com.taltato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.MyExpressActivity;
import com.taltato.bean.ExpressNet;

import java.util.ArrayList;

public class NetQueryAdapter extends BaseAdapter{
    private MyExpressActivity mContext;
    private LayoutInflater mInflater;

    ArrayList<ExpressNet> netList;

    public NetQueryAdapter(MyExpressActivity mContext,
                           ArrayList<ExpressNet> netList) {
        super();
        this.mContext = mContext;
        this.netList = netList;
        mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list is used by reference, so changes need notifyDataSetChanged to appear.
        return netList.size();
    }

    @Override
    public Object getItem(int position) {
        return netList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpressNet net = netList.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A null root skips applying the layout's root params against the list.
            convertView = mInflater.inflate(R.layout.layout_query_netitem, null);
            viewHolder.tv_netCode = (TextView) convertView.findViewById(R.id.tv_netcode);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.ll_net = (LinearLayout) convertView.findViewById(R.id.ll_net);
             convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // For a null entry, a recycled row keeps the texts and listener from whatever net it
        // showed before.
        if (net != null) {
            viewHolder.tv_netCode.setText(net.getNetCode());
            viewHolder.tv_address.setText(net.getAddress());
           // A new listener is made on each bind so that it refers to the net now at this
           // position.
           viewHolder.ll_net.setOnClickListener(new itemClickListener(mContext,net));
        }
        return convertView;
    }

    /**
     * Static, so it keeps no reference to the adapter, only the three row views.
     */
    public static class ViewHolder{
        public TextView tv_netCode;
        public TextView tv_address;
        public LinearLayout ll_net;
     }
    class itemClickListener implements View.OnClickListener{
        private MyExpressActivity mContext;
        private ExpressNet net ;
        public itemClickListener(MyExpressActivity mContext,ExpressNet net){
            this.mContext = mContext;
            this.net = net;
        }
        @Override
        public void onClick(View v) {
         }
    }

}
