package com.welredor.queryengine

import kotlinx.serialization.json.Json

/**
 * The Json format of the query engine's states; keys it does not know are skipped.
 */
val PJson: Json = Json { ignoreUnknownKeys = true }
