/*
 * Pairs model ids with named weights. Because models is a list, nothing stops two models from
 * sharing an id.
 */
package com.welredor.android.engine.model

/**
 * The lookalike models' weights, by model id.
 */
data class LookalikeData(val models: List<Model>) {
    data class Model(
        val id: String,
        val weights: Map<String, Double>,
    )
}
