/*
 * Stand-in for the AMap location SDK: hands on the fixes of the host's LocationManager
 * (GPS and network providers: last known location, then updates) on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> forwards = new HashMap<>();

	private LocationManagerProxy(Context context) {
		Context app = context.getApplicationContext();
		manager = (LocationManager) (app != null ? app : context).getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** The provider name is not used: both host providers are asked. A negative interval means 0. */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		if (manager == null || listener == null) {
			return;
		}
		removeUpdates(listener);
		LocationListener forward = location -> listener.onLocationChanged(new AMapLocation(location));
		forwards.put(listener, forward);
		Location last = null;
		for (String p : PROVIDERS) {
			try {
				Location l = manager.getLastKnownLocation(p);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
				manager.requestLocationUpdates(p, Math.max(0, minTime), minDistance, forward, Looper.getMainLooper());
			} catch (SecurityException | IllegalArgumentException e) {
				// provider missing or not permitted
			}
		}
		if (last != null) {
			final Location fix = last;
			handler.post(() -> {
				if (forwards.get(listener) == forward) {
					forward.onLocationChanged(fix);
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = forwards.remove(listener);
		if (forward != null && manager != null) {
			manager.removeUpdates(forward);
		}
	}
}
