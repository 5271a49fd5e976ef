/*
 * Tracks how far a media item has played as an immutable state machine in which Paused and Resumed
 * hold positions and Stopped ends tracking. Each transition returns a new state, moves a Resumed
 * position forward by the time elapsed since its timestamp, and passes the furthest position
 * reached to the callback. Callers must keep the returned state and give timestamps on the same
 * millisecond scale as positions.
 */
package com.welredor.android

internal sealed class MediaState {

    /**
     * maxPositionMs is only ever raised through Math.max, so the reported furthest position never
     * shrinks while running.
     */
    sealed class Running(open val maxPositionMs: Long) : MediaState() {

        data class Resumed(
            val resumedTimestamp: Long,
            val resumedPosition: Long,
            override val maxPositionMs: Long,
        ) : Running(maxPositionMs)

        data class Paused(
            override val maxPositionMs: Long,
            val pausedPosition: Long,
        ) : Running(maxPositionMs)
    }

    object Stopped : MediaState()

    /**
     * A seek moves the position but cannot lower the maximum; Stopped ignores the call and skips
     * the callback.
     */
    fun resume(seekPositionMs: Long?, timestamp: Long, updatePercentageViewed: (Long) -> Unit): MediaState {
        // Negative seek positions are clamped to the start of the media
        val seekPosition = seekPositionMs?.coerceAtLeast(0L)
        return when (this) {
            is Running.Paused -> Running.Resumed(
                resumedTimestamp = timestamp,
                resumedPosition = seekPosition ?: pausedPosition,
                maxPositionMs = Math.max(seekPosition ?: 0L, maxPositionMs),
            ).also { updatePercentageViewed(it.maxPositionMs) }

            is Running.Resumed -> {
                // Example: resumed at timestamp 1000 at position 5000 with max 5000, resume(2000L,
                // 3000) gives position 2000 and max 7000.
                val timeSinceResumedTimestamp = (timestamp - resumedTimestamp)
                val resumedPosition = resumedPosition + timeSinceResumedTimestamp
                Running.Resumed(
                    resumedTimestamp = timestamp,
                    resumedPosition = seekPosition ?: resumedPosition,
                    maxPositionMs = Math.max(seekPosition ?: 0L, Math.max(resumedPosition, maxPositionMs)),
                ).also { updatePercentageViewed(it.maxPositionMs) }
            }

            is Stopped -> this
        }
    }

    /**
     * Pausing an already Paused or Stopped state returns it unchanged and does not report.
     */
    fun pause(timestamp: Long, updatePercentageViewed: (Long) -> Unit): MediaState =
        when (this) {
            is Running.Resumed -> {
                val timeSinceResumedTimestamp = (timestamp - resumedTimestamp)
                val resumedPosition = resumedPosition + timeSinceResumedTimestamp
                Running.Paused(
                    pausedPosition = resumedPosition,
                    maxPositionMs = Math.max(resumedPosition, maxPositionMs),
                ).also { updatePercentageViewed(it.maxPositionMs) }
            }

            is Running.Paused -> this
            is Stopped -> this
        }

    /**
     * A Paused state stops without reporting, since its maximum was already reported when it
     * paused.
     */
    fun stop(timestamp: Long, updatePercentageViewed: (Long) -> Unit): MediaState =
        when (this) {
            is Running.Resumed -> {
                val timeSinceResumedTimestamp = (timestamp - resumedTimestamp)
                val resumedPosition = resumedPosition + timeSinceResumedTimestamp
                updatePercentageViewed(Math.max(resumedPosition, maxPositionMs))
                Stopped
            }

            is Running.Paused -> Stopped
            is Stopped -> this
        }
}
