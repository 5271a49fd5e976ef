package com.welredor.android.classificationmodels

/**
 * The segments the on-device classification models activate, per ad server.
 */
data class ClassificationModelActivations(
    val gamActivations: List<String>,
    val xandrActivations: List<String>,
)
