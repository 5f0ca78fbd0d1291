// Stand-in for the device's geocoder (android.location.Geocoder): answers every Geocoder with the
// place names that AppHost.location set. Robolectric's own ShadowGeocoder answers per instance,
// and the app makes its own instances. Enable it with @Config(shadows = HostGeocoder.class) or
// "shadows=standin.host.HostGeocoder" in robolectric.properties.
package standin.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(Geocoder.class)
public class HostGeocoder {
	static List<Address> places = new ArrayList<>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
	}

	@Resetter
	public static void reset() {
		places = new ArrayList<>();
	}
}
