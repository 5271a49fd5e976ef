/*
 * Button listener that only dismisses the dialog it was made with, so the dialog's dismiss
 * listener does all handling of the typed text.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.app.Dialog;

/**
 * OK of the free-text search dialog: closing it lets the dismiss listener apply the text.
 */
class Search$15 implements View.OnClickListener {
    public final Dialog dialog;

    public Search$15(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
