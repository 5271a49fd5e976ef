/*
 * Handles the new-ad button. A logged-in user with a network either gets the sketch loaded or is
 * sent to the web ad-post page when mobile verification or details are missing. Without a network
 * a toast appears, and without a refresh token the login dialog opens.
 */
package com.branotro.main;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import userauthentication.WelcomeFragment;

class Activity_first_adpost_view$2 implements View.OnClickListener {
    public final Activity_first_adpost_view activity;

    @Override
    public final void onClick(View v) {
        Context userContext = MyApplication.appContext;
        // A non-empty refresh token counts as logged in; an empty one skips every network check
        // and goes straight to the login branch.
        if (Utility.getRefreshToken().length() > 0) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                if( !Utility.isMobileVerificationRequired() && !Utility.isMissingDetails() )
                    new SketchOperation(activity).loadSketch("sketch-" + Utility.getUuid());
                else {
                    // The flag is set before the second network check, so it stays set even when
                    // that check fails and only the toast is shown.
                    Utility.webAdPostOpened = true;
                    try {
                        if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                            Utility.openUrlInBrowser(activity, Url.adPostUrl);
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Checking the flag stops a second login dialog from opening over one already showing.
            if (!Utility.isLoginDialogShowing)
                WelcomeFragment.newInstance(5, "Adpostview").show(activity.getSupportFragmentManager(), "dialog");
        }


    }

    public Activity_first_adpost_view$2(Activity_first_adpost_view activity) {
        this.activity = activity;
    }
}
