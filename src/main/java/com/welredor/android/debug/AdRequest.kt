/*
 * Debug record of an ad request: provider, attached cohorts and time.
 */
package com.welredor.android.debug

import androidx.annotation.RestrictTo
import java.util.Date

@RestrictTo(RestrictTo.Scope.LIBRARY)
public data class AdRequest(
    val provider: String,
    val cohortsAttached: List<String>,
    override val time: Date,
) : DebugAction
