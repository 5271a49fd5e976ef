/*
 * Holds the session, third-party flags and nested lookalike scores. Every part is optional and
 * defaults to null.
 */
package com.welredor.android.engine.model

data class Environment(
    val sessionId: String? = null,
    val thirdPartyData: Map<String, Map<String, Boolean>>? = null,
    val lookalikeScores: Map<String, Map<String, Map<String, Double>>>? = null,
)
