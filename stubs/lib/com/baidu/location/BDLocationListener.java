// Stand-in for the location service's (Baidu) listener, written from the app's callers.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
