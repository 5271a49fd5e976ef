package com.welredor.queryengine.queries

/**
 * The parts of the environment to change; a null part is left as it is.
 */
data class PartialEnvironment(
    val sessionId: String? = null,
    val thirdPartyData: Map<String, Map<String, Boolean>>? = null,
    val lookalikeScores: Map<String, Map<String, Map<String, Double>>>? = null,
)
