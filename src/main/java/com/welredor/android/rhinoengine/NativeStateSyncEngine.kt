/*
 * Adapts a QueryManager built from a JSON project definition to the StateSyncEngine interface,
 * holding one user's query state and publishing it through Rx subjects. create parses the script
 * into a QueryManager. start or updateUser then builds a UserState and runs startEngine, which
 * replays cached events, applies the environment and finally publishes the user id. Later calls
 * such as processEvents, updateData, updateSession and updateExternalState go through doOperation,
 * whose Result reaches handleQueryResult; that stores the new UserState and emits its query
 * states. The mutating overrides are @Synchronized and share the instance's mutable fields, and
 * create must run before start or updateUser.
 */
package com.welredor.android.rhinoengine

import android.util.Base64

import arrow.core.None
import arrow.core.Option
import arrow.core.Some

import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.engine.EngineTracker
import com.welredor.android.engine.WelredorOutOfMemoryException
import com.welredor.android.engine.StateSyncEngine
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.logging.Logger
import com.welredor.queryengine.PJson
import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.queries.PartialEnvironment
import com.welredor.queryengine.queries.ProjectDefinition
import com.welredor.queryengine.queries.QueryEffect
import com.welredor.queryengine.queries.QueryManager
import com.welredor.queryengine.queries.QueryStates
import com.welredor.queryengine.queries.UserState
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.ExtendedAlgebra
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject

import java.security.MessageDigest

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

internal class NativeStateSyncEngine(
    moshi: Moshi,
    private val engineScheduler: Scheduler,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val engineTracker: EngineTracker? = null
) : StateSyncEngine {

    private val eventListAdapter: JsonAdapter<List<Event>> = moshi.adapter(Types.newParameterizedType(List::class.java, Event::class.java))
    /**
     * Serializes the per-query map of checksum to state that mergeMigratedStates returns.
     */
    private val mappedQueriesAdapter: JsonAdapter<Map<String, Map<String, Any>>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java)
    private val environmentAdapter: JsonAdapter<Environment> = moshi.adapter(Environment::class.java)

    /**
     * Holds None until startEngine has finished both of its operations, and is reset to None while
     * a user is being set up.
     */
    private val userIdSubject: BehaviorSubject<Option<String>> = BehaviorSubject.createDefault(None)
    /**
     * Holds the latest query states from handleQueryResult; as a BehaviorSubject it replays the
     * current value to each new subscriber.
     */
    internal val queryStateSubject: BehaviorSubject<QueryStates> = BehaviorSubject.createDefault(QueryStates.create(emptyMap()))
    /**
     * A fresh MessageDigest is obtained on each call, so no digest instance is shared between
     * threads.
     */
    private val sha1Function: (ByteArray) -> ByteArray = { bytes -> MessageDigest.getInstance("SHA-1").digest(bytes) }
    /**
     * NO_WRAP keeps the encoded output on one line without line breaks.
     */
    private val encodeBase64Function: (ByteArray) -> String = { bytes -> Base64.encodeToString(bytes, Base64.NO_WRAP) }

    /**
     * Replayed by the init operation in startEngine and by mergeMigratedStates; changing it does
     * not affect an engine that is already running.
     */
    private var eventsCache: List<Event> = emptyList()
    private var queryManager: QueryManager<Any>? = null
    private var userState: UserState? = null

    /**
     * Set only by updateInternalState; start fails its check while this is still null.
     */
    private var internalState: QueryStates? = null
    /**
     * Replaced with the decoded new state on each successful updateExternalState;
     * mergeMigratedStates seeds its replay from it.
     */
    private var externalStateMap: Map<String, CRDTState> = emptyMap()

    /**
     * These three record the last environment inputs, so updateData can skip a call whose inputs
     * have not changed.
     */
    private var lastTpd: Map<String, List<String>>? = null
    private var lastLookalike: LookalikeData? = null
    private var lastSegments: Set<String>? = null

    /**
     * switchMap drops the previous user's inner stream when the id changes, so each state is
     * tagged with the current user id; distinctUntilChanged suppresses repeated identical pairs.
     */
    override val queryStatesObservable: Observable<Pair<String, QueryStates>> =
        userIdSubject.switchMap { maybeUserId ->
            maybeUserId.fold(
                {
                    // While no user is set, nothing is emitted, even if queryStateSubject changes.
                    Observable.empty<Pair<String, QueryStates>>()
                },
                { userId ->
                    queryStateSubject.map { queryStates -> userId to queryStates }.distinctUntilChanged()
                }
            )
        }

    /**
     * Example: a model with id "m1" and weights {"a": 0.5} becomes {"m1": {"1p": {"a": 0.5}}}; if
     * two models share an id, toMap keeps the later one.
     */
    private fun asJsonMap(data: LookalikeData): Map<String, Map<String, Map<String, Double>>> =
        data.models.map { model ->
            model.id to mapOf("1p" to model.weights)
        }.toMap()

    /**
     * Lets the query engine read plain decoded values (List, Map, Number, Boolean, String); any
     * value of an unsupported kind yields null rather than an exception.
     */
    private val propertyType: PropertyType<Any> = object : PropertyType<Any> {
        // Returns null both for non-lists and for an index out of range.
        override fun arrayIndex(p: Any, i: Int): Any? = (p as? List<*>)?.getOrNull(i)

        override fun arrayLength(p: Any): Int? = (p as? List<*>)?.size

        // A number counts as true unless it equals zero, so 0 gives false and 2 gives true;
        // strings give null.
        override fun asBoolean(p: Any): Boolean? =
            when (p) {
                is Boolean -> p
                is Number -> p.toDouble() != 0.0
                else -> null
            }

        // Booleans are coerced, so true reads as 1.0 and false as 0.0.
        override fun asNumber(p: Any): Double? =
            when (p) {
                is Number -> p.toDouble()
                is Boolean -> if (p) 1.0 else 0.0
                else -> null
            }

        override fun asPropertyObject(p: Any): PropertyObject<Any>? = (p as? Map<*, *>)?.let { MapPropertyObject(it) }

        override fun asString(p: Any): String? = p as? String

        // Numbers are truncated to Long, so 1.9 becomes 1; strings are parsed by DateAdapter and
        // give null when no date results.
        override fun asTime(p: Any): Long? =
            when (p) {
                is Number -> p.toLong()
                is String -> DateAdapter.fromDateString(p)?.time
                else -> null
            }

        // Walks nested maps one key at a time. For example, {"a": {"b": 3}} with path ["a","b"]
        // gives 3, and path ["a","b","c"] gives null because 3 is not a Map. An empty path returns
        // p itself when it is a Map.
        override fun getProperty(p: Any, path: List<String>): Any? =
            path.fold<String, Any?>((p as? Map<*, *>)) { accumulator, part ->
                when (accumulator) {
                    is Map<*, *> -> accumulator[part]
                    else -> null
                }
            }
    }

    /**
     * The user state is stored before errors are examined, so later operations build on this
     * result even when it carries errors. Each error is logged on its own and then reported once,
     * joined by newlines.
     */
    private fun handleQueryResult(operation: String, result: QueryManager.Result) {
        userState = result.userState
        result.errors.forEach {
            logger.e { "Got error ($operation): $it" }
        }

        if (result.errors.isNotEmpty()) {
            errorReporter.report(result.errors.joinToString("\n"))
        }

        val next = result.userState
        queryStateSubject.onNext(next.queryStates)
        engineTracker?.trackCall(
            operationName = "state_change",
            call = mapOf("delta" to next.queryStates.toJson())
        )
    }

    /**
     * Always false while the subject holds None, because the fold yields null.
     */
    private fun isUserId(userId: String) = userIdSubject.value?.fold({ null }, { it }) == userId

    /**
     * The steps run in order: hide the user, init with cached events, apply the environment, then
     * republish the user. If either operation throws, the user id stays None and no states are
     * passed on.
     */
    private fun startEngine(
        manager: QueryManager<Any>,
        userId: String,
        sessionId: String,
        tpd: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        // Emit None on the user id observable so no query states are passed on while the engine is set up.
        userIdSubject.onNext(None)
        // Clears the previous user's states so the subject never holds them once this user is
        // published.
        queryStateSubject.onNext(QueryStates.create(emptyMap()))

        // Replays eventsCache for this session on top of the UserState prepared by the caller.
        doOperation("init") { _, userState ->
            engineTracker?.trackCall(
                operationName = "init",
                call = mapOf(
                    "internal_state" to userState.queryStates.toJson(),
                    "environment" to """{ "sessionId" : "$sessionId" }""",
                    "event_history" to eventListAdapter.toJson(eventsCache)
                )
            )
            manager.initialise(userState, sessionId, eventsCache)
        }

        lastTpd = tpd
        lastLookalike = lookalike
        // For example, segments {"s1"} with query ids {"q1"} gives {"s1","q1"}. This set goes only
        // to the tracker log; the manager receives segments alone.
        val next: Set<String> = segments + (queryManager?.queryIds ?: emptySet<String>())
        lastSegments = segments
        doOperation("updateEnvironment (init)") { e, userState ->
            engineTracker?.trackCall(
                operationName = "updateEnvironment",
                call = mapOf("environment" to environmentAdapter.toJson(mapDataToEnvironmentForLogging(tpd, lookalike, next)))
            )
            e.updateEnvironment(userState, mapDataToEnvironment(tpd, lookalike, segments))
        }
        // Reached only if both operations above returned, which re-enables queryStatesObservable
        // for this user.
        userIdSubject.onNext(Some(userId))
    }

    private fun Any.toCRDTState(): CRDTState = PJson.decodeFromString(anyAdapter.toJson(this))

    @Synchronized
    override fun close() {
        // Only the manager is dropped. Later calls that need it fail their checks, but userState
        // and the caches are kept.
        queryManager = null
    }

    @Synchronized
    override fun create(script: String) {
        // Replaces any existing manager but leaves userState untouched, so the new manager works
        // on the old state until start or updateUser runs.
        queryManager = QueryManager.create(
            Json.decodeFromString<ProjectDefinition>(script),
            propertyType,
            sha1Function,
            encodeBase64Function
        )
        engineTracker?.trackCall("script", mapOf("js" to script))
    }

    @Synchronized
    override fun calculateDelta(queryState: QueryStates, lastSentState: QueryStates): String {
        logger.d { "JAVASCRIPT: calculateDelta(queryState = $queryState, lastSentState = $lastSentState)" }
        // Out-of-memory errors are rethrown as WelredorOutOfMemoryException
        try {
            val queryManager = this.queryManager
            // Null when no manager exists; the tracker call below still runs before checkNotNull
            // throws IllegalStateException.
            val result = queryManager?.calculateDelta(queryState, lastSentState)

            engineTracker?.trackCall(
                operationName = "calculateDelta",
                call = mapOf(
                    "stateMap" to queryState.toJson(),
                    "lastSent" to lastSentState.toJson()
                )
            )

            return checkNotNull(result) { "Engine not initialised." }
        } catch (e: OutOfMemoryError) {
            // Wraps the error so callers can catch it as an exception type rather than an Error.
            throw WelredorOutOfMemoryException(e)
        }
    }

    @Synchronized
    override fun migrateDirect(legacyState: QueryStates) {
        // No-op.
    }

    @Synchronized
    override fun migrateViaCache(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        // No-op.
    }

    @Synchronized
    override fun mergeMigratedStates(): Pair<QueryStates, String> {
        // Replays eventsCache from empty internal state plus the last stored external state. It
        // returns the states with their CRDT content set to Null, together with JSON keyed by
        // query id, for example {"q": {"c": state}} for query "q" with checksum "c".
        val manager = queryManager
        check(manager != null) { "Engine not initialized" }

        val internalState = QueryStates.create(emptyMap())
        val externalState = externalStateMap

        val init = UserState.create(internalState, externalState, QueryEffect.createDefault { System.currentTimeMillis() })
        val result = manager.processEvents(init, eventsCache)
        val us = result.userState.queryStates.states.mapValues { (_, qs) ->
            qs.copy(state = CRDTState(ExtendedAlgebra.Null))
        }

        val custom = result.userState.queryStates.states.mapValues { (_, qs) -> mapOf(qs.checksum to qs.state) }

        // Publishes and stores the full replayed states, including their CRDT content, even though
        // the returned QueryStates have it cleared.
        handleQueryResult("process", result)

        return QueryStates.create(us) to mappedQueriesAdapter.toJson(custom)
    }

    @Synchronized
    override fun processEvents(events: List<Event>) {
        logger.d { "JAVASCRIPT: processEvents(${events.size})"}

        // Requires a prior start or updateUser; otherwise doOperation throws because userState is
        // null.
        doOperation("processEvents") { manager, userState ->
            engineTracker?.trackCall(
                operationName = "process",
                call = mapOf("events" to eventListAdapter.toJson(events))
            )
            manager.processEvents(userState, events)
        }
    }

    @Synchronized
    override fun setEventsCache(cachedEvents: List<Event>) {
        eventsCache = cachedEvents
    }

    /**
     * Derives segment lists from each user-tagged state, so this stream is also silent while no
     * user is set.
     */
    override fun querySegmentsObservable(): Observable<Pair<String, List<String>>> =
        queryStatesObservable.map { (userId, queryStates) -> Pair(userId, queryStates.cohorts()) }

    override fun engineScheduler() = engineScheduler

    @Synchronized
    override fun start(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        externalStateMap: String
    ) {
        logger.d { "JAVASCRIPT: updateScript(userId = $userId, sessionId = $sessionId)" }

        // Decodes the JSON parameter, which shadows the field of the same name. Malformed JSON
        // throws here before any state changes, and the field itself is not updated.
        val externalState: Map<String, CRDTState> = Json.decodeFromString((externalStateMap))

        val manager = queryManager
        check(manager != null) { "Engine not initialized" }

        // Requires updateInternalState to have run first; updateUser calls it for its own path.
        val internalState = internalState
        check(internalState != null) { "Internal state is null" }

        userState = UserState.create(internalState, externalState, QueryEffect.createDefault { System.currentTimeMillis() })

        startEngine(manager, userId, sessionId, thirdParty, segments, lookalike)

        logger.d { "JAVASCRIPT: updateScript($sessionId) end" }
    }

    @Synchronized
    override fun updateData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    ) {
        // Ignores calls for a user other than the published one, and all calls while no user is
        // published.
        if (!isUserId(userId)) return

        // If all three inputs equal the last ones sent, the call does nothing and no tracker entry
        // is written.
        val differences = (thirdParty != lastTpd) || (lookalike != lastLookalike) || (segments != lastSegments)
        if (!differences) return

        lastTpd = thirdParty
        lastLookalike = lookalike
        lastSegments = segments

        logger.d { "JAVASCRIPT: updateData(userId = $userId, segments = $segments)" }

        doOperation("updateData") { manager, userState ->
            engineTracker?.trackCall(
                operationName = "updateEnvironment",
                call = mapOf("environment" to environmentAdapter.toJson(mapDataToEnvironmentForLogging(thirdParty, lookalike, segments)))
            )
            manager.updateEnvironment(userState, mapDataToEnvironment(thirdParty, lookalike, segments))
        }
    }

    @Synchronized
    override fun updateSession(userId: String, sessionId: String) {
        if (!isUserId(userId)) return

        logger.d { "JAVASCRIPT: updateSession" }
        doOperation("updateSession") { manager, userState ->
            engineTracker?.trackCall(
                operationName = "updateEnvironment",
                call = mapOf("environment" to environmentAdapter.toJson(Environment(sessionId = sessionId)))
            )
            // Sends only the session id in a partial environment.
            manager.updateEnvironment(userState, PartialEnvironment(sessionId = sessionId))
        }
    }

    @Synchronized
    override fun updateExternalState(
        externalState: String,
        clearEnvironment: Boolean,
        userId: String,
        deviceId: String
    ): String {
        logger.d { "JAVASCRIPT: updateExternalState($externalState)" }

        // Throws when no manager exists. When the manager exists but userState is still null, the
        // else branch reports the problem and returns "{}".
        val manager = queryManager ?: throw IllegalStateException("Engine not initialised.")
        val userState = userState
        if (userState != null) {
            val (result, newState) = manager.updateExternalState(userState, externalState)

            engineTracker?.trackCall(
                operationName = "updateExternalState",
                call = mapOf("externalState" to externalState)
            )

            handleQueryResult("updateExternalState", result)
            // Runs after handleQueryResult, so the empty environment is applied to the state that
            // the external update produced.
            if (clearEnvironment) {
                doOperation("updateEnvironment (externalState)") { m, us ->
                    engineTracker?.trackCall(
                        operationName = "updateEnvironment",
                        call = mapOf("environment" to "{}")
                    )
                    m.updateEnvironment(us, PartialEnvironment())
                }
            }

            // Throws on malformed JSON after the state has already been updated and published.
            externalStateMap = Json.decodeFromString((newState))

            return newState
        } else {
            errorReporter.report("QueryManager is null when attempting to updateExternalState", IllegalStateException("QueryManager is not initialised"))
            return "{}"
        }
    }

    /**
     * Both lookups throw IllegalStateException via error(). The result is always passed to
     * handleQueryResult, even when it carries errors.
     */
    private fun doOperation(
        opName: String,
        operation: (QueryManager<Any>, userState: UserState) -> QueryManager.Result
    ) {
        val qm = queryManager ?: error("Query manager is null")
        val us = userState ?: error("User state is null")

        val res = operation(qm, us)
        logger.d { "Operation: $opName" }
        logger.d { "Operation result: $res" }

        handleQueryResult(opName, res)
    }

    @Synchronized
    override fun updateInternalState(internal: QueryStates) {
        internalState = internal
    }

    @Synchronized
    override fun updateUser(
        userId: String,
        sessionId: String,
        externalQueryState: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        logger.d { "JAVASCRIPT: updateUser(userId = $userId, sessionId = $sessionId, segments = ${segments})" }

        val manager = queryManager
        check(manager != null) { "Engine not initialized" }

        // These resets make the new user start with no cached events and empty internal state; the
        // call to updateExternalState then stores its result as userState before startEngine runs
        // init on it.
        setEventsCache(emptyList())
        updateInternalState(QueryStates.create(emptyMap()))
        userState = UserState.create(QueryStates.create(emptyMap()), emptyMap(), QueryEffect.createDefault { System.currentTimeMillis() })
        updateExternalState(externalQueryState, false)
        startEngine(manager, userId, sessionId, thirdParty, segments, lookalike)

        logger.d { "JAVASCRIPT: updateUser($sessionId) end" }
    }

    private fun mapDataToEnvironment(
        tpd: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    ): PartialEnvironment =
        PartialEnvironment(
            thirdPartyData = tpd.mapToSegmentsMap(segments),
            lookalikeScores = asJsonMap(lookalike)
        )

    /**
     * Builds the same content as mapDataToEnvironment, but as an Environment that
     * environmentAdapter can serialize for the tracker.
     */
    private fun mapDataToEnvironmentForLogging(
        tpd: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    ): Environment =
        Environment(
            thirdPartyData = tpd.mapToSegmentsMap(segments),
            lookalikeScores = asJsonMap(lookalike)
        )

    /**
     * Example: {"x": ["a","b"]} with segments {"s"} gives {"x": {"a": true, "b": true}, "1p":
     * {"s": true}}. Any "1p" key already in the input is replaced by the first-party segments.
     */
    private fun Map<String, List<String>>.mapToSegmentsMap(segments: Set<String>): Map<String, Map<String, Boolean>> =
        mapValues { (_, vs) ->
            vs.map { v -> v to true }.toMap()
        }.toMutableMap().apply {
            put("1p", segments.map { segment -> segment to true }.toMap())
        }
}
