/*
 * Clears the registration number field's error whenever the field gains focus, so a message set by
 * the verified-notice click disappears once the user returns to correct the number.
 */
package com.branotro.main;

import android.view.View;

class Activity_first_adpost_view$1 implements View.OnFocusChangeListener {
    public final Activity_first_adpost_view activity;

    public Activity_first_adpost_view$1(Activity_first_adpost_view activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        if (z) {
            this.activity.registrationNumberLayout.setError(null);
            this.activity.registrationNumberLayout.setErrorEnabled(false);
        }
    }
}
