/*
 * Groups configuration types under one outer class. The classification-model settings map the
 * snake_case JSON keys onto Kotlin properties.
 */
package com.welredor.android.config.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

class SdkConfiguration {
    /**
     * Read by SdkConfiguration_ClassificationModelsJsonAdapter; an absent field keeps its default.
     */
    @JsonClass(generateAdapter = true)
    data class ClassificationModels(
        @Json(name = "is_enabled") val isEnabled: Boolean = false,
        @Json(name = "debounce_ms") val debounceMs: Long = 0L,
    )
}
