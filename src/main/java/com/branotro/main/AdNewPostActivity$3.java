/*
 * Touch listener that moves focus to the touched view and hides the keyboard; returning false
 * leaves the event to the view's own handling.
 */
package com.branotro.main;

import android.view.MotionEvent;
import android.view.View;


class AdNewPostActivity$3 implements View.OnTouchListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$3(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        v.requestFocusFromTouch();
        this.activity.hideKeyboard();
        return false;
    }
}
