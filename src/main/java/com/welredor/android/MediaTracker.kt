/*
 * Declares only VideoProperties, a data class of optional fields that default to null, so a caller
 * names just the ones it knows, such as title and runtimeSec; equality and copy come from the data
 * class.
 */
package com.welredor.android

/**
 * Tracks a played video; its properties go to events under "video".
 */
interface MediaTracker {
    data class VideoProperties(
        val title: String? = null,
        val genre: String? = null,
        val contentType: String? = null,
        val ageRating: String? = null,
        val runtimeSec: Int? = null,
        val country: String? = null,
        val originalLanguage: String? = null,
        val audioLanguage: String? = null,
        val areSubtitlesEnabled: Boolean? = null,
        val subtitlesLanguage: String? = null,
        val seasonNumber: Int? = null,
        val episodeNumber: Int? = null,
        val consecutiveEpisodes: Int? = null,
        val iabCategories: List<String>? = null,
    )
}
