/*
 * Dialog button handler that dismisses the dialog, then looks in the field rows for the radio
 * button tagged with the current user's id and checks it.
 */
package com.branotro.main;

import android.view.View;

import com.branotro.util.Utility;
import com.rey.material.app.Dialog;
import com.rey.material.widget.RadioButton;

class AdNewPostActivity$43 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    public final Dialog dialog;


    public AdNewPostActivity$43(AdNewPostActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        RadioButton radio = (RadioButton) this.activity.fieldRowsContainer.findViewWithTag(Utility.getUserId());
        // findViewWithTag gives null when no row carries that tag, and then nothing is checked.
        if (radio != null) {
            radio.setCheckedImmediately(true);
        }
    }
}
