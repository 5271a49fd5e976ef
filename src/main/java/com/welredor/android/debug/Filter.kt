/*
 * Each constant carries a predicate over a debug entry. ALL accepts every entry, TARGETING accepts
 * only AdRequest instances, and the other filters reject all entries.
 */
package com.welredor.android.debug

/**
 * The debug view's filters and the actions each one shows. Event, identity and cohort actions come
 * from the SDK's engine, which is not in this part, so those filters match none of the actions here.
 */
enum class Filter(val instanceFilter: (DebugAction) -> Boolean) {
    ALL({ true }),
    EVENTS({ false }),
    IDENTITY({ false }),
    TARGETING({ it is AdRequest }),
    COHORTS({ false }),
}
