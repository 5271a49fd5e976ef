/*
 * Dialog button handler that dismisses the dialog and then passes the payload given at
 * construction to saveAd.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.app.Dialog;

import org.json.JSONObject;

class AdNewPostActivity$44 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    public final Dialog dialog;
    public final JSONObject payload;


    public AdNewPostActivity$44(AdNewPostActivity activity, Dialog dialog, JSONObject payload) {
        this.activity = activity;
        this.dialog = dialog;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // The dialog closes first, so the save runs with the dialog already gone from the screen.
        this.dialog.dismiss();
        this.activity.saveAd(this.payload);
    }
}
