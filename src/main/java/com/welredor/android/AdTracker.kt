/*
 * Only declares AdProperties, a data class whose fields are all optional and default to null, so
 * callers set just the ones they know by name.
 */
package com.welredor.android

/**
 * Tracks an ad shown with media; its properties go to events under "ad".
 */
interface AdTracker {
    data class AdProperties(
        val title: String? = null,
        val durationInSeconds: Int? = null,
        val isMuted: Boolean? = null,
        val campaignId: String? = null,
        val creativeId: String? = null,
    )
}
