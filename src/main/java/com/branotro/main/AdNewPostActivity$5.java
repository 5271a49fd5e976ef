/*
 * Spinner listener for the image source choice. Position 0 picks photos from the gallery and
 * position 1 takes one with the camera; other positions do nothing. Each choice first needs a
 * network connection, and where a permission is missing it only requests it instead of launching.
 * When adapterReady is true, the call does nothing except clear the flag, and every call ends with
 * the flag false.
 */
package com.branotro.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Spinner;

class AdNewPostActivity$5 implements Spinner.OnItemSelectedListener {
    public final AdNewPostActivity activity;


    public AdNewPostActivity$5(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(Spinner parent, View view, int position, long id) {
        if (!this.activity.adapterReady) {
            if (position == 0) {
                if (!InternetConnectionChangeReceiver.isNetworkConnected()) {
                    Toast.makeText(this.activity, this.activity.getString(R.string.no_internet), 0).show();
                    return;
                }
                // Gives the number of images still allowed. For example, imageCount 10 with 3
                // items in imageAdapter gives 7, and that number becomes the picker's limit.
                int remaining = this.activity.imageCount - this.activity.imageAdapter.items.size();
                Typeface typeface = Utility.fontTypeface;
                int sdkInt = Build.VERSION.SDK_INT;
                // the system photo picker needs API 33, or API 30 with extension level 2
                if (sdkInt >= 33 || sdkInt >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) {
                    // ACTION_PICK_IMAGES with PICK_IMAGES_MAX caps how many images the user can
                    // select, and pickMultiLauncher receives the result.
                    Intent pickIntent = new Intent("android.provider.action.PICK_IMAGES");
                    pickIntent.setType("image/*");
                    pickIntent.putExtra("android.provider.extra.PICK_IMAGES_MAX", remaining);
                    this.activity.pickMultiLauncher.launch(pickIntent);
                } else if (CheckPermission.hasPermissions(this.activity, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    this.activity.pickPicture(remaining, this.activity);
                } else {
                    // Without the permissions it only asks for them, using request code 407, which
                    // the permission result callback receives; no picker opens in this call.
                    ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 407);
                }
            } else if (position == 1) {
                if (!InternetConnectionChangeReceiver.isNetworkConnected()) {
                    Toast.makeText(this.activity, this.activity.getString(R.string.no_internet), 0).show();
                    return;
                }
                // The camera launches only with CAMERA permission already granted.
                if (CheckPermission.hasPermissions(this.activity, "android.permission.CAMERA")) {
                    this.activity.launchCamera(this.activity.imagePickerLauncher);
                } else {
                    // Asks for CAMERA with request code 207, which the permission result callback
                    // receives; the camera does not start in this call.
                    ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.CAMERA"}, 207);
                }
            }
        }
        // The reset runs after every selection, so only the one call made while the flag is true
        // is ignored.
        this.activity.adapterReady = false;
    }
}
