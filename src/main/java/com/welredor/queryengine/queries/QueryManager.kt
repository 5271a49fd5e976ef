/*
 * Applies a project definition to user states, and can only be built through create because the
 * constructor is private. calculateDelta keeps a query's whole state when lastSent has no entry
 * for its id; otherwise it stores MungerImpl.delta of the two states. Ids found only in lastSent
 * are left out. updateExternalState merges the server's states with MungerImpl.join.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PJson
import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.MungerImpl

/**
 * Stand-in for the SDK's query engine, which is not rebuilt here (DESIGN.md): it evaluates no
 * query, so events and environments leave the user state as it is; deltas and external states go
 * through the state algebra (MungerImpl).
 */
class QueryManager<P> private constructor(private val definition: ProjectDefinition) {
    /**
     * Pairs the user state with error messages; every method here returns an empty error list.
     */
    data class Result(val userState: UserState, val errors: List<String>)

    /**
     * Reads the definition on each access, so it always reflects the queries the manager was
     * created with.
     */
    val queryIds: Set<String>
        get() = definition.queries.keys

    fun initialise(userState: UserState, sessionId: String, events: List<*>): Result = Result(userState, emptyList())

    fun updateEnvironment(userState: UserState, environment: PartialEnvironment): Result = Result(userState, emptyList())

    fun processEvents(userState: UserState, events: List<*>): Result = Result(userState, emptyList())

    /**
     * Each query's state less what was last sent for it, as QueryStates JSON (the delta keeps what
     * its left side has beyond its right).
     */
    fun calculateDelta(queryStates: QueryStates, lastSent: QueryStates): String =
        QueryStates.create(
            queryStates.states.mapValues { (id, state) ->
                lastSent.states[id]?.let { state.copy(state = MungerImpl.delta(state.state, it.state)) } ?: state
            }
        ).toJson()

    /**
     * Joins the given external states (JSON, by query id) into the user's; gives the new user state
     * and the joined states as JSON.
     */
    fun updateExternalState(userState: UserState, externalState: String): Pair<Result, String> {
        // The text must be a JSON object mapping query ids to CRDTState; malformed input makes
        // decodeFromString throw.
        val incoming: Map<String, CRDTState> = PJson.decodeFromString(externalState)
        // Walks the union of stored and incoming ids and uses the empty state for a side that has
        // no entry. Stored {a} and incoming {b} join to {a, b}.
        val joined = (userState.externalState.keys + incoming.keys).associateWith {
            MungerImpl.join(userState.externalState[it] ?: CRDTState.empty, incoming[it] ?: CRDTState.empty)
        }
        // Returns the joined map twice: inside the new user state and re-encoded as JSON. The
        // query states are copied over unchanged.
        return Result(userState.copy(externalState = joined), emptyList()) to PJson.encodeToString(joined)
    }

    companion object {
        fun <P> create(
            definition: ProjectDefinition,
            propertyType: PropertyType<P>,
            digest: (ByteArray) -> ByteArray,
            encoder: (ByteArray) -> String,
        ): QueryManager<P> = QueryManager(definition)
    }
}
