/*
 * Pairs one CRDTState with optional offset strings for serialization.
 */
package com.welredor.queryengine.state.jvm

import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.CRDTStateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under the keys s and cm; a missing cm decodes to null.
 */
@Serializable
data class StateWithOffsets(
    @SerialName("s")
    @Serializable(with = CRDTStateSerializer::class)
    val state: CRDTState,
    @SerialName("cm")
    val offsets: List<String>? = null
)
