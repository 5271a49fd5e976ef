/*
 * Turns Search, Done and Go editor actions, or an Enter key, into a click on the dialog's OK
 * button.
 */
package com.branotro.main;

import android.view.KeyEvent;
import android.widget.TextView;

import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;

class CarAdViewMail$14
    implements android.widget.TextView.OnEditorActionListener
{

    public final Dialog dialog;

    public CarAdViewMail$14(Dialog dialog)
    {
        this.dialog = dialog;
    }

    public final boolean onEditorAction(TextView view, int i, KeyEvent event)
    {
        // Action codes 3, 6 and 2 are Search, Done and Go; key code 66 is Enter. Returning true
        // consumes the action.
        if(i == 3 || i == 6 || i == 2 || (event != null && event.getKeyCode() == 66))
        {
            dialog.findViewById(R.id.iv_ok).performClick();
            return true;
        } else
        {
            return false;
        }
    }
}
