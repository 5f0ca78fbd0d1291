/*
 * Shows a modal list picker. showList inflates a list layout into a themed Dialog, fills it
 * through DialogListAdapter, and passes the tapped item to an ItemCallback before dismissing. The
 * single shared instance from getInstance holds no state, so each showList call builds a fresh
 * dialog.
 */
package com.calribex.bluetoothcontrol.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calribex.bluetoothcontrol.R;
import com.calribex.bluetoothcontrol.adapter.DialogListAdapter;

import java.util.List;

public class ListDialogUtil {
    /**
     * Volatile, so a thread that sees a non-null reference also sees a fully built object under
     * the double-checked lock in getInstance.
     */
    private static volatile ListDialogUtil instance = null;

    public static ListDialogUtil getInstance() {

        if (instance == null) {
            synchronized (ListDialogUtil.class) {
                // The second null test inside the lock stops two threads that both passed the
                // first test from each creating an instance.
                if (instance == null) {
                    instance = new ListDialogUtil();
                }
            }
        }
        return instance;
    }

    public Dialog createDialog(Context context, View layout) {
        Dialog dialog = new Dialog(context, R.style.MyLoadDialog);
        dialog.setContentView(layout);
        return dialog;
    }


    public void showList(Context context, final List<?> items, final ItemCallback callback) {
        // A null context returns without showing anything, and the callback is never called.
        if (context == null) return;
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_list, null);
        final Dialog dialog = createDialog(context, layout);
        // The back key and outside taps cannot close it, so an item tap or the cancel icon are the
        // only ways out.
        dialog.setCancelable(false);

        dialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = 800;
        params.height = 600;
        ListView lv_dialoglist_content = (ListView) layout.findViewById(R.id.lv_dialoglist_content);
        ImageView iv_dialoglist_cancel = (ImageView) layout.findViewById(R.id.iv_dialoglist_cancel);
        lv_dialoglist_content.setAdapter(new DialogListAdapter(context, items));
        lv_dialoglist_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    // The position indexes the caller's list directly, so this relies on the
                    // adapter showing items in that list's order. The dialog is dismissed whether
                    // or not a callback was given.
                    callback.onItemSelected(items.get(position));
                }
                dialog.dismiss();
            }
        });
        iv_dialoglist_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels without reporting any item, so the callback is not invoked on this path.
                dialog.cancel();
            }
        });

        dialog.show();


    }

    /**
     * Receives the chosen element as a plain Object, so callers cast it back to their list's
     * element type.
     */
    public interface ItemCallback {
        public void onItemSelected(Object object);
    }

}
