/*
 * Clickable text span that opens the app-promotion web page for one ad in the browser. The span is
 * drawn without underline, in the colorControlActivated color.
 */
package com.branotro.main;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

class AdNewPostActivity$45 extends ClickableSpan {
    public final AdNewPostActivity activity;
    public final String adId;

    public AdNewPostActivity$45(AdNewPostActivity activity, String adId) {
        this.activity = activity;
        this.adId = adId;

    }

    @Override
    public final void onClick(View textView) {
        // isFirstLoad is the flag that the $48 dismiss listener checks before it opens
        // OwnAdActivity.
        this.activity.isFirstLoad = true;
        Utility.isDebugMode = true;
        // The ad id is appended as the id_ad query value as it stands, with no encoding.
        Utility.openUrlInBrowser(this.activity, Url.webUrl + "app-promotion?id_ad=" + this.adId);
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // super applies the default link look first; the underline is then turned off and the
        // color replaced.
        ds.setUnderlineText(false);
        ds.setColor(this.activity.getResources().getColor(R.color.colorControlActivated));
    }
}
