/*
 * Click listener that dismisses the AlertDialog it was given and does nothing else; the dialog is
 * fixed at construction.
 */
package com.branotro.main;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Close button of the "own vehicles" dialog.
 */
class Search$32 implements View.OnClickListener {
    public final AlertDialog dialog;

    public Search$32(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
