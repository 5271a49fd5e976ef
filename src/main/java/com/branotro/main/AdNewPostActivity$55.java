/*
 * Click handler that forwards the tap to nextButton through performClick, so that button's own
 * click listener runs.
 */
package com.branotro.main;

import android.view.View;

class AdNewPostActivity$55 implements View.OnClickListener {
    public final AdNewPostActivity activity;


    public AdNewPostActivity$55(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.nextButton.performClick();
    }
}
