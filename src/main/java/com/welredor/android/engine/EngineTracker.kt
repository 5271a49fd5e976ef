/*
 * Single callback that takes an operation name and a map of its arguments as strings.
 */
package com.welredor.android.engine

/**
 * Records the engine's calls and their arguments.
 */
interface EngineTracker {
    fun trackCall(operationName: String, call: Map<String, String>)
}
