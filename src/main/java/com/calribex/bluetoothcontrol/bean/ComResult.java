/*
 * Holds one parsed server reply: a status code, a message and a payload already converted to the
 * caller's requested type, with code 0 meaning success.
 */
package com.calribex.bluetoothcontrol.bean;

public class ComResult {
    private int code;
    private String msg;
    /**
     * Its runtime type depends on the request's callback, so callers cast it.
     */
    private Object context;

    public ComResult(int code, String msg, Object context) {
        this.code = code;
        this.msg = msg;
        this.context = context;
    }

    // 0 为成功
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getContext() {
        return context;
    }
}
