// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). No Baidu service:
// the fix comes from Android's LocationManager (the last known GPS or network location, else one
// fresh update), so on a device it is the phone's location and under Robolectric the run sets it
// with ShadowLocationManager (setLastKnownLocation / simulateLocation).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager manager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	/** Waiting for one fresh fix; null when no update is requested. */
	private LocationListener pending;

	public LocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Once no listener is left, a fix still awaited is no longer requested. */
	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			cancelPending();
		}
	}

	/**
	 * Delivers one result to every registered listener: the newest last known fix, else the next
	 * fix of an enabled provider, else TypeCriteriaException (location off or not permitted).
	 */
	public void requestLocation() {
		if (listeners.isEmpty() || pending != null) {
			return;
		}
		try {
			Location best = null;
			List<String> enabled = new ArrayList<String>();
			for (String provider : PROVIDERS) {
				if (!manager.isProviderEnabled(provider)) {
					continue;
				}
				enabled.add(provider);
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			}
			if (best != null) {
				deliver(toBDLocation(best));
			} else if (enabled.isEmpty()) {
				deliver(new BDLocation(BDLocation.TypeCriteriaException, 0, 0));
			} else {
				pending = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						cancelPending();
						deliver(toBDLocation(location));
					}

					// Abstract before API 29, so spelled out for older devices.
					@Override
					public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				};
				for (String provider : enabled) {
					manager.requestLocationUpdates(provider, 0, 0, pending, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			cancelPending();
			deliver(new BDLocation(BDLocation.TypeCriteriaException, 0, 0));
		}
	}

	private void cancelPending() {
		if (pending != null) {
			manager.removeUpdates(pending);
			pending = null;
		}
	}

	private static BDLocation toBDLocation(Location location) {
		int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		return new BDLocation(type, location.getLatitude(), location.getLongitude());
	}

	/** Posted to the main thread; listeners may unregister themselves while it runs. */
	private void deliver(final BDLocation location) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (listeners.contains(listener)) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}
}
