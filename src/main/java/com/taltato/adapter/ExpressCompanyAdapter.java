/*
 * Shows express companies as single-line rows and hands the tapped company back to
 * ExpressCompanyListActivity through its Back method. The adapter keeps the list passed to the
 * constructor as a reference and does not copy it, so changes to that list appear after
 * notifyDataSetChanged.
 */
package com.taltato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltato.activity.ExpressCompanyListActivity;
import com.taltato.bean.ExpressCompany;

import java.util.ArrayList;

/**
 * 快递公司列表：点击选中并返回
 */
public class ExpressCompanyAdapter extends BaseAdapter {
	private ExpressCompanyListActivity mContext;
	private ArrayList<ExpressCompany> list;
	private LayoutInflater mInflater;

	public ExpressCompanyAdapter(ExpressCompanyListActivity mContext, ArrayList<ExpressCompany> list) {
		this.mContext = mContext;
		this.list = list;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the ListView has no recycled view to offer; a recycled
			// row is rebound below.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		final ExpressCompany company = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(company.getCompanyName());
		// The listener is replaced on every bind, so a recycled row reports the company at its new
		// position and not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.Back(company);
			}
		});
		return convertView;
	}
}
