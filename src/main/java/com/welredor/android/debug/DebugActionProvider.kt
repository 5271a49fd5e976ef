/*
 * Exposes debug entries as a flow that emits whole lists rather than single entries.
 */
package com.welredor.android.debug

import kotlinx.coroutines.flow.Flow

interface DebugActionProvider {
    val debugActions: Flow<List<DebugAction>>
}
