/*
 * Whichever button triggered it, onClick starts the system location-settings screen from the
 * activity given at construction; the dialog argument is not touched.
 */
package com.branotro.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's location settings from a dialog button.
 */
public class LocationSettingsClickListener implements DialogInterface.OnClickListener {
	public final Activity activity;

	public LocationSettingsClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
