/*
 * Notified by CleanableEditText after every change to its text, clearing included.
 */
package com.calribex.bluetoothcontrol.widge;

public interface OnClearListener {
    public void onChanged();
}
