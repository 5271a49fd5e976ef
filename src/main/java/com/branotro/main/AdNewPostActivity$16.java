/*
 * Click listener that passes the activity and a captured layout to the static showFieldDialog, so
 * tapping the view opens the dialog built for that layout.
 */
package com.branotro.main;

import android.view.View;
import android.widget.RelativeLayout;

class AdNewPostActivity$16 implements View.OnClickListener {
    public final AdNewPostActivity val$activity;
    public final RelativeLayout val$layout;

    public AdNewPostActivity$16(final AdNewPostActivity val$activity, final RelativeLayout val$layout) {
        this.val$activity = val$activity;
        this.val$layout = val$layout;
    }

    @Override
    public final void onClick(final View view) {
        AdNewPostActivity.showFieldDialog(this.val$activity, this.val$layout);
    }
}
