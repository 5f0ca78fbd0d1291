/*
 * Fetches a parcel's tracking record over HTTP on a new background thread and passes the raw
 * response text to an Android Handler. Both methods build the same POST URL from the tracking
 * number. On status 200 they read the whole body as UTF-8 and post it as msg.obj. They differ only
 * in the what code, 0 for Serach and 1 for Serach_info, so one Handler can tell the replies apart.
 * Failure arrives as an empty message with what=-1.
 */
package com.taltato.utils.logistics;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConnHelper {

	/**
	 * Format template: the first %s takes the tracking number and the second the company code;
	 * both methods fill the second with an empty string.
	 */
	static String EXPRESS_API_HOST = "http://www.kuaidi.com/index-ajaxselectcourierinfo-%s-%s.html";

	// kuaidi.com/index-ajaxselectcourierinfo-(订单号)-(公司号).html

	/**
	 * 快递查询
	 */
	public static void Serach(final String comId, final String expressNo,
			final Handler hd) {
		final String url = String.format(EXPRESS_API_HOST, expressNo, "");
		// The request runs off the calling thread, so the method returns at once and the result
		// arrives later on the thread of the Handler's Looper.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(url);
					HttpResponse responce = client.execute(post);
					// Only status 200 reads a body. Any other status, or an exception, sends what=-1
					// with no obj.
					if (responce.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = responce.getEntity();
						InputStream is = entity.getContent();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int length = 0;
						// read returns -1 at end of stream; only the first length bytes of each
						// chunk are copied, because a read may fill the buffer only partly.
						while ((length = is.read(buffer)) != -1) {
							baos.write(buffer, 0, length);
						}
						is.close();
						Log.e("output",
								new String(baos.toByteArray(), "utf-8"));

						Message msg = new Message();
						msg.what = 0;
						msg.obj = new String(baos.toByteArray(), "utf-8");
						Log.e("output",
								"msg"
										+ new String(baos.toByteArray(),
												"utf-8"));
						// Queues msg for the Handler from this worker thread; the receiver has to
						// cast obj to String to get the body text.
						hd.sendMessage(msg);
					} else {
						hd.sendEmptyMessage(-1);
					}
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					Log.e("test", "error->" + e.getMessage());
					hd.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * Same request and reply handling as Serach, but a successful reply is tagged what=1 so
	 * callers can route it separately.
	 */
	public static void Serach_info(final String comId, final String expressNo,
			final Handler hd) {
		final String url = String.format(EXPRESS_API_HOST, expressNo, "");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(url);
					HttpResponse responce = client.execute(post);
					if (responce.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = responce.getEntity();
						InputStream is = entity.getContent();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int length = 0;
						while ((length = is.read(buffer)) != -1) {
							baos.write(buffer, 0, length);
						}
						is.close();

						Message msg = new Message();
						msg.what = 1;
						msg.obj = new String(baos.toByteArray(), "utf-8");
						Log.e("output",
								"msg"
										+ new String(baos.toByteArray(),
												"utf-8"));
						hd.sendMessage(msg);
					} else {
						hd.sendEmptyMessage(-1);
					}
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					Log.e("test", "error->" + e.getMessage());
					hd.sendEmptyMessage(-1);
				}
			}
		}).start();

	}

}
