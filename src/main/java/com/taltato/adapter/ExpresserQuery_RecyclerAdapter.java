/*
 * Shows one row per ExpresserQueryExpressBean for an ExpresserIndexActivity, with the terminal
 * address and a status label whose text, text color and frame background depend on the bean's
 * status code. Each bind attaches a new clickListener to both the whole row and the status frame.
 * The listener checks the clicked view's id to decide whether to show the detail, request the task
 * or open a dialog on the activity. The list is kept by reference, not copied, so the activity
 * must call the adapter's notify methods after it changes the list.
 */
package com.taltato.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.ExpresserIndexActivity;
import com.taltato.bean.ExpresserQueryExpressBean;

import java.util.ArrayList;

public class ExpresserQuery_RecyclerAdapter extends RecyclerView.Adapter<ExpresserQuery_RecyclerAdapter.MyViewHolder> {

    private ExpresserIndexActivity mContext;
    private LayoutInflater mInflater;

    ArrayList<ExpresserQueryExpressBean> userExpresssList;

    public ExpresserQuery_RecyclerAdapter(ExpresserIndexActivity mContext,
                                          ArrayList<ExpresserQueryExpressBean> userExpresssList) {
        super();
        this.mContext = mContext;
        this.userExpresssList = userExpresssList;
        // The inflater comes from the activity's system service and is reused by every
        // onCreateViewHolder call.
        mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the RecyclerView, while leaving the attach step to the RecyclerView itself.
        View view = mInflater.inflate(R.layout.layout_expresserquery_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        ExpresserQueryExpressBean ue = userExpresssList.get(position);
        if (ue != null) {

            // Listeners are replaced on every bind, so a recycled holder acts on the bean now at
            // this position and not on one bound earlier. One listener class serves both views,
            // and onClick tells them apart by view id.
            viewHolder.ll_item.setOnClickListener(new clickListener(ue,mContext));
            viewHolder.ll_tvframe.setOnClickListener(new clickListener(ue,mContext));

            viewHolder.tv_address.setText(ue.getTerminalAddr());

            // Each status check is a separate if on the code string. A code matching none of them
            // leaves the label, color and frame as the holder's previous bind set them. For
            // example, a recycled row last bound to "102" that is rebound to "108" keeps the red
            // styling.
            if(ue.getStatus().equals("102")){
                viewHolder.tv_statue.setText("待接单");
                // The color ints are ARGB with alpha ff, so the text is fully opaque.
                viewHolder.tv_statue.setTextColor(0xffff2a2a);
                viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tvframe_red);
            }if(ue.getStatus().equals("103")){
                viewHolder.tv_statue.setText("待确认");
                viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tvframe_red);
                viewHolder.tv_statue.setTextColor(0xffff2a2a);
            }
            if(ue.getStatus().equals("104")){
                viewHolder.tv_statue.setText("待取件");
                viewHolder.tv_statue.setTextColor(0xffed7f26);
                viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tvframe_origen);
            }
            if(ue.getStatus().equals("105")){
                viewHolder.tv_statue.setText("已取件");
                viewHolder.tv_statue.setTextColor(0xffed7f26);
                viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tvframe_origen);

            }
            // Code 106 uses gray text with the gray frame, and 107 uses blue text with the blue
            // frame.
            if(ue.getStatus().equals("106")){
                viewHolder.tv_statue.setText("待付款");
                viewHolder.tv_statue.setTextColor(0xffa0a0a0);
                viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tvframe_hui);
            }if(ue.getStatus().equals("107")){
                viewHolder.tv_statue.setText("已付款");
                viewHolder.tv_statue.setTextColor(0xff268fed);
                viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tvframe_bule2);
            }

        }
    }

    /**
     * Holds the row's view lookups, which run once per inflated row instead of on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_address;
        public TextView tv_senderphone;
        public TextView tv_statue;
        public TextView tv_code;
        public LinearLayout ll_tvframe;
        public LinearLayout ll_item;
        public MyViewHolder(View view) {
            super(view);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
            tv_senderphone = (TextView) view.findViewById(R.id.tv_sendphone);
            tv_statue = (TextView) view.findViewById(R.id.tv_status);
            ll_tvframe = (LinearLayout)view.findViewById(R.id.ll_tvframe);
        }
    }

    /**
     * Keeps the bean and the activity captured at bind time, so a click acts on that bean even if
     * the list changes later.
     */
    class clickListener implements View.OnClickListener
    {
        ExpresserQueryExpressBean data ;
        ExpresserIndexActivity mContext;
        public clickListener(ExpresserQueryExpressBean data,ExpresserIndexActivity mContext)
        {
            this.data= data;
            this.mContext = mContext;
        }

        @Override
        public void onClick(View v) {
            // A view has one id, so at most one of the two branches runs for a click.
            if (v.getId() == R.id.ll_item)
            {
                mContext.doShowExpressDetail(data);
            }

            if (v.getId() == R.id.ll_tvframe)
            {
                // A frame click on status 102 requests the task, and on 103 it opens the
                // activity's dialog. Any other status opens the detail, just as a row click does.
                if(data.getStatus().equals("102")){
                    mContext.doGetTaskRequest(data);
                }else if(data.getStatus().equals("103")){
                    mContext.dialog(data);
                }else{
                    mContext.doShowExpressDetail(data);
                }
            }
         }
    }


    @Override
    public int getItemCount() {
        // The count comes straight from the list, so the list passed in must not be null.
        return userExpresssList.size();
    }
}
