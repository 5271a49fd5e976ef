/*
 * Runnable that tells the user no data was found with a long toast, then closes currentDialog if
 * it is showing.
 */
package com.branotro.main;

import android.widget.Toast;

import com.garvolix.branotro.R;

class AdNewPostActivity$50 implements Runnable {
    public final AdNewPostActivity activity;


    public AdNewPostActivity$50(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.nodatafound), 1).show();
            // The null and isShowing checks let this run when no dialog was opened or it has
            // already closed. Any exception is only printed.
            if (this.activity.currentDialog != null && this.activity.currentDialog.isShowing()) {
                this.activity.currentDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
