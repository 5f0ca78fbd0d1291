/*
 * Shows each door item as one row whose text is its area name directly followed by its door name,
 * with the list position used as the item id. Rows are recycled through a holder kept in the view
 * tag.
 */
package com.calribex.bluetoothcontrol.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calribex.bluetoothcontrol.R;
import com.calribex.bluetoothcontrol.bean.DoorItem;

import java.util.ArrayList;

public class DoorItemAdapter extends BaseAdapter {
    private final ArrayList<DoorItem> items;

    private class ViewHolder {
        TextView address;

        private ViewHolder() {
        }
    }

    public DoorItemAdapter(ArrayList<DoorItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation happens only for a new row; a recycled row takes its holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.roomitem, parent, false);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DoorItem item = this.items.get(position);
        // No separator is added: area A and door 1 show as A1, and a null part appears as the text
        // null.
        holder.address.setText(item.getArea_name() + item.getDoor_name());
        return convertView;
    }
}
