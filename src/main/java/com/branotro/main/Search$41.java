/*
 * Ad listener that changes only the visibility of the activity's adContainer: visible when a
 * banner loads, invisible when a request fails. All other callbacks, including native-ad loads,
 * clicks, expansions and impressions, do nothing.
 */
package com.branotro.main;

import android.view.View;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;

/**
 * Banner events of the search screen: the banner slot is shown once an ad has loaded and stays
 * hidden when the request fails.
 */
class Search$41 implements AdListener {
    public final Search activity;

    public Search$41(Search search) {
        this.activity = search;
    }

    @Override
    public final void onAdLoaded(AdView adView) {
        activity.adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Native-ad responses leave the container as it is.
     */
    @Override
    public final void onAdLoaded(NativeAdResponse nativeAdResponse) {
    }

    @Override
    public final void onAdRequestFailed(AdView adView, ResultCode resultCode) {
        // INVISIBLE rather than GONE, so the slot keeps its layout space.
        activity.adContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAdExpanded(AdView adView) {
    }

    @Override
    public final void onAdCollapsed(AdView adView) {
    }

    @Override
    public final void onAdClicked(AdView adView) {
    }

    @Override
    public final void onAdClicked(AdView adView, String clickUrl) {
    }

    @Override
    public final void onLazyAdLoaded(AdView adView) {
    }

    @Override
    public final void onAdImpression(AdView adView) {
    }
}
