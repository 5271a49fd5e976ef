/*
 * Click listener that dismisses the given dialog and does nothing else when its view is clicked.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.app.Dialog;

class CheckPermission$1 implements View.OnClickListener
{
    public final Dialog dialog;

    public CheckPermission$1(final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        this.dialog.dismiss();
    }
}
