/*
 * Waits for a section header's animation to end, then restores its white background and black
 * title text (child 1), focuses that title and scrolls it into view. It also switches the arrow at
 * child 2 to up and records the header's tag in adData2 as openSection. Start and repeat need no
 * action.
 */
package com.branotro.main;

import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvolix.branotro.R;


class AdNewPostActivity$38 implements Animation.AnimationListener {
    public final AdNewPostActivity this$0;
    public final LinearLayout val$parentLayout;

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.val$parentLayout.setBackgroundColor(this.this$0.getResources().getColor(R.color.white));
        com.rey.material.widget.TextView textView = (com.rey.material.widget.TextView)this.val$parentLayout.getChildAt(1);
        textView.setTextColor(this.this$0.getResources().getColor(R.color.black));
        textView.requestFocus();
        this.this$0.scrollToViewIfHidden(textView);
        ((ImageView)this.val$parentLayout.getChildAt(2)).setImageResource(R.drawable.up_arrow);
        try {
            // The tag is joined onto an empty string, so a null tag would be stored as the text
            // "null".
            this.this$0.adData2.put("openSection", "" + this.val$parentLayout.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    public AdNewPostActivity$38(AdNewPostActivity adNewPostActivity, LinearLayout linearLayout) {
        this.this$0 = adNewPostActivity;
        this.val$parentLayout = linearLayout;
    }
}
