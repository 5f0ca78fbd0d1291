/*
 * Lists fee tasks for CommunityPayTaskFeeActivity in a ListView. A status flag fixed at
 * construction puts every row in one of two modes. With status 0, a row shows the amount due, a
 * deadline label and expiry time, and a pay button that sends the task to the activity's
 * getTaskId. With any other value, a row shows the paid amount and pay time, and the button is
 * hidden. Rows are recycled through a holder stored in the view tag.
 */
package com.taltato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.CommunityPayTaskFeeActivity;
import com.taltato.bean.payTaskFeeBean;

import java.util.ArrayList;

public class PayTaskFeeAdapter extends BaseAdapter{

    ArrayList<payTaskFeeBean> taskList ;
    CommunityPayTaskFeeActivity mContext;
    LayoutInflater mInflater;
    /**
     * Any value other than 0 takes the paid branch in getView, not just 1.
     */
    int status ;//0 为待缴， 1为已缴。
    public PayTaskFeeAdapter(ArrayList<payTaskFeeBean> taskList, CommunityPayTaskFeeActivity mContext,int status){
        this.taskList = taskList;
        this.mContext = mContext;
        this.status = status;
        // The inflater comes from the activity and is reused for every new row.
        mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Object getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        payTaskFeeBean task = taskList.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A null root means the layout's root-level params are not applied against the list.
            convertView = mInflater.inflate(R.layout.paytaskfee_item, null);
            viewHolder.tv_paytaskDesc = (TextView) convertView.findViewById(R.id.tv_paytaskDesc);
            viewHolder.btn_paytask = (TextView) convertView.findViewById(R.id.btn_paytask);
            viewHolder.tv_paytaskShow = (TextView) convertView.findViewById(R.id.tv_paytaskShow);
            viewHolder.tv_paytask = (TextView) convertView.findViewById(R.id.tv_paytask);
            viewHolder.tv_timeShow = (TextView) convertView.findViewById(R.id.tv_timeShow);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if (task != null) {
            viewHolder.tv_paytaskDesc.setText(task.getTaskName());
            // The stored money is divided by 100 and shown with two decimals. For example, 12345
            // becomes 123.45 and displays as "123.45 元".
            float money = task.getMoney()*1.0f/100;
            viewHolder.tv_paytask.setText(String.format("%.2f", money)+ " 元");
            // The mode depends only on the adapter-wide status, not on any field of the task.
            if(status == 0){
                viewHolder.tv_paytaskShow.setText("缴费金额：");
                viewHolder.tv_timeShow.setText("截至日期：");
                viewHolder.btn_paytask.setVisibility(View.VISIBLE);
                // The click listener is attached only in pending mode, and it is rebuilt on each
                // bind so a recycled button acts on its current task.
                viewHolder.btn_paytask.setOnClickListener(new itemClickListener(mContext,task));
                viewHolder.tv_time.setText(task.getExpirtTime());
            }else{
                viewHolder.tv_paytaskShow.setText("已缴金额：");
                viewHolder.tv_timeShow.setText("支付日期：");
                viewHolder.btn_paytask.setVisibility(View.VISIBLE);
                viewHolder.tv_time.setText(task.getPayTime());
                // The last visibility call wins, so in paid mode the button is GONE and takes no
                // space.
                viewHolder.btn_paytask.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
     /**
      * Carries the task captured at bind time and hands it to getTaskId on click.
      */
     class itemClickListener implements View.OnClickListener{
        private CommunityPayTaskFeeActivity mContext;
        private payTaskFeeBean task ;
        public itemClickListener(CommunityPayTaskFeeActivity mContext,payTaskFeeBean task){
            this.mContext = mContext;
            this.task = task;
        }
        @Override
        public void onClick(View v) {
              mContext.getTaskId(task);
        }
    }

     /**
      * Static holder for the six row views. The paytask texts hold the amount label and value, and
      * the time texts hold the date label and value.
      */
     public static class ViewHolder{
        public TextView tv_paytaskDesc;//缴费信息
         public TextView btn_paytask;//缴费
          public TextView tv_paytaskShow;//缴费金额
          public TextView tv_paytask;//缴金额
          public TextView tv_timeShow;
          public TextView tv_time;
    }
}
