// Stand-in for the location service's (Baidu) request options, written from the app's callers.
package com.baidu.location;

public class LocationClientOption {
	boolean needAddress = true;
	int scanSpan;

	/** Whether the places near the fix are looked up (default true). */
	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}

	/** Milliseconds between fixes; below 1000 one fix per start(). */
	public void setScanSpan(int ms) {
		scanSpan = ms;
	}
}
