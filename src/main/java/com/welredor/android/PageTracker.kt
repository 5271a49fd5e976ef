/*
 * Keeps a page's state: pause works only from ACTIVE, resume only from PAUSED, and close from
 * either, while CLOSED is final. Each actual change is logged at debug level with the title.
 */
package com.welredor.android

import android.net.Uri
import com.welredor.android.logging.Logger

/**
 * One tracked page view, paused and resumed with its screen and closed when the screen goes.
 * Stand-in: the SDK's server, which would receive the page's activity, is an ad-targeting service
 * and is not rebuilt (DESIGN.md), so the tracker keeps its page and state and logs them.
 */
class PageTracker internal constructor(
    val properties: EventProperties,
    val title: String,
    val url: Uri?,
    private val logger: Logger,
) {
    enum class State { ACTIVE, PAUSED, CLOSED }

    var state: State = State.ACTIVE
        private set

    fun pause() = move(State.ACTIVE, State.PAUSED)

    fun resume() = move(State.PAUSED, State.ACTIVE)

    fun close() {
        if (state != State.CLOSED) move(state, State.CLOSED)
    }

    /**
     * Checks against the current state, so repeated or out-of-order calls do nothing: pausing
     * twice logs once.
     */
    private fun move(from: State, to: State) {
        if (state == from) {
            state = to
            logger.d { "Page $title: $to" }
        }
    }
}
