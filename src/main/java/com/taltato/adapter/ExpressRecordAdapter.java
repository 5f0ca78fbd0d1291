/*
 * Shows ExpressRecordBean billing records as rows of item_express_record, each with bill text,
 * amount, date and a payment label. The owner can append records with addList or replace the whole
 * list with notifyData, and both redraw the list. getView recycles rows through the ViewHold kept
 * in each row's tag.
 */
package com.taltato.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.bean.ExpressRecordBean;

import java.util.ArrayList;
import java.util.List;

public class ExpressRecordAdapter extends BaseAdapter {

	Activity mContext;
	ArrayList<ExpressRecordBean> list;
	
	public ExpressRecordAdapter(Activity mContext, ArrayList<ExpressRecordBean> list) {
		this.list = list;
		this.mContext = mContext;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the list held by reference, so the caller's original list grows too, then asks
	 * the view to redraw.
	 */
	public void addList(List<ExpressRecordBean> nlist){
		list.addAll(nlist);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the reference rather than copying it; later addList calls append to this new list.
	 */
	public void notifyData(ArrayList<ExpressRecordBean> nlist){
		this.list = nlist;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		// Child views are inflated and cached only when there is no row to recycle; the inflater
		// is fetched from the activity on each inflation.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHold = new ViewHold();
			convertView = mInflater.inflate(R.layout.item_express_record, null);
			viewHold.tvPayType = (TextView) convertView.findViewById(R.id.tvPayType);
			viewHold.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			viewHold.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHold.tvPayWay = (TextView) convertView.findViewById(R.id.tvPayWay);
			viewHold.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		ExpressRecordBean bean = list.get(position);
		if(bean != null){
			viewHold.tvPayType.setText(bean.getBillStr());
			viewHold.tvMoney.setText(bean.getTvAmount());
			viewHold.tvDate.setText(bean.getDate());
			// Bill type "1" shows the recharge type text. Other types map pay way "1" to "3" to a
			// label, and any other pay way shows no label.
			if(!bean.getBillType().equals("1")){
				
				if (bean.getPayWay().equals("1")) {
					viewHold.tvInfo.setText("余额支付");
				} else if (bean.getPayWay().equals("2")) {
					viewHold.tvInfo.setText("支付宝支付");
				} else if (bean.getPayWay().equals("3")) {
					viewHold.tvInfo.setText("微信支付支付");
				} else {
					viewHold.tvInfo.setText("");
				}
				
				
			}else{
				viewHold.tvInfo.setText(bean.getRechargeTyep());
			}
			
			
		}
		return convertView;
	}

	/**
	 * Child views of one row, kept in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHold {
		public TextView tvPayType;
		public TextView tvMoney;
		public TextView tvDate;
		public TextView tvPayWay;
		public TextView tvInfo;		
	}
}
