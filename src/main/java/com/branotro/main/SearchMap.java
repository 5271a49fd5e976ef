/*
 * Shows an address passed in the launching Intent on a Google map, either as a titled marker or as
 * a shaded circle. onCreate reads the extras and asks for the map asynchronously. onMapReady
 * starts LookupTask when the network is up: the task geocodes the address off the UI thread into
 * the shared latitude and longitude fields, then onPostExecute draws the result and checks for a
 * device location. The route button builds a Maps URL from origin to destination and opens the
 * Maps app, or else an in-activity WebView. onPause cancels the lookup; onResume restarts it or
 * redraws the known target.
 */
package com.branotro.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.branotro.util.DialogCancelClickListener;
import com.branotro.util.GPSTracker;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.LocationChangeListener;
import com.branotro.util.LocationSettingsClickListener;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ProgressView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

//SearchMap classs start.
public class SearchMap extends AppCompatActivity implements View.OnClickListener, LocationChangeListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
	/**
	 * The geocoding task currently running, or null. onResume starts a new task only while this is
	 * null.
	 */
	public LookupTask lookupTask;
	/**
	 * Device position as "lat,lng" from Utility, used as saddr in mapsUrl. It is "" in
	 * checkLocationSettings and "0,0" in the route handler when no position is cached.
	 */
	public String origin = "";
	/**
	 * Geocoded target as "lat,lng", set in onPostExecute and used as daddr.
	 */
	public String destination = "";
	public ImageView imageView1;

	
	  public static final int NONE = 0;
	  
	/**
	 * rl1 holds the map and rl2 the route WebView. They are swapped on the WebView fallback, and
	 * onBackPressed uses rl2's visibility to decide whether to leave.
	 */
	public RelativeLayout rl1,rl2;
	public ImageButton back;
	public GPSTracker gpsTracker;

	public View internet;

	public ProgressView myprogressbar;
	public RelativeLayout myrelative_layout;
	public String mapsUrl;
	public WebView webView;
	/**
	 * Set when the Maps app cannot be started. Nothing here clears it afterwards.
	 */
	public boolean webissue;


	public GoogleMap map;
	/**
	 * Stays null until a lookup finishes, and onResume reads null as "lookup still needed".
	 */
	public LatLng target = null;
	public String latitudeText, longitudeText;
	public String originLatitude,originLongitude;
	/**
	 * "N" draws a marker and "Y" draws a circle, compared case-insensitively. onCreate overwrites
	 * this from the "mapcircle" extra.
	 */
	public String circle = "N";
	public double targetLatitude;
	public double targetLongitude;
	/**
	 * latitude and longitude are written only by geocodeAddress. They stay 0 when nothing is
	 * found, which onPostExecute reads as a failed lookup.
	 */
	public double latitude;
	public double longitude;
	/**
	 * Registered when the activity is constructed, because registerForActivityResult must run
	 * before the activity is started; the settings screen's result is ignored.
	 */
	public final ActivityResultLauncher<Intent> gpsSettingsLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					// Here, no request code; the result is not used
					result.getResultCode();
				}
			});

	@Override
	public final void onLocationChanged() {
		// The first location callback stops the tracker that checkLocationSettings or the route
		// handler created; gpsTracker is null if neither has run.
		if (gpsTracker != null) {
			gpsTracker.stopUsingGps();
		}
	}

	// Looks up the coordinates of an address
	public class GPSLocationListener {

		/**
		 * Takes only the first Geocoder match (maxResults 1) and copies its coordinates into the
		 * activity fields. With no match or on any exception, the fields keep their previous
		 * values. Geocoder lookups can block, so this runs from doInBackground.
		 */
		public final void geocodeAddress(String addressString) {
			try {
				Geocoder geocoder = new Geocoder(SearchMap.this, Locale.getDefault());
				try {
					List<Address> addresses = geocoder.getFromLocationName(addressString, 1);
					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);

						latitude = address.getLatitude();
						longitude = address.getLongitude();
					}
				} catch (IOException e) {
					// An I/O failure leaves latitude and longitude unchanged, so an unfound
					// address ends as 0,0.
					e.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * Returning false keeps the map's default marker-click behaviour of moving the camera and
	 * opening the info window.
	 */
	@Override
	public final boolean onMarkerClick(Marker arg0) {
		return false;
	}

	/**
	 * doInBackground fills targetLatitude and targetLongitude; onPostExecute, on the UI thread,
	 * uses them to draw the map and then calls checkLocationSettings.
	 */
	public class LookupTask extends AsyncTask<Void, Void, Object> {

		@Override
		public final void onPreExecute() {

		}

		@Override
		public final Object doInBackground(Void... arg) {
			GPSLocationListener locationListener = new GPSLocationListener();
			try {
				locationListener.geocodeAddress(address);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The coordinates pass through text and back, so latitudeText keeps the string form
			// and the target holds the same values. For example 60.17 becomes "60.17" and then
			// 60.17 again.
			latitudeText = latitude + "";
			longitudeText = longitude + "";
			targetLatitude = Double.parseDouble(latitudeText);
			targetLongitude = Double.parseDouble(longitudeText);


			// The returned value is not read by onPostExecute.
			return "done";
		}

		@Override
		public final void onPostExecute(Object result) {
			// Use the result
			if ((targetLatitude == 0) || (targetLongitude == 0)) {
				if (null != lookupTask) {
					lookupTask.cancel(true);
					lookupTask = null; // to make sure...
				}
				//  default for no result to show map in helsinki in case of latitude and longitude not found.
				targetLatitude = 60.1665856;
				targetLongitude = 24.9435553;
			}

			target = new LatLng(targetLatitude, targetLongitude);
			// For the fallback this gives "60.1665856,24.9435553".
			destination = target.latitude + "," + target.longitude;
			target.toString();

			// The map is non-null here when the task was started from onMapReady or onResume,
			// since both start it only after the map is set.
			if (circle.equalsIgnoreCase("N") && (null != map)) {
				showAddressMarker();
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this
				// immediately.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							myrelative_layout.setVisibility(View.GONE);
							myprogressbar.setVisibility(View.GONE);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Runs after drawing, so any GPS dialog appears over the finished map.
				checkLocationSettings();



			}

			if (circle.equalsIgnoreCase("Y") && (null != map)) {


				// A 200 m radius around the target, with no marker, shown at zoom 15 instead of
				// the marker's 13.
				CircleOptions circleOptions = new CircleOptions().center(target).radius(200)
						.fillColor(1626164300).strokeColor(0).strokeWidth(1);


				// Clearing first keeps repeated redraws from onResume from stacking shapes.
				map.clear();
				map.addCircle(circleOptions);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							myrelative_layout.setVisibility(View.GONE);
							myprogressbar.setVisibility(View.GONE);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				checkLocationSettings();
			}
		}

		/**
		 * If Utility has a cached position, this only builds mapsUrl. Otherwise it creates a
		 * GPSTracker with this activity as listener. When updateProviderStatus returns false, it
		 * shows a dialog whose OK opens the system location settings.
		 */
		public final void checkLocationSettings() {
			if (null != Utility.latitude && null != Utility.longitude) {
				origin = Utility.latitude.toString() + "," + Utility.longitude.toString();

				// With origin "60.2,24.9" and the fallback target this yields
				// saddr=60.2,24.9&daddr=60.1665856,24.9435553, with the interface language set by
				// hl=fi.
				mapsUrl = "https://maps.google.com/maps?hl=fi&saddr=" + origin + "&daddr=" + destination;

			} else {
				origin = "";
				gpsTracker = new GPSTracker(SearchMap.this, SearchMap.this);
				if (!gpsTracker.updateProviderStatus()) {

					Dialog.Builder builder = Utility.getDialogBuilder();
					builder.contentView(R.layout.delete_alert_dialog);

					final Dialog dialog = builder.build(SearchMap.this);

					TextView text1 = (TextView) dialog.findViewById(R.id.title_name);
					text1.setText(getString(R.string.suggest_link_gps));

					Button suggested_ok = (Button) dialog.findViewById(R.id.iv_ok);
					suggested_ok.setText(getString(R.string.ok));

					Button suggested_cancel = (Button) dialog.findViewById(R.id.iv_cancel);
					suggested_cancel.setText(getString(R.string.do_not_allow));
					// The layout's own buttons are hidden. The dialog's action buttons forward to
					// them through performClick, so each choice has one listener.
					suggested_ok.setVisibility(View.GONE);
					suggested_cancel.setVisibility(View.GONE);
					dialog.positiveAction(getString(R.string.ok));

					dialog.positiveActionClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							suggested_ok.performClick();

						}

					});

					dialog.negativeAction(getString(R.string.do_not_allow));

					dialog.negativeActionClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							suggested_cancel.performClick();
						}
					});

					suggested_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

							Intent gpsSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							gpsSettingsLauncher.launch(gpsSettings);
						}
					});

					suggested_cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * From the "mapAddress" extra. It is both the geocoder input and the marker snippet.
	 */
	public String address = "";
	public String placeName = "";
	/**
	 * Clears the map, adds a marker titled placeName with the address snippet, opens its info
	 * window and zooms to 13. Any exception is swallowed, which can leave the map partly drawn.
	 */
	public final void showAddressMarker() {
		try {
			map.clear();
			Marker marker1 = map.addMarker(new MarkerOptions()
					.position(target)
					.title(placeName)
					.snippet(address));
			marker1.showInfoWindow();
			if (null != target) {
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 13));
			}


		} catch (Exception e) {
			e.toString();
		}
	}

	@Override
	public void onClick(View v) {
		// The map button does nothing, back leaves or returns from the WebView, and the route
		// button opens directions.
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;

			case R.id.btnmap_view:
				break;

			case R.id.btnroute_view:

				if (!CheckPermission.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					// Request code 707 is handled in onRequestPermissionsResult.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 707);
				} else {
					gpsTracker = new GPSTracker(SearchMap.this, SearchMap.this);
					// The route opens only when updateProviderStatus returns true; otherwise an
					// AlertDialog offers the location settings.
					if (gpsTracker.updateProviderStatus()) {
						if (null != Utility.latitude && null != Utility.longitude) {
							originLatitude = Utility.latitude + "";
							originLongitude = Utility.longitude + "";
							origin = originLatitude + "," + originLongitude;
						} else {
							origin = "0,0";
						}

						mapsUrl = "https://maps.google.com/maps?hl=fi&saddr=" + origin + "&daddr=" + destination;

						// Create a new Intent to open Google Maps with the specified URL.
						try {
							Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl));
							// Pinning the Maps activity makes resolveActivity return null when
							// that app is absent; the thrown exception then takes the WebView
							// path.
							mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");


							if (mapIntent.resolveActivity(getPackageManager()) != null) {
								startActivity(mapIntent);

							} else {
								Exception exception = new Exception("Google Maps app not found");
								throw exception;
							}

						} catch (Exception e) {
							e.printStackTrace();
							// Set the flag to fall back to showing the route in the WebView.
							webissue = true;
						}

						if (webissue) {
							// Swaps the map for the WebView; onBackPressed swaps them back.
							rl1.setVisibility(View.GONE);
							rl2.setVisibility(View.VISIBLE);
							webView = (WebView) findViewById(R.id.mainWebView);
							// Load the route in the WebView on the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									if (null != webView) {
										// Enable JavaScript for the WebView.
										webView.getSettings().setJavaScriptEnabled(true);

										// Set a WebViewClient to handle loading pages in the same WebView.
										webView.setWebViewClient(new WebViewClient());

										// Load the URL stored in the 'mapsUrl' variable.
										webView.loadUrl(mapsUrl);
									}

								}
							});
						}

					} else {
						// Show the AlertDialog to prompt the user to enable GPS.
						AlertDialog.Builder builder = new AlertDialog.Builder(SearchMap.this);
						builder.setTitle("GPS Settings");
						builder.setMessage("GPS is not enabled. Do you want to go to settings to enable it?");
						builder.setPositiveButton("Settings", new LocationSettingsClickListener(SearchMap.this));
						builder.setNegativeButton("Cancel", new DialogCancelClickListener());
						builder.show();
					}
				}
				break;

			default:
				break;
		}
	}


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmap_activity);

		originLatitude = originLongitude = "";
		// The mapctype extra is read but not kept.
		address = getIntent().getStringExtra("mapAddress");
		getIntent().getStringExtra("mapctype");
		placeName = getIntent().getStringExtra("mapcname");
		// getExtras() must be non-null here. A value other than N or Y draws nothing, and the
		// progress overlay then stays visible.
		circle = (String) getIntent().getExtras().get("mapcircle");

		// Preset only; the route handler and checkLocationSettings recompute origin.
		if (null != Utility.latitude && null != Utility.longitude) {
			origin = Utility.latitude.toString() + "," + Utility.longitude.toString();
		}
		
		internet = findViewById(R.id.internet);
		myprogressbar = (ProgressView) findViewById(R.id.myprogressbar);
		myrelative_layout = (RelativeLayout) findViewById(R.id.myrelative_layout);
		TextView text_view1 = (TextView)findViewById(R.id.btnmap_view);
		imageView1 = (ImageView)findViewById(R.id.btnroute_view);

		text_view1.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		rl1 = (RelativeLayout)findViewById(R.id.map_view);
		rl2 = (RelativeLayout)findViewById(R.id.web_view);
rl2.setVisibility(View.GONE);
				rl1.setVisibility(View.VISIBLE);
		back = (ImageButton)findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);


		// The overlay stays until onPostExecute finishes or onMapReady finds no network.
		myprogressbar.setVisibility(View.VISIBLE);
		myrelative_layout.setVisibility(View.VISIBLE);				


		((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.myMapViewMainSlider)).getMapAsync(this);
	}
	@Override
	public final void onMapReady(GoogleMap googleMap) {
		// The map is stored before the lookup starts because onPostExecute and onResume draw only
		// when it is non-null. Without network, no task is started here; onResume retries once the
		// map exists and target is still null.
		map = googleMap;
		if (InternetConnectionChangeReceiver.isNetworkConnected()){

			lookupTask = new LookupTask();
			lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
					try {
							internet.setVisibility(View.VISIBLE);
						myrelative_layout.setVisibility(View.GONE);
						myprogressbar.setVisibility(View.GONE);
					
				 } catch (Exception e) {
					e.printStackTrace(); 
					}
				}
				});
		}
		// Registered in both branches, so marker clicks keep default handling.
		map.setOnMarkerClickListener(SearchMap.this);

	}
		
	
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 707: {
				// Only the first result decides. An empty grantResults array, as from an
				// interrupted request, does nothing.
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// User refused to grant permission.
					if (!SearchMap.this.shouldShowRequestPermissionRationale(permissions[0])) {
						SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
						String perm_det = "";
						// Only permissions with a known label add a line. For this activity's
						// request [FINE, COARSE], just the location label is appended, giving "\n"
						// plus perm_location.
						for (int i = 0; i < permissions.length; i++) {
							if (Manifest.permission.CAMERA.equalsIgnoreCase(permissions[i])) {
								perm_det += '\n' + getString(R.string.perm_camera);
							} else if (Manifest.permission.CALL_PHONE.equalsIgnoreCase(permissions[i])) {
								perm_det += '\n' + getString(R.string.perm_phone);
							} else if (Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permissions[i])) {
								perm_det += '\n' + getString(R.string.perm_location);
							} else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permissions[i])) {
								perm_det += '\n' + getString(R.string.perm_storage);
							}
						}
						String message1 = getResources().getString(R.string.go_setpermission);
						message1 += perm_det;

						builder.message(message1);

						builder.title(getResources().getString(R.string.branotro));
						builder.positiveAction(getResources().getString(R.string.gotosetg));
						builder.negativeAction(getResources().getString(R.string.cancel));

						Dialog dialog = builder.build(SearchMap.this);
						dialog.negativeActionClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.positiveActionClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Open this app's settings so the permission can be granted there
								dialog.dismiss();
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.fromParts("package", getPackageName(), null));
								startActivity(intent);
							}
						});
						dialog.show();
					} else {
						Toast.makeText(SearchMap.this, getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
					}
				}
				return;
			}
		}
	}

	@Override
	public final void finish() {
		super.finish();
		// Every finish shows the same slide-out transition.
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_left);
	}
	@Override
	public final void onBackPressed() {
		// While the route WebView is shown, Back returns to the map instead of leaving.
		if (rl2.getVisibility() == View.VISIBLE) {
			rl2.setVisibility(View.GONE);
			rl1.setVisibility(View.VISIBLE);
			imageView1.setVisibility(View.VISIBLE);

		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_left);
			finish();
		}
	}

	@Override
	public final void onDestroy() {
				super.onDestroy();
				// Cancels the lookup so onPostExecute does not touch views released below.
				if (null != lookupTask) {
					lookupTask.cancel(true);
					lookupTask = null; // to make sure...
				}
				if (webView != null) {
					// Clean up the WebView to free memory.
					webView.destroy();
				}
				System.gc();
				
				internet = null;						
				origin = null;
				myprogressbar = null;
				myrelative_layout = null;
				if (gpsTracker != null) {
					gpsTracker.stopUsingGps();
				}
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		// A lookup cancelled here is started again in onResume once the map is ready.
		if (null != lookupTask) {
			lookupTask.cancel(true);
			lookupTask = null; // to make sure...
		}
	}
	@Override
	public final void onResume() {
		super.onResume();

	// After onPause cancelled a lookup, this restarts it once the map exists, no target is known,
	// no task runs and the network is up. On first launch map is usually still null, so onMapReady
	// starts the task instead.
	if (target == null && null != map && null == lookupTask && InternetConnectionChangeReceiver.isNetworkConnected()) {
		lookupTask = new LookupTask();
		lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	// Redraws a known target the same way onPostExecute does, but without checkLocationSettings.
	if (target != null) {
		
		if (circle.equalsIgnoreCase("N")&& (null != map)) {
		       showAddressMarker();	
				myrelative_layout.setVisibility(View.GONE);
				myprogressbar.setVisibility(View.GONE); 
		}
			if (circle.equalsIgnoreCase("Y") && (null != map)) {


				CircleOptions circleOptions = new CircleOptions().center(target).radius(200)
						.fillColor(1626164300).strokeColor(0).strokeWidth(1);


				map.clear();
				map.addCircle(circleOptions);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
				myrelative_layout.setVisibility(View.GONE);
				myprogressbar.setVisibility(View.GONE);
			}
	}	
    }
    	
  @Override
     public final void onStart() {

      super.onStart();
      // startedActivityCount is shared across activities; it must stay paired with the decrement in
      // onStop.
      Utility.startedActivityCount++;
      // Any visible activity marks the app as in the foreground.
      if (Utility.isAppInBackground) {
          Utility.isAppInBackground = false;
      }

      Typeface typeface = Utility.fontTypeface;
  }

    @Override
    public final void onStop() {
        super.onStop();
            Utility.startedActivityCount--;
            // The flag flips only when the last started activity stops. With two started, stopping
            // one leaves the count at 1 and the flag unchanged.
            if (Utility.startedActivityCount == 0 && !Utility.isAppInBackground) {
               Utility.isAppInBackground = true;
            }
            Typeface typeface = Utility.fontTypeface;
    }

}
//SearchMap classs end.
