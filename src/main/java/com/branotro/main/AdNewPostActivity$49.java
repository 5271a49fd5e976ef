/*
 * Click handler that dismisses the dialog held in currentDialog, read at click time, so it closes
 * whichever dialog is current then.
 */
package com.branotro.main;

import android.view.View;

class AdNewPostActivity$49 implements View.OnClickListener {
    public final AdNewPostActivity activity;


    public AdNewPostActivity$49(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.currentDialog.dismiss();
    }
}
