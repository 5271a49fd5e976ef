package com.welredor.queryengine.queries

import com.welredor.queryengine.interpreter.QJson
import kotlinx.serialization.Serializable

/**
 * A project's queries, each an expression by query id.
 */
@Serializable
data class ProjectDefinition(val queries: Map<String, QJson> = emptyMap())
