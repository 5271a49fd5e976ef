/*
 * Carries the activity and the consent result from the dialog callback so the work can run later
 * on the main thread. run passes both unchanged to CMPconfig.handleSpConsents.
 */
package com.branotro.main;

import android.app.Activity;

import com.pelveria.CMPconfig;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

/**
 * Posted to the main looper when the consent dialog finishes: hands the consent result to
 * CMPconfig, which applies it to ads, analytics and the consent prefs.
 */
public class ConsentDialogRunnable implements Runnable {

    public final Activity activity;
    public final SPConsents consents;

    public ConsentDialogRunnable(Activity activity, SPConsents consents) {
        this.activity = activity;
        this.consents = consents;
    }

    @Override
    public void run() {
        CMPconfig.handleSpConsents(activity, consents);
    }
}
