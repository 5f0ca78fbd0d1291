/*
 * Binds a list of UserSendedExpress records to list rows, one row per record. The record's status
 * string picks the row's date label, date value, colour band and which sections show. getView
 * reuses a recycled row through the ViewHolder kept in the row's tag, then fills it. Each row's
 * container and logistics text get a clickListener that calls back into the owning
 * MyExpressActivity, either to look up logistics by the record's logistics id or to open the order
 * detail. getState turns the numeric status of a record's entity into a label for "107" rows.
 */
package com.taltato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.MyExpressActivity;
import com.taltato.bean.UserSendedExpress;

import java.util.ArrayList;

public class UserSendedExpressAdapter extends BaseAdapter {
	/**
	 * Typed as MyExpressActivity rather than Context because the click listeners call its
	 * doSeachlogistics and showOrderDetail methods.
	 */
	private MyExpressActivity mContext;
	private LayoutInflater mInflater;
	/**
	 * Backing list, held by reference; getCount, getItem and getView all index into it, so a
	 * caller that changes the list must notify the adapter before the list view reads it again.
	 */
	ArrayList<UserSendedExpress> userExpresssList;
	public UserSendedExpressAdapter(MyExpressActivity mContext,	ArrayList<UserSendedExpress>  userExpresss) {
		this.mContext = mContext;
		this.userExpresssList = userExpresss;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return userExpresssList.size();
	}

	public Object getItem(int position) {
		return userExpresssList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final UserSendedExpress ue = userExpresssList.get(position);
		ViewHolder holder;	
		// Views are inflated and looked up only when no recycled row is given; the holder stored
		// as the tag lets later binds skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();											
			convertView = mInflater.inflate(R.layout.layout_express_item1, null); 
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);						
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_box = (TextView) convertView.findViewById(R.id.tv_box);  
			holder. tv_drawer = (TextView) convertView.findViewById(R.id.tv_drawer);
			holder. tv1 = (TextView) convertView.findViewById(R.id.tv1);  
			holder. tv0 = (TextView) convertView.findViewById(R.id.tv0);
			holder. tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder. ll_tvframe = (LinearLayout) convertView.findViewById(R.id.ll_tvframe);
			holder.ll_boxnum = (LinearLayout) convertView.findViewById(R.id.ll_boxnum);
			holder.ll_drawer = (LinearLayout) convertView.findViewById(R.id.ll_drawer);
			holder.ll_logisticsnum = (LinearLayout) convertView.findViewById(R.id.ll_logisticsnum);
			holder.tv_wuliunum = (TextView) convertView.findViewById(R.id.tv_wuliunum);
			holder.line_view = convertView.findViewById(R.id.line_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		
		if(ue!=null){
			// A new listener is made on every bind, so a recycled row always acts on the record it
			// now shows, not the one it was first built for.
			holder.ll.setOnClickListener(new clickListener(mContext,ue));
			holder.tv_wuliunum.setOnClickListener(new clickListener(mContext,ue));
			holder.tv_address.setText(ue.getTheRecAddress());
			holder.tv_box.setText(ue.getTheBox());
			holder.tv_drawer.setText(ue.getTheDrawer());
			holder. tv_status.setVisibility(View.VISIBLE);
			holder. tv_status.setText(ue.getStatus());
			// Box and drawer rows are made visible and the logistics row hidden first, because a
			// recycled row may still carry the paid layout, which hides the former and shows the
			// latter.
			holder.ll_boxnum.setVisibility(View.VISIBLE);
			holder.ll_drawer.setVisibility(View.VISIBLE);
			holder.ll_logisticsnum.setVisibility(View.GONE);

			// Status is compared as a string, and each branch picks which timestamp to show and
			// the label before it, e.g. "104" shows the order time, while "105" and "1002" show
			// the courier time.
			if (ue.getStatus().equals("100")) {
				holder.tv0.setText("下单时间:");
				holder.tv_date.setText(ue.getUserTime());
				holder.tv_status.setText("待存件");
				holder.tv_status.setTextColor(Color.WHITE);
				holder.ll_tvframe.setBackgroundColor(0xFF0920FF);

			} else if (ue.getStatus().equals("102")||ue.getStatus().equals("103")) {
				holder.tv_status.setText("待接单");
				holder.tv0.setText("存件时间:");
				holder.tv_date.setText(ue.getSendTime());
				holder.tv_status.setTextColor(Color.WHITE);
				holder.ll_tvframe.setBackgroundColor(0xFF268FED);

			} else if (ue.getStatus().equals("104")) {
				holder.tv_status.setText("待取件");
				holder.tv0.setText("接单时间:");
				holder.tv_date.setText(ue.getOrderTime());
				holder.tv_status.setTextColor(Color.WHITE);
				holder.ll_tvframe.setBackgroundColor(0xFFED7F26);

			} else if (ue.getStatus().equals("105")) {
				holder.tv_status.setText("已取件");
				holder.tv0.setText("取件时间:");
				holder.tv_date.setText(ue.getCourierTime());
				holder.tv_status.setTextColor(Color.WHITE);
				holder.ll_tvframe.setBackgroundColor(0xFF333333);
			} else if (ue.getStatus().equals("1002")) {
				holder.tv_status.setText("自取件");
				holder.tv0.setText("取件时间:");
				holder.tv_date.setText(ue.getCourierTime());
				holder.tv_status.setTextColor(Color.WHITE);
				holder.ll_tvframe.setBackgroundColor(0xFF333333);
			}  else if (ue.getStatus().equals("1004")) {
				holder.tv_status.setText("已取消");
				holder.tv0.setText("下单时间:");
				holder.tv_status.setTextColor(Color.WHITE);
				holder.tv_date.setText(ue.getUserTime());
				holder.ll_tvframe.setBackgroundColor(0xFF333333);
			}else if (ue.getStatus().equals("106")) {
				holder.tv_status.setText("待付款");
				holder.tv0.setText("取件时间:");
				holder.tv_date.setText(ue.getCourierTime());
				holder.tv_status.setTextColor(Color.WHITE);
				holder.ll_tvframe.setBackgroundColor(0xFFFF2A2A);
			}else if ( ue.getStatus().equals("107") && ue.getEntity()!=null) {
				// The label comes from the entity's numeric status through getState, e.g. 6 gives
				// the signed label and an unlisted value such as 2 gives the unknown label.
				holder.tv_status.setText(getState((ue.getEntity().getStatus())));
				holder.tv0.setText("付款时间:");
				holder.tv_status.setTextColor(Color.WHITE);
				holder.ll_tvframe.setBackgroundColor(0xFFA0A0A0);
				holder. tv_date.setText(ue.getPayTime());
				holder.ll_boxnum.setVisibility(View.GONE);
				holder.ll_drawer.setVisibility(View.GONE);
				holder.tv_wuliunum.setVisibility(View.VISIBLE);
				// The first entry's context text is shown only when the data list is non-empty and
				// that text has length; otherwise a placeholder is shown.
				if(ue.getEntity().getData() != null&&!ue.getEntity().getData().isEmpty()&&ue.getEntity().getData().get(0).getContext().length()!=0){
					holder.tv_wuliunum.setText(ue.getEntity().getData().get(0).getContext());
				}else{
					holder.tv_wuliunum.setText("暂无物流信息");
				}
				holder.ll_logisticsnum.setVisibility(View.VISIBLE);
			}else{
				holder.tv_status.setText("已付款");
				holder.tv0.setText("付款时间:");
				holder.tv_status.setTextColor(Color.WHITE);
				holder.ll_tvframe.setBackgroundColor(0xFFA0A0A0);
				holder. tv_date.setText(ue.getPayTime());
				holder.ll_boxnum.setVisibility(View.GONE);
				holder.ll_drawer.setVisibility(View.GONE);
				holder.tv_wuliunum.setVisibility(View.VISIBLE);
				holder.tv_wuliunum.setText(ue.getTheWuLiuId());
				TextPaint paint = holder.tv_wuliunum.getPaint(); 
				// setFlags replaces all paint flags with the underline flag alone, which is why
				// anti-aliasing is switched back on by the next line.
				paint.setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
				paint.setAntiAlias(true);
				holder.ll_logisticsnum.setVisibility(View.VISIBLE);
				
			}
		}
		return convertView;

	}
	public static  class ViewHolder{ 
		public LinearLayout ll ;
		public  TextView tv_date ;
		public  TextView tv_address;
		public  TextView tv_box ;
		public  TextView tv_drawer;
		public  TextView tv1;
		public   TextView tv0;
		public   TextView tv_status;
		public  LinearLayout ll_tvframe;
		public  LinearLayout ll_boxnum;
		public   LinearLayout ll_drawer;
		public LinearLayout ll_logisticsnum;
		public TextView tv_wuliunum;
		public View line_view ;
	}
    /**
     * Holds one record and the activity; since the same listener type is put on both the row
     * container and the logistics text, onClick tells them apart by the clicked view's id.
     */
    class clickListener implements View.OnClickListener{
    	UserSendedExpress data ;
    	MyExpressActivity mContext;
    	public clickListener(MyExpressActivity context,UserSendedExpress userSendedExpress){
    		data = userSendedExpress;
    		mContext = context;
    	}
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.tv_wuliunum){
				mContext.doSeachlogistics(data.getTheWuLiuId());
			}else{
				mContext.showOrderDetail(data);
			}
		}
    	
    }
    /**
     * Maps a logistics status code to a display label; codes 3 and 8 share the same label, and any
     * code not listed, negative ones included, gets the unknown label.
     */
    private String getState(int State) {
		String message = "未知";
		switch (State) {
		case 0:
			message = "未揽件";
			break;
		case 3:
			message = "派件中";
			break;
		case 4:
			message = "已揽件";
			break;
		case 5:
			message = "疑难";
			break;
		case 6:
			message = "已签收";
			break;
		case 7:
			message = "退签";
			break;
		case 8:
			message = "派件中";
			break;
		case 9:
			message = "退回";
			break;
		default:
			message = "未知";
			break;
		}
		return message;
	}

}
