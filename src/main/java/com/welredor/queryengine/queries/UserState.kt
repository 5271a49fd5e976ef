/*
 * Bundles what evaluating one user's queries needs. QueryManager reads externalState and returns
 * new instances made with copy rather than changing one in place. create only forwards to the
 * constructor, passing the query states as internalState.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.state.CRDTState

/**
 * A user's query states, the external states the server sent for them and the effects (clock)
 * the queries run with.
 */
data class UserState(
    val queryStates: QueryStates,
    val externalState: Map<String, CRDTState>,
    val effect: QueryEffect,
) {
    companion object {
        fun create(internalState: QueryStates, externalState: Map<String, CRDTState>, effect: QueryEffect): UserState =
            UserState(internalState, externalState, effect)
    }
}
