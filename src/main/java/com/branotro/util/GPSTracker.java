/*
 * Location listener that the constructor registers with the platform LocationManager for the
 * network and GPS providers, or requests the location permission when it is missing. Each fix is
 * copied into the public fields and into Utility's string coordinates. The listener hears only
 * later updates, not the last known fix read in the constructor. Updates keep coming until
 * stopUsingGps removes this object from the manager.
 */
package com.branotro.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * The device's position for the "closest" sort and the route on the map. It takes the last known
 * fix at once and listens for updates while the location permission is granted, and asks for the
 * permission otherwise; each fix is stored in Utility.latitude and Utility.longitude and reported
 * to the listener.
 */
public class GPSTracker implements LocationListener {

	public Location location;
	public double latitude;
	public double longitude;

	public final Activity activity;
	public final LocationChangeListener listener;
	private final LocationManager locationManager;
	private boolean canGetLocation;

	public GPSTracker(Activity activity, LocationChangeListener listener) {
		this.activity = activity;
		this.listener = listener;
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Updates are requested only when a provider is on and fine location is granted; with the
		// permission granted but all providers off, nothing is requested and no permission is
		// asked for.
		if (updateProviderStatus() && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Network is read before GPS, so when both have a last fix the GPS one is stored last
			// and wins.
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					// Asks for at most one update per 60000 ms and only after 10 m of movement, on
					// each enabled provider.
					locationManager.requestLocationUpdates(provider, 60000, 10, this);
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) {
						// The last known fix fills the fields without notifying the listener.
						setLocation(last);
					}
				}
			}
		} else if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Request code 707 must match the case in the screen's onRequestPermissionsResult.
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 707);
		}
	}

	/** Whether a location provider is on now. */
	public boolean updateProviderStatus() {
		// The result is also cached for canGetLocation(); a null manager counts as no provider.
		canGetLocation = locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
		return canGetLocation;
	}

	/**
	 * Returns the value from the last updateProviderStatus call, not a fresh check.
	 */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	public void stopUsingGps() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	private void setLocation(Location fix) {
		location = fix;
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		// Stored as text by concatenation; for example, 60.17 becomes "60.17".
		Utility.latitude = "" + latitude;
		Utility.longitude = "" + longitude;
	}

	@Override
	public void onLocationChanged(Location fix) {
		setLocation(fix);
		// The listener may be null, in which case fixes are only stored.
		if (listener != null) {
			listener.onLocationChanged();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
