/*
 * Click handler that dismisses the dialog given at construction rather than currentDialog, so it
 * always closes that fixed dialog.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.app.Dialog;

class AdNewPostActivity$51 implements View.OnClickListener {
    public final Dialog dialog;


    public AdNewPostActivity$51(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
