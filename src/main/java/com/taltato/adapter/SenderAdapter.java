/*
 * Fills rows for jiJianActivity from a list of ReceiverBean entries and passes a tapped entry to
 * its showSend method. Rows use layout_receiver_item. Each new row stores its looked-up views in a
 * ViewHolder tag, so recycled rows only need new text and a new listener. getCount and getItem
 * read the caller's list directly, so changes the caller makes to it are reflected here.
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
import com.taltato.activity.jiJianActivity;
import com.taltato.bean.ReceiverBean;

import java.util.ArrayList;

public class SenderAdapter extends BaseAdapter {

    private jiJianActivity mContext;
    ArrayList<ReceiverBean> recList;
    private LayoutInflater mInflater;

    /**
     * Keeps the given list by reference and takes the inflater from the activity.
     */
    public SenderAdapter(jiJianActivity mContext,ArrayList<ReceiverBean> list){
        this.mContext=mContext;
        recList=list;
        this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return recList.size();
    }

    @Override
    public Object getItem(int position) {
        return recList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, so the id of an entry shifts whenever entries before it
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReceiverBean contact = recList.get(position);//得到数据实体类，来完成填充

        ViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new ViewHolder();
            // Inflates with no parent, leaving attachment to the list view.
            convertView=mInflater.inflate(R.layout.layout_receiver_item, null);//引入布局
            viewHolder.ll=(LinearLayout) convertView.findViewById(R.id.ll);
            viewHolder.tv_recname=(TextView) convertView.findViewById(R.id.tv_recname);
            viewHolder.tv_recaddr=(TextView) convertView.findViewById(R.id.tv_recaddr);
            viewHolder.tv_recphone=(TextView) convertView.findViewById(R.id.tv_recphone);

            convertView.setTag(viewHolder);
        }else{
            // On reuse the holder saved by setTag on creation is read back instead of searching
            // the view tree again.
            viewHolder=(ViewHolder)convertView.getTag();
        }

        if(contact!=null){//填充数据
            // Each bind installs a listener for the current entry, replacing the one left from the
            // row's previous use.
            viewHolder.ll.setOnClickListener(new itemClickListener(mContext, contact));


            viewHolder.tv_recname.setText(contact.getRecName());
            viewHolder.tv_recaddr.setText(contact.getRecAddr());
            viewHolder.tv_recphone.setText(contact.getRecPhone());
        }
        return convertView;
    }

    class itemClickListener implements View.OnClickListener {
        private jiJianActivity mContext;
        private ReceiverBean contact;
        public itemClickListener(jiJianActivity mContext,ReceiverBean contact){
            this.mContext=mContext;
            this.contact=contact;
        }

        @Override
        public void onClick(View v) {
            // Sends the entry bound to this row, captured in the constructor.
            mContext.showSend(contact);
        }
    }


    public  static class ViewHolder{//内部类来加载控件，负责缓存布局文件

        public LinearLayout ll;

        public TextView tv_recname;
        public TextView tv_recaddr;
        public TextView tv_recphone;

    }
}
