/*
 * Gives the app one object for logging, the user id, debug actions, activations and page tracking.
 * currentActivations is recomputed by mergeActivations on every read from the two constructor
 * arguments, with empty lists for the other inputs. recordAppNexusTargeting appends to the
 * debugActions flow, whose collectors receive each new list.
 */
package com.welredor.android

import android.content.Context
import android.net.Uri
import com.welredor.android.activations.mergeActivations
import com.welredor.android.classificationmodels.ClassificationModelActivations
import com.welredor.android.config.api.model.Reaction
import com.welredor.android.debug.AdRequest
import com.welredor.android.debug.DebugAction
import com.welredor.android.debug.DebugActionProvider
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.ApiFunction
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.Date
import java.util.UUID

/**
 * The SDK object the app creates once and hands on. Stand-in: the SDK's engine and its server are
 * an ad-targeting service and are not rebuilt (DESIGN.md). The integrations configured and the
 * segments the server activates are given when it is created (none by default); the activations
 * are merged from them as the SDK does, the user id is kept in the app's preferences, and pages
 * are tracked locally (PageTracker).
 */
class WelredorSdk @JvmOverloads constructor(
    context: Context,
    private val configuredIntegrations: Map<String, Reaction> = emptyMap(),
    private val syncEndpointActivations: List<String> = emptyList(),
) : DebugActionProvider {
    private val logger = Logger("Welredor")

    private val preferences = context.getSharedPreferences("welredor", Context.MODE_PRIVATE)

    /**
     * Replaced with a new list on each record rather than changed in place, so the StateFlow emits
     * every change.
     */
    override val debugActions = MutableStateFlow<List<DebugAction>>(emptyList())

    /**
     * The segments active for the user, by integration.
     */
    val currentActivations: Map<String, List<String>>
        get() = mergeActivations(emptyList(), syncEndpointActivations, configuredIntegrations, ClassificationModelActivations(emptyList(), emptyList()))

    fun logger(): Logger = logger

    /**
     * The first call makes a random UUID and saves it with apply, which writes in the background;
     * later calls return the saved id.
     */
    fun currentUserId(): String =
        preferences.getString(USER_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(USER_ID, it).apply() }

    /**
     * Logs the function and runs call on the caller's thread, returning or throwing whatever it
     * does.
     */
    fun <T> trackApiCall(function: ApiFunction, call: () -> T): T {
        logger.d { "API call: $function" }
        return call()
    }

    /**
     * Lists the segments put on an AppNexus request in the debug view.
     */
    fun recordAppNexusTargeting(segments: List<String>) {
        debugActions.value = debugActions.value + AdRequest("appnexus", segments, Date())
    }

    /**
     * Each call returns a new tracker that starts ACTIVE.
     */
    fun trackPage(properties: EventProperties, title: String, url: Uri?, referrer: Uri?): PageTracker {
        logger.d { "Page view: $title $url $properties" }
        return PageTracker(properties, title, url, logger)
    }

    private companion object {
        const val USER_ID = "user_id"
    }
}
