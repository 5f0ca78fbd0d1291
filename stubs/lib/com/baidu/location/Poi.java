// Stand-in for the location service's (Baidu) place near a fix; the name comes from Android's Geocoder.
package com.baidu.location;

public class Poi {
	private final String name;

	public Poi(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
