/*
 * Wraps the map from id to state and encodes it with the shared PJson settings, which skip unknown
 * keys when reading. cohorts sorts the ids, so the output order does not depend on map order: true
 * results for b and a give [a, b].
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PJson
import kotlinx.serialization.Serializable

/**
 * The states of all queries by query id.
 */
@Serializable
data class QueryStates(val states: Map<String, QueryState>) {
    fun toJson(): String = PJson.encodeToString(serializer(), this)

    /**
     * The ids of the queries whose result is true.
     */
    fun cohorts(): List<String> = states.filterValues { it.result.result }.keys.sorted()

    companion object {
        fun create(states: Map<String, QueryState>): QueryStates = QueryStates(states)
    }
}
