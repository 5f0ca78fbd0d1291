/*
 * Lists ExpresserQueryExpressBean orders for ExpresserIndexActivity and tracks each order's code
 * in per-status maps that decide what tapping its status badge does. getView binds each row,
 * records the row view under the order's code in viewHolderMap, and passes the order's status to
 * saveDifferentStateData. That call adds the code to one map and drops it from the maps for
 * earlier statuses. updateStateOfExpress later finds the on-screen row by code and restyles its
 * badge without a full rebind. On a badge tap, the click listener reads the maps: a code in the
 * 102 map triggers a take-order request, one in the 103 map a dialog, and anything else the detail
 * screen.
 */
package com.taltato.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.ExpresserIndexActivity;
import com.taltato.application.TaltatoApp;
import com.taltato.bean.ExpresserQueryExpressBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExpresserQueryExpressAdapter extends BaseAdapter {
	/**
	 * Maps an order code to the last row view bound to it. Because rows are recycled, an entry can
	 * point at a view now showing another order, which findHolder checks for.
	 */
	public HashMap<String, View> viewHolderMap = new HashMap<String, View>();

	/************ 待接单 ****************/
	public HashMap<String, ExpresserQueryExpressBean> WAITE_GET_TASK_viewHolderMap = new HashMap<String, ExpresserQueryExpressBean>();// 待接单
	/***********待确认***************/
	public HashMap<String, ExpresserQueryExpressBean> WAITE_GET_TASKSURE_viewHolderMap = new HashMap<String, ExpresserQueryExpressBean>();// 待确认
	/***********待取件***************/
	public HashMap<String, ExpresserQueryExpressBean> WAITE_GET_viewHolderMap = new HashMap<String, ExpresserQueryExpressBean>();// 待取件	
	/***********已取件，但未改价***************/
	public HashMap<String, ExpresserQueryExpressBean> GET_BUT_NOT_GIVE_PRICE_viewHolderMap = new HashMap<String, ExpresserQueryExpressBean>();// 已取件，但未改价	
	/***********待支付快递费***************/
	public HashMap<String, ExpresserQueryExpressBean> WAITE_USER_PAY_viewHolderMap = new HashMap<String, ExpresserQueryExpressBean>();// 待支付快递费	
	/***********已付款***************/
	public HashMap<String, ExpresserQueryExpressBean> WAITE_EXPRESS_viewHolderMap = new HashMap<String, ExpresserQueryExpressBean>();// 已付款	

	private ExpresserIndexActivity mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference; changeDate swaps it.
	 */
	ArrayList<ExpresserQueryExpressBean> userExpresssList;

	public ExpresserQueryExpressAdapter(ExpresserIndexActivity context,
			ArrayList<ExpresserQueryExpressBean> userExpresssList) {
		mContext = context;
		this.userExpresssList = userExpresssList;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Moves an order's code into the map for its status and out of the maps it can come from. For
	 * example, "104" adds it to WAITE_GET and removes it from the 102, 103 and 105 maps, while
	 * "106" removes it only from the 105 map. Statuses outside 102 to 107 change nothing. Because
	 * saveDataToMap never replaces, the first bean stored for a code stays until it is removed.
	 */
	public void saveDifferentStateData(ExpresserQueryExpressBean data,String ExpressStatue) {
		if(ExpressStatue.equals("102")){
			saveDataToMap(WAITE_GET_TASK_viewHolderMap,data);
		}
		if(ExpressStatue.equals("103")){
			saveDataToMap(WAITE_GET_TASKSURE_viewHolderMap,data);
			removeDataFromMap(WAITE_GET_TASK_viewHolderMap,data);
		}
		if(ExpressStatue.equals("104")){
			saveDataToMap(WAITE_GET_viewHolderMap,data);
			removeDataFromMap(WAITE_GET_TASKSURE_viewHolderMap,data);
			removeDataFromMap(WAITE_GET_TASK_viewHolderMap,data);
			removeDataFromMap(GET_BUT_NOT_GIVE_PRICE_viewHolderMap,data);
		}
		if(ExpressStatue.equals("105")){
			saveDataToMap(GET_BUT_NOT_GIVE_PRICE_viewHolderMap,data);
			removeDataFromMap(WAITE_GET_viewHolderMap,data);
			removeDataFromMap(WAITE_GET_TASK_viewHolderMap,data);
		}
		if(ExpressStatue.equals("106")){
			saveDataToMap(WAITE_USER_PAY_viewHolderMap,data);
			removeDataFromMap(GET_BUT_NOT_GIVE_PRICE_viewHolderMap,data);
		}
		if(ExpressStatue.equals("107")){
			saveDataToMap(WAITE_EXPRESS_viewHolderMap,data);
			removeDataFromMap(WAITE_USER_PAY_viewHolderMap,data);
		}
	}
	/**
	 * Keeps an existing entry: a second bean with the same code is ignored.
	 */
	private void saveDataToMap(HashMap<String, ExpresserQueryExpressBean> map,ExpresserQueryExpressBean data){
		if(!map.containsKey(data.getCode())){
			map.put(data.getCode(), data);
		}
	}
	
	private void removeDataFromMap(HashMap<String, ExpresserQueryExpressBean> map,ExpresserQueryExpressBean data){
		if(map.containsKey(data.getCode())){
			map.remove(data.getCode());
		}
	}	
	/**
	 * Returns the holder only if the stored row still shows the order with this code. A view
	 * recycled for another order gives null, so no unrelated row gets restyled.
	 */
	private ViewHolder findHolder(String ID) {
		View v = viewHolderMap.get(ID);
		if (v != null) {
			ViewHolder tag = (ViewHolder) v.getTag();
			if (tag != null && tag.item != null && tag.item.getCode()!=null
					&& tag.item.getCode().equals(ID)) {
				return tag;
			}
		}
		return null;
	}

	/**
	 * Restyles the visible row when the order's status becomes 103, 104, 105 or 106. Any other
	 * status, or an order with no matching bound row, leaves the screen as it is. It does not
	 * update the status maps or the bean.
	 */
	public void updateStateOfExpress(ExpresserQueryExpressBean item, final String curStatue) {
		ViewHolder viewHolder =findHolder(item.getCode()+"");
		if (viewHolder != null) {
			// Posted through TaltatoApp.handler, so the text and colour changes apply after this
			// method returns.
			TaltatoApp.handler.post(new Runnable() {
				@Override
				public void run() {
					if (curStatue.equals("104")) {
						viewHolder.tv_statue.setText("待取件");
						viewHolder.tv_statue.setTextColor(-1212634);
						viewHolder.ll_tvframe
								.setBackgroundResource(R.drawable.tvframe_origen);
					}
					if (curStatue.equals("103")) {					
						viewHolder.tv_statue.setText("待确认");
						viewHolder.ll_tvframe
								.setBackgroundResource(R.drawable.tvframe_red);
						viewHolder.tv_statue.setTextColor(-54742);
					}
					if (curStatue.equals("105")) {
						viewHolder.tv_statue.setText("已取件");
						viewHolder.tv_statue.setTextColor(-1212634);
						viewHolder.ll_tvframe
								.setBackgroundResource(R.drawable.tvframe_origen);
					}
					if (curStatue.equals("106")) {
						viewHolder.tv_statue.setText("待付款");
						viewHolder.tv_statue.setTextColor(-6250336);
						viewHolder.ll_tvframe
						.setBackgroundResource(R.drawable.tvframe_hui);
					}	
				}
			});

		}
	}
	/**
	 * Swaps the list reference only. There is no notifyDataSetChanged call here, so rows change
	 * when the owner notifies.
	 */
	public void changeDate(ArrayList<ExpresserQueryExpressBean> userExpresssList) {
		this.userExpresssList = userExpresssList;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpresserQueryExpressBean ue = userExpresssList
				.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_expresserquery_item,
					null);
			viewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.tv_senderphone = (TextView) convertView.findViewById(R.id.tv_sendphone);
			viewHolder.tv_statue= (TextView) convertView.findViewById(R.id.tv_status);
			viewHolder.ll_tvframe = (LinearLayout) convertView.findViewById(R.id.ll_tvframe);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Storing the bean in the holder and the row under its code is what findHolder and
		// updateStateOfExpress rely on later.
		if (ue != null) {
			viewHolder.item = ue;
			viewHolderMap.put(ue.getCode() + "", convertView);
			// The whole row and the status badge each get a listener bound to this order; onClick
			// tells them apart by view id.
			viewHolder.ll_item.setOnClickListener(new clickListener(ue,mContext));
			viewHolder.ll_tvframe.setOnClickListener(new clickListener(ue,mContext));
			viewHolder.tv_address.setText(ue.getTerminalAddr());
			// Each status sets the label, text colour and badge background, and records the code
			// in the status maps. The maps therefore only learn about orders whose rows have been
			// bound. The checks are separate ifs, but only one can match a given status string.
			if (ue.getStatus().equals("102")) {
				viewHolder.tv_statue.setText("待接单");
				viewHolder.tv_statue.setTextColor(-54742);
				viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tvframe_red);
				saveDifferentStateData(ue,"102");
			}
			
			if (ue.getStatus().equals("103")) {
				viewHolder.tv_statue.setText("待确认");
				viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tvframe_red);
				viewHolder.tv_statue.setTextColor(-54742);
				saveDifferentStateData(ue,"103");
			}
			
			if (ue.getStatus().equals("104")) {
				viewHolder.tv_statue.setText("待取件");
				viewHolder.tv_statue.setTextColor(-1212634);
				viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tvframe_origen);
				saveDifferentStateData(ue,"104");
			}
			
			if (ue.getStatus().equals("105")) {
				viewHolder.tv_statue.setText("已取件");
				viewHolder.tv_statue.setTextColor(-1212634);
				viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tvframe_origen);
				saveDifferentStateData(ue,"105");
			}
			
			if (ue.getStatus().equals("106")) {
				viewHolder.tv_statue.setText("待付款");
				viewHolder.tv_statue.setTextColor(-6250336);
				viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tvframe_hui);
				saveDifferentStateData(ue,"106");
			}
			
			if (ue.getStatus().equals("107")) {
				viewHolder.tv_statue.setText("已付款");
				viewHolder.tv_statue.setTextColor(-14250003);
				viewHolder.ll_tvframe.setBackgroundResource(R.drawable.tvframe_bule2);
				saveDifferentStateData(ue,"107");
			}
			
		}
		return convertView;
	}

	/**
	 * Bound to one order at bind time, but it reads the adapter's maps at click time, so it sees
	 * status moves made after it was created.
	 */
	class clickListener implements View.OnClickListener {
		ExpresserQueryExpressBean data;
		ExpresserIndexActivity mContext;

		public clickListener(ExpresserQueryExpressBean data,ExpresserIndexActivity context) {
			this.data = data;
			this.mContext=context;
		}

		@Override
		public void onClick(View v) {
			// A row tap logs the current contents of three status maps and opens the detail view.
			if(v.getId()==R.id.ll_item){
				Log.v("map1", "cur-->"+data.getCode());
				logMap(WAITE_GET_TASK_viewHolderMap,"wait_get_task");
				logMap(WAITE_GET_viewHolderMap,"wait_get");
				logMap(GET_BUT_NOT_GIVE_PRICE_viewHolderMap,"wait_giveprice");
				mContext.doShowExpressDetail(data);
			}else if(v.getId()==R.id.ll_tvframe){
				// For example, a code that has only been bound with status "104" is in neither of
				// these maps, so its badge tap opens the detail view.
				if (WAITE_GET_TASK_viewHolderMap.containsKey(data.getCode())) {
					mContext.doGetTaskRequest(data);
				}else if(WAITE_GET_TASKSURE_viewHolderMap.containsKey(data.getCode())) {
					mContext.dialog(data);
				}else {
					mContext.doShowExpressDetail(data);
				}	
			}
		}
	}

	/**
	 * Cached row views plus the bean last bound to the row, which findHolder compares against the
	 * code.
	 */
	public static class ViewHolder {
		public ExpresserQueryExpressBean item;
		public LinearLayout ll_item;
		public TextView tv_code;
		public TextView tv_address;
		public TextView tv_senderphone;
		public TextView tv_statue;
		public LinearLayout ll_tvframe;
	}
	/**
	 * Logs each code in the map under the tag "map1"; an empty map logs nothing.
	 */
	void logMap(HashMap<String, ExpresserQueryExpressBean> map,String tag){
		if(map.size()>0){
			Iterator<Map.Entry<String, ExpresserQueryExpressBean>> iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, ExpresserQueryExpressBean> entry = iterator.next();
				ExpresserQueryExpressBean temp = entry.getValue();
				Log.v("map1", tag+"-->"+temp.getCode());
				
			}
		}
	} 
}
