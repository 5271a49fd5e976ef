/*
 * Holds what the debug view shows: each filter paired with a flag, and the entries kept by
 * filtering.
 */
package com.welredor.android.debug

data class DebugUiState(
    val filters: List<Pair<Filter, Boolean>>,
    val filteredDebugActions: List<DebugAction>,
)
