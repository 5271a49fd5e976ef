package com.welredor.android.engine.model

/**
 * One tracked event: its name and properties.
 */
data class Event(
    val name: String,
    val properties: Map<String, Any?> = emptyMap(),
)
