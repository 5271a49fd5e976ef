package com.welredor.android.config.api.model

/**
 * An integration's configured segments.
 */
data class Reaction(val segments: List<Long>)
