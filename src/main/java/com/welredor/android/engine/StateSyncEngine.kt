/*
 * Declares the contract of the engine that keeps per-user query states. create takes script text.
 * start takes user and session ids, third-party values, segment ids, lookalike weights and an
 * external state string. The update methods change parts of that input later, and processEvents
 * feeds in events. Results come out through two RxJava observables of string-keyed pairs: one
 * carries QueryStates and the other carries segment lists.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.queryengine.queries.QueryStates
import io.reactivex.Observable
import io.reactivex.Scheduler

/**
 * The engine that runs the project's queries over a user's events and keeps their states.
 */
interface StateSyncEngine {
    val queryStatesObservable: Observable<Pair<String, QueryStates>>

    fun close()

    fun create(script: String)

    /**
     * Returns a String built from the current and last-sent states. It has the same signature as
     * QueryManager.calculateDelta, which produces QueryStates JSON.
     */
    fun calculateDelta(queryState: QueryStates, lastSentState: QueryStates): String

    fun migrateDirect(legacyState: QueryStates)

    fun migrateViaCache(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
    )

    fun mergeMigratedStates(): Pair<QueryStates, String>

    fun processEvents(events: List<Event>)

    fun setEventsCache(cachedEvents: List<Event>)

    fun querySegmentsObservable(): Observable<Pair<String, List<String>>>

    fun engineScheduler(): Scheduler

    fun start(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        externalStateMap: String,
    )

    fun updateData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>,
    )

    fun updateSession(userId: String, sessionId: String)

    /**
     * userId and deviceId default to empty strings, so callers may pass only the state and the
     * clearEnvironment flag.
     */
    fun updateExternalState(
        externalState: String,
        clearEnvironment: Boolean,
        userId: String = "",
        deviceId: String = "",
    ): String

    fun updateInternalState(internal: QueryStates)

    fun updateUser(
        userId: String,
        sessionId: String,
        externalQueryState: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
    )
}
