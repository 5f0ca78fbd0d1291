/*
 * Wraps a Baidu LocationClient that asks for address data and sends each result to a page's static
 * Handler as a CHOSE_LOCATION message. The listener is registered once in the constructor.
 * startLocation begins locating and stopLocation stops the client.
 */
package com.taltato.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.taltato.activity.MyExpressActivity;
import com.taltato.activity.NetQueryActivity;
import com.taltato.application.TaltatoApp;
import com.taltato.utils.UICommon;

/**
 * 定位：取得位置和附近地点后发给发起定位的页面
 */
public class BDLocationService {
	public static String ADDRESS = "";
	private Context context;
	private LocationClient client;

	public BDLocationService(Context context) {
		this.context = context;
		client = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		// A scan span of 0 asks for a single result per start instead of periodic updates.
		option.setScanSpan(0);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				Message msg = new Message();
				msg.what = TaltatoApp.CHOSE_LOCATION;
				Handler handler;
				// 应用上下文时按当前页面判断
				if (BDLocationService.this.context instanceof NetQueryActivity
						|| UICommon.INSTANCE.getCurrActivity() instanceof NetQueryActivity) {
					handler = NetQueryActivity.handler;
					// NetQueryActivity receives only the list of nearby points, while
					// MyExpressActivity receives the whole BDLocation. Each handler must therefore
					// cast msg.obj to a different type.
					msg.obj = location.getPoiList();
				} else {
					handler = MyExpressActivity.handler;
					msg.obj = location;
				}
				// When the chosen static handler is null, the location result is dropped.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		});
	}

	public void startLocation() {
		client.start();
	}

	public void stopLocation() {
		client.stop();
	}
}
