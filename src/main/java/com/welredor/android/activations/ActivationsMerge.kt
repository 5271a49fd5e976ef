/*
 * Builds, for each configured integration, its list of segment IDs to activate. The candidates are
 * the reaction segments, plus the classification-model activations for "dfp" and
 * "appnexus_adserver", kept only if the sync or event endpoints reported them.
 */
package com.welredor.android.activations

import com.welredor.android.classificationmodels.ClassificationModelActivations
import com.welredor.android.config.api.model.Reaction

internal fun mergeActivations(
    eventEndpointActivations: List<String>,
    syncEndpointActivations: List<String>,
    configuredIntegrations: Map<String, Reaction>,
    classificationModelActivations: ClassificationModelActivations,
): Map<String, List<String>> {
    val map = mutableMapOf<String, List<String>>()
    configuredIntegrations.forEach { (integration, reaction) ->
        // Keep only the integration's segments that the user currently belongs to
        val activations =
            when (integration) {
                "dfp" -> {
                    // For example, gamActivations [a], reaction segments [1, 2] and endpoint
                    // activations {1, a, z} give [a, 1].
                    classificationModelActivations.gamActivations + reaction.segments.map { it.toString() }
                }
                "appnexus_adserver" -> {
                    classificationModelActivations.xandrActivations + reaction.segments.map { it.toString() }
                }
                else -> {
                    reaction.segments.map { it.toString() }
                }
            } intersect (syncEndpointActivations + eventEndpointActivations).toSet()
        // Because intersect returns a set, duplicates collapse, and an integration with no match
        // still gets an empty list.
        map[integration] = activations.toList()
    }

    return map
}
