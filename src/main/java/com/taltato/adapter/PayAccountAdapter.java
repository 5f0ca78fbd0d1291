/*
 * Lists PayAccountBean entries for PayMonthAccount in a ListView, each row showing a user phone
 * and a pay account. Recycled rows reuse their holder from the view tag. A tap on the row
 * container calls the activity's reviseRec with the bean bound at that time.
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
import com.taltato.activity.PayMonthAccount;
import com.taltato.bean.PayAccountBean;

import java.util.ArrayList;

public class PayAccountAdapter extends BaseAdapter{
   private PayMonthAccount mContext;
    private LayoutInflater mInflater;

    ArrayList<PayAccountBean> accountList;

    public PayAccountAdapter(PayMonthAccount mContext,
                             ArrayList<PayAccountBean> accountList) {
        super();
        this.mContext = mContext;
        this.accountList = accountList;
        // The inflater is fetched once here and reused for each newly inflated row.
        mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the item id, so ids change when the list is reordered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayAccountBean ue = accountList.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_payaccount_item, null);
            viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            viewHolder.tv_userPhone = (TextView) convertView.findViewById(R.id.tv_userPhone);
            viewHolder.tv_payAccount = (TextView) convertView.findViewById(R.id.tv_payAccount);
             // The tag carries the holder so that the else branch can recover the lookups for a
             // recycled row.
             convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The listener is replaced only for non-null entries. A null entry on a recycled row keeps
        // the old texts and old listener, so a tap would pass the previously bound account to
        // reviseRec.
        if (ue != null) {
            viewHolder.ll.setOnClickListener(new itemClickListener(mContext,ue));
            viewHolder.tv_userPhone.setText(ue.getUserPhone());
            viewHolder.tv_payAccount.setText(ue.getPayAccount());
        }
        return convertView;
    }

    /**
     * Static, so it holds only the row's views and no reference to the adapter.
     */
    public static class ViewHolder{
        public TextView tv_userPhone;
        public TextView tv_payAccount;
        public LinearLayout ll;
     }
    /**
     * Holds the PayAccountBean captured at bind time.
     */
    class itemClickListener implements View.OnClickListener{
        private PayMonthAccount mContext;
        private PayAccountBean account ;
        /**
         * Stores the activity to call back and the account to pass to it.
         */
        public itemClickListener(PayMonthAccount mContext,PayAccountBean account){
            this.mContext = mContext;
            this.account = account;
        }
        @Override
        public void onClick(View v) {
            mContext.reviseRec(account);

        }
    }

}
