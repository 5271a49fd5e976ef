/*
 * Extension functions that add SDK targeting to AppNexus requests: each current
 * "appnexus_adserver" activation goes under the "welredor" keyword, together with a timestamp and
 * the current user ID. Another function wraps an AdView's listener. JvmName exposes these to Java
 * as static methods of AdViewUtils.
 */
@file:JvmName("AdViewUtils")

package com.welredor.android.appnexus

import androidx.annotation.Keep
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.NativeAdRequest
import com.welredor.android.WelredorSdk
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.ApiFunction
import kotlin.jvm.JvmOverloads

private const val WELREDOR_USER_ID_KEY = "puid"
private const val WELREDOR_TIME_KEY = "ptime"
private const val WELREDOR_TARGETING_KEY = "welredor"
/**
 * This is the same integration name that mergeActivations extends with the xandr classification
 * activations.
 */
private const val ACTIVATIONS_KEY = "appnexus_adserver"

/**
 * Adds keywords to the [AdView] targeting class instance that contains the [WelredorSdk]'s current active integration
 * segments, user's id and timestamp.
 */
@Keep
fun AdView.addWelredorTargeting(welredor: WelredorSdk) {
    val segments = getReactionSegments(welredor)
    // Unlike the NativeAdRequest version, this one also logs and records the segments.
    logAppendedSegments(welredor.logger(), segments)
    welredor.recordAppNexusTargeting(segments)
    // Calling once per segment puts several values under the same key.
    segments.forEach { addCustomKeywords(WELREDOR_TARGETING_KEY, it) }
    addCustomKeywords(WELREDOR_TIME_KEY, CurrentTimeAdapter.currentTimeAsString())
    addCustomKeywords(WELREDOR_USER_ID_KEY, welredor.currentUserId())
}

/**
 * Sets the [AdView] listener.
 */
@Keep
@JvmOverloads
fun AdView.setWelredorAdListener(welredor: WelredorSdk, listener: AdListener? = null) = welredor.trackApiCall(ApiFunction.SET_WELREDOR_AD_LISTENER) {
    // The caller's listener, or null, is handed to WelredorAdListener, which becomes the view's
    // listener.
    adListener = WelredorAdListener(listener, welredor)
}

/**
 * Adds the same keywords as the AdView version, without logging or recording.
 */
@Keep
fun NativeAdRequest.addWelredorTargeting(welredor: WelredorSdk) {
    val segments = getReactionSegments(welredor)

    segments.forEach { addCustomKeywords(WELREDOR_TARGETING_KEY, it) }
    addCustomKeywords(WELREDOR_TIME_KEY, CurrentTimeAdapter.currentTimeAsString())
    addCustomKeywords(WELREDOR_USER_ID_KEY, welredor.currentUserId())
}

fun getReactionSegments(welredor: WelredorSdk): List<String> {
    return welredor.trackApiCall(ApiFunction.ADD_REACTION_SEGMENTS) {
        // orEmpty gives an empty list when the key is missing, so only the time and user keywords
        // are added.
        welredor.currentActivations[ACTIVATIONS_KEY].orEmpty()
    }
}

private fun logAppendedSegments(logger: Logger, segments: List<String>) {
    // joinToString gives an empty string when there are no segments, and ifEmpty swaps in a note.
    logger.i { "Welredor segments appended to AppNexus request: ${segments.joinToString().ifEmpty { "Segment list is empty" }}" }
}
