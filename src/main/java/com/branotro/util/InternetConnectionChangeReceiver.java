/*
 * Answers connectivity questions from the active network the system reports at the moment of the
 * call; the broadcast callback only logs that answer.
 */
package com.branotro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branotro.main.MyApplication;

/**
 * Registered for connectivity changes in the manifest. The screens ask it whether a network is up
 * before they make a request; the answer is read from the system each time.
 */
public class InternetConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		android.util.Log.d("connectivity", "connected: " + isNetworkConnected());
	}

	public static boolean isNetworkConnected() {
		// Needs MyApplication.appContext to be set before the first call.
		ConnectivityManager manager = (ConnectivityManager) MyApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Same result as isNetworkConnected, under a second name.
	 */
	public static boolean isConnected() {
		return isNetworkConnected();
	}
}
