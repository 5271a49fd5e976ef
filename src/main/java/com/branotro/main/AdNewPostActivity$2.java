/*
 * Clickable span for the terms link: a tap opens Url.marketTermsUrl in the browser through
 * Utility.openUrlInBrowser, and the link is drawn in its own style.
 */
package com.branotro.main;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

class AdNewPostActivity$2 extends ClickableSpan {
    public final AdNewPostActivity val$activity;

    public AdNewPostActivity$2(final AdNewPostActivity val$activity) {
        this.val$activity = val$activity;
    }

    @Override
    public final void onClick(final View view) {
        Utility.openUrlInBrowser(this.val$activity, Url.marketTermsUrl);
    }

    @Override
    public final void updateDrawState(final TextPaint textPaint) {
        // Draws the linked text without an underline and in the colorControlActivated colour, so
        // it stands apart from the surrounding text only by colour.
        textPaint.setUnderlineText(false);
        textPaint.setColor(this.val$activity.getResources().getColor(R.color.colorControlActivated));
    }
}
