/*
 * Dismiss listener with an empty onDismiss, so closing the dialog runs no extra code.
 */
package com.branotro.main;

import android.content.DialogInterface;

class AdNewPostActivity$53 implements DialogInterface.OnDismissListener {


    public AdNewPostActivity$53() {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
