/*
 * Binds a list of arbitrary objects to single-line rows for a dialog list, reusing each row's view
 * holder. Strings are shown as they are, and any other item is shown through a getValue method
 * found by reflection; the row position doubles as the item id.
 */
package com.calribex.bluetoothcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calribex.bluetoothcontrol.R;

import java.util.List;

public class DialogListAdapter extends BaseAdapter {
    private final List<?> items;

    private class ViewHolder {
        TextView title;

        private ViewHolder() {
        }
    }

    public DialogListAdapter(Context ctx, List<?> items) {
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
        // A new row is inflated and its title view cached in the tag; a recycled row reuses that
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dialoglist_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_addialoglist_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object object = this.items.get(position);
        if (object instanceof String) {
            holder.title.setText(object.toString());
        } else {
            // non-string items are shown through their getValue() method
            try {
                // getDeclaredMethod finds only a method declared on the item's own class, not an
                // inherited one; if lookup or the call fails, or the result is null, the error is
                // printed and a recycled row keeps its old text.
                Object value = object.getClass().getDeclaredMethod("getValue").invoke(object);
                holder.title.setText(value.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }
}
