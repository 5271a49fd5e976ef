/*
 * Scrolls the activity's scrollView smoothly to the given view's top at x = 0; getTop is measured
 * from the view's parent, so the offset lines up when that parent is the scrolled content.
 */
package com.branotro.main;

import android.view.View;

class AdNewPostActivity$37 implements Runnable {
    public final AdNewPostActivity this$0;
    public final View val$parentLayout;

    @Override
    public final void run() {
        this.this$0.scrollView.smoothScrollTo(0, this.val$parentLayout.getTop());
    }

    public AdNewPostActivity$37(AdNewPostActivity adNewPostActivity, View view) {
        this.this$0 = adNewPostActivity;
        this.val$parentLayout = view;
    }
}
