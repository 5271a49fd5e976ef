/*
 * Button listener that only dismisses its dialog, so any dismiss listener set on that dialog still
 * runs.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.app.Dialog;

/**
 * Cancel of the search-by-id dialog.
 */
class Search$20 implements View.OnClickListener {
    public final Dialog dialog;

    public Search$20(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
