/*
 * Animation listener that, when its animation ends with code 35, collapses a section. It hides the
 * view with the stored id and resets the header row's background and arrow icon; any other code
 * leaves every view untouched.
 */
package com.branotro.main;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvolix.branotro.R;

class AdNewPostActivity$39 implements Animation.AnimationListener {
    public final AdNewPostActivity activity;
    public final int animationCode;
    public final int hideViewId;
    public final LinearLayout row;

    public AdNewPostActivity$39(AdNewPostActivity activity, int animationCode, int hideViewId, LinearLayout row) {
        this.activity = activity;
        this.animationCode = animationCode;
        this.hideViewId = hideViewId;
        this.row = row;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Only code 35 acts; any other code given to the constructor makes onAnimationEnd do
        // nothing.
        if (this.animationCode == 35) {
            // GONE, so the hidden view also gives up its layout space.
            this.activity.findViewById(this.hideViewId).setVisibility(View.GONE);
            // Resets the header row to a grey background, and the row's third child (index 2) gets
            // the down arrow, so that child must be an ImageView or the cast fails.
            this.row.setBackgroundColor(this.activity.getResources().getColor(R.color.parentgrey));
            ((ImageView) this.row.getChildAt(2)).setImageResource(R.drawable.down_arrow);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
