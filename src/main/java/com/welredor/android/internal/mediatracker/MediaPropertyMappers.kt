/*
 * Turns ad and video property objects into EventProperties payloads, each nested under a single
 * top-level key, "ad" or "video". The string constants below are the payload keys, and each
 * property value is handed to EventProperties.from unchanged. The video mapping adds a third level
 * for subtitle settings.
 */
package com.welredor.android.internal.mediatracker

import com.welredor.android.AdTracker
import com.welredor.android.EventProperties
import com.welredor.android.MediaTracker

/**
 * AD is the outer key of the ad payload; the five keys after it name entries inside that nested
 * object.
 */
private const val AD = "ad"
private const val TITLE = "title"
private const val DURATION = "duration"
private const val MUTED = "muted"
private const val CAMPAIGN_ID = "campaign_id"
private const val CREATIVE_ID = "creative_id"

/**
 * VIDEO is the outer key of the video payload; the keys after it are its nested entries.
 */
private const val VIDEO = "video"
private const val GENRE = "genre"
private const val CONTENT_TYPE = "content_type"
private const val AGE_RATING = "age_rating"
private const val RUNTIME = "runtime"
private const val COUNTRY = "country"
private const val ORIGINAL_LANGUAGE = "original_language"
private const val AUDIO_LANGUAGE = "audio_language"
private const val SUBTITLES = "subtitles"
/**
 * These two keys sit inside the SUBTITLES object, so "enabled" and "language" never appear
 * directly under "video".
 */
private const val SUBTITLES_ENABLED = "enabled"
private const val SUBTITLES_LANGUAGE = "language"
private const val SEASON_NUMBER = "season_number"
private const val EPISODE_NUMBER = "episode_number"
private const val CONSECUTIVE_EPISODES = "consecutive_episodes"
private const val IAB_CATEGORIES = "iab_categories"

/**
 * The result has one entry, "ad", holding five fields; e.g. title "Promo" is stored under ad →
 * title.
 */
internal fun AdTracker.AdProperties.toEventProperties(): EventProperties =
    EventProperties.from(
        AD to
                EventProperties.from(
                    TITLE to title,
                    DURATION to durationInSeconds,
                    MUTED to isMuted,
                    CAMPAIGN_ID to campaignId,
                    CREATIVE_ID to creativeId
                )
    )

/**
 * The result nests three deep: video → subtitles → enabled/language. runtimeSec is stored under
 * the key "runtime".
 */
internal fun MediaTracker.VideoProperties.toEventProperties(): EventProperties =
    EventProperties.from(
        VIDEO to
                EventProperties.from(
                    TITLE to title,
                    GENRE to genre,
                    CONTENT_TYPE to contentType,
                    AGE_RATING to ageRating,
                    RUNTIME to runtimeSec,
                    COUNTRY to country,
                    ORIGINAL_LANGUAGE to originalLanguage,
                    AUDIO_LANGUAGE to audioLanguage,
                    SUBTITLES to
                            EventProperties.from(
                                SUBTITLES_ENABLED to areSubtitlesEnabled,
                                SUBTITLES_LANGUAGE to subtitlesLanguage
                            ),
                    SEASON_NUMBER to seasonNumber,
                    EPISODE_NUMBER to episodeNumber,
                    CONSECUTIVE_EPISODES to consecutiveEpisodes,
                    IAB_CATEGORIES to iabCategories
                )
    )
