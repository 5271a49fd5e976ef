/*
 * Dismiss listener that, only while isFirstLoad is set, opens OwnAdActivity and finishes this
 * activity so the ad form leaves the back stack. Otherwise dismissing does nothing.
 */
package com.branotro.main;

import android.content.DialogInterface;
import android.content.Intent;

class AdNewPostActivity$48 implements DialogInterface.OnDismissListener {
    public final AdNewPostActivity activity;


    public AdNewPostActivity$48(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (this.activity.isFirstLoad) {
            this.activity.startActivity(new Intent(this.activity, OwnAdActivity.class));
            this.activity.finish();
        }
    }
}
