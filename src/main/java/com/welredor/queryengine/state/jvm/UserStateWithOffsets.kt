/*
 * Holds CRDTStates in a two-level string-keyed map plus optional offsets.
 */
package com.welredor.queryengine.state.jvm

import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.CRDTStateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The type annotation applies CRDTStateSerializer to each inner map value; the keys match
 * StateWithOffsets.
 */
@Serializable
data class UserStateWithOffsets(
    @SerialName("s")
    val state: Map<String, Map<String, @Serializable(CRDTStateSerializer::class) CRDTState>>,
    @SerialName("cm")
    val offsets: List<String>? = null
)
