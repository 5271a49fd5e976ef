package com.welredor.queryengine.state

/**
 * One node of a state: the operations its tuple slots combine with (null when it has none of its
 * own) and its payload (null when empty).
 */
data class StateNode(
    val operations: List<PrimitiveOperation>?,
    val payload: StatePayload?,
)
