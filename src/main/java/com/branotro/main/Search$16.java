/*
 * Button listener that sets the activity's dialogOpen flag and then dismisses the dialog, so the
 * dismiss listener sees the flag and returns without touching the search state.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.app.Dialog;

/**
 * Cancel of the free-text search dialog: marks the dialog as cancelled, so the dismiss listener
 * leaves the search text as it was.
 */
class Search$16 implements View.OnClickListener {
    public final Search activity;
    public final Dialog dialog;

    public Search$16(Search search, Dialog dialog) {
        this.activity = search;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Set before dismiss(), so the flag is already true when the dismiss listener reads it.
        activity.dialogOpen = true;
        dialog.dismiss();
    }
}
