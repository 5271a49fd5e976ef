/*
 * Closes the given dialog when the view it listens to is clicked, with no other effect.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.app.Dialog;

class CarAdViewMail$13
    implements android.view.View.OnClickListener
{

    public final Dialog dialog;

    public CarAdViewMail$13(Dialog dialog)
    {
        this.dialog = dialog;
    }

    public final void onClick(View view)
    {
        dialog.dismiss();
    }
}
