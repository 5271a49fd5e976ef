/*
 * Sits between the AppNexus SDK and the app's listener. Each AdListener callback is passed on
 * unchanged when a listener was given and dropped otherwise. Only the two load callbacks and the
 * failure also write a debug line through the SDK's logger, the failure with its ResultCode; the
 * other callbacks only pass the call on.
 */
package com.welredor.android.appnexus

import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.ResultCode
import com.welredor.android.WelredorSdk

/**
 * Logs the banner's load results and hands every call on to the app's listener, if any.
 */
internal class WelredorAdListener(
    private val listener: AdListener?,
    private val welredor: WelredorSdk,
) : AdListener {
    override fun onAdLoaded(adView: AdView) {
        welredor.logger().d { "AppNexus ad loaded" }
        // The log line is written before the call is passed on, so it appears even when there is
        // no app listener.
        listener?.onAdLoaded(adView)
    }

    override fun onAdLoaded(nativeAdResponse: NativeAdResponse) {
        welredor.logger().d { "AppNexus native ad loaded" }
        listener?.onAdLoaded(nativeAdResponse)
    }

    override fun onAdRequestFailed(adView: AdView, resultCode: ResultCode) {
        welredor.logger().d { "AppNexus ad request failed: $resultCode" }
        listener?.onAdRequestFailed(adView, resultCode)
    }

    override fun onAdExpanded(adView: AdView) {
        listener?.onAdExpanded(adView)
    }

    override fun onAdCollapsed(adView: AdView) {
        listener?.onAdCollapsed(adView)
    }

    override fun onAdClicked(adView: AdView) {
        listener?.onAdClicked(adView)
    }

    override fun onAdClicked(adView: AdView, clickUrl: String) {
        listener?.onAdClicked(adView, clickUrl)
    }

    override fun onLazyAdLoaded(adView: AdView) {
        listener?.onLazyAdLoaded(adView)
    }

    override fun onAdImpression(adView: AdView) {
        listener?.onAdImpression(adView)
    }
}
