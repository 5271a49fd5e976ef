/*
 * Cancel listener with an empty onCancel, so cancelling the dialog runs no extra code.
 */
package com.branotro.main;

import android.content.DialogInterface;

class AdNewPostActivity$54 implements DialogInterface.OnCancelListener {


    public AdNewPostActivity$54() {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
