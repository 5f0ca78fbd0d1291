/*
 * HttpRequest reads this callback's type argument by reflection to parse the reply payload.
 */
package com.calribex.bluetoothcontrol.network;

import com.calribex.bluetoothcontrol.bean.ComResult;

public abstract class ResponseCallback<T> {
    public abstract void onResult(ComResult result);

    public abstract void onError(String error);
}
