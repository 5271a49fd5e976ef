/*
 * Editor-action listener that clicks the dialog's OK button, so the keyboard and the button share
 * the same empty check and lookup.
 */
package com.branotro.main;

import android.view.KeyEvent;
import android.widget.TextView;

import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;

/**
 * The keyboard's done/search key in the search-by-id field acts as the dialog's OK button.
 */
class Search$18 implements TextView.OnEditorActionListener {
    public final Dialog dialog;

    public Search$18(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any action id is handled the same way, not only done or search.
        dialog.findViewById(R.id.iv_ok).performClick();
        // True consumes the action, so the keyboard does no default handling of it.
        return true;
    }
}
