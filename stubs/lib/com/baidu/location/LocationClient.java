// Stand-in for the location service's (Baidu) client: the fix is Android's last known location
// (GPS, else network), the places near it come from Android's Geocoder; delivered on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	/** The Geocoder every client asks (made on first use); under Robolectric the host may set one whose shadow holds the places. */
	public static Geocoder geocoder;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation location = locate();
			if (location != null)
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(location);
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null)
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			Log.w("LocationClient", "no location permission");
		}
		if (fix == null)
			return null;
		List<Poi> pois = new ArrayList<Poi>();
		if (option.needAddress) {
			try {
				if (geocoder == null)
					geocoder = new Geocoder(context.getApplicationContext());
				List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 10);
				if (found != null)
					for (Address a : found) {
						String name = a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
						if (name != null)
							pois.add(new Poi(name));
					}
			} catch (Exception e) {
				Log.w("LocationClient", "geocoder: " + e);
			}
		}
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), pois);
	}
}
