/*
 * Sends one form-encoded POST to the door server on a new thread and hands the parsed reply back
 * on the main thread. Callers chain setUrl and setParams, then call execute with an anonymous
 * ResponseCallback subclass. That subclass's type argument decides how the reply's context field
 * is parsed. Unless the params hold NEEDTOKEN "false", the token saved in PrefsUtils is added to
 * the form. Each execute ends in exactly one call to onResult or onError.
 */
package com.calribex.bluetoothcontrol.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calribex.bluetoothcontrol.bean.ComResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 门禁服务器请求：参数以表单 POST，回复 {code, msg, context}，context 按回调的泛型类型解析，回调在主线程
 */
public class HttpRequest {
    private Context context;
    private String url;
    /**
     * Defaults to an empty map, so execute without setParams sends only the token.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    public HttpRequest(Context context) {
        this.context = context;
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest setParams(HashMap<String, String> params) {
        // The map is kept by reference, but execute copies it before adding the token, so the
        // caller's map is left as it was.
        this.params = params;
        return this;
    }

    public <T> void execute(final ResponseCallback<T> callback) {
        // T is read from the callback's generic superclass. For example, new
        // ResponseCallback<List<DoorItem>>() {...} yields List<DoorItem>. A callback that does not
        // fix T in its superclass fails this cast on the calling thread.
        final Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        final HashMap<String, String> form = new HashMap<String, String>(params);
        // The token is read when execute is called, not when the thread runs.
        if (!"false".equals(form.get("NEEDTOKEN"))) {
            form.put("token", PrefsUtils.getValue(context, "token", ""));
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ComResult result = null;
                String error = null;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> e : form.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        // Null values are sent as empty strings. Keys and values are URL-encoded
                        // as UTF-8, so "138 0" is sent as 138+0.
                        body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(body.toString().getBytes("UTF-8"));
                    os.close();
                    // Any status other than 200 becomes an error string such as "HTTP 500" for
                    // onError.
                    if (conn.getResponseCode() != 200) {
                        throw new Exception("HTTP " + conn.getResponseCode());
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    Gson gson = new Gson();
                    // The body must be a JSON object with a numeric code. A missing code or
                    // unparsable text throws here and is reported through onError.
                    JsonObject json = JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
                    result = new ComResult(json.get("code").getAsInt(), gson.fromJson(json.get("msg"), String.class),
                            gson.fromJson(json.get("context"), type));
                } catch (Exception e) {
                    error = e.toString();
                }
                // These final copies let the main-thread runnable read the outcome; r is non-null
                // only when parsing fully succeeded.
                final ComResult r = result;
                final String err = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (r != null) {
                            callback.onResult(r);
                        } else {
                            callback.onError(err);
                        }
                    }
                });
            }
        }).start();
    }
}
