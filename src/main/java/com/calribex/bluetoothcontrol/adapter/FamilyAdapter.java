/*
 * Shows one row per family member holding only the name, recycling rows through a holder stored in
 * the view tag and using the position as the item id.
 */
package com.calribex.bluetoothcontrol.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calribex.bluetoothcontrol.R;
import com.calribex.bluetoothcontrol.bean.Familys;

import java.util.List;

public class FamilyAdapter extends BaseAdapter {
    private final List<Familys> items;

    private class ViewHolder {
        TextView name;

        private ViewHolder() {
        }
    }

    public FamilyAdapter(List<Familys> familyses) {
        this.items = familyses;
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
        // Inflation happens only for a new row; a recycled row takes its holder from the tag,
        // which relies on every row coming from this adapter.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.familyitem, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(this.items.get(position).getName());
        return convertView;
    }
}
