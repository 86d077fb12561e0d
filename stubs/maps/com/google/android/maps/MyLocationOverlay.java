// Stand-in for the maps add-on: GPS fixes from Android's LocationManager.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final Context context;
	private Runnable firstFix;
	private GeoPoint myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	public boolean enableMyLocation() {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		return true;
	}

	public boolean enableCompass() {
		return false;
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	/**
	 * This holds one runnable and waits for the next fix even when one exists; the add-on queues
	 * runnables and runs them at once when it already has a fix.
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		firstFix = runnable;
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		if (firstFix != null)
			firstFix.run();
		firstFix = null;
	}
}
