/*
 * Serializable record of one query's state and result. The Boolean result is wrapped in
 * QueryResult, so it is written as an object with a result field.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.state.CRDTState
import kotlinx.serialization.Serializable

/**
 * One query's state: the checksum of the query it belongs to, its state, its result and the
 * activations it gives per integration.
 */
@Serializable
data class QueryState(
    val checksum: String,
    val state: CRDTState,
    val result: QueryResult,
    val activations: Map<String, Set<String>>,
)

@Serializable
data class QueryResult(val result: Boolean)
