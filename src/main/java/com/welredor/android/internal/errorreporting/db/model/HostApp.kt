package com.welredor.android.internal.errorreporting.db.model

/**
 * The app an error report comes from.
 */
data class HostApp(
    val name: String?,
    val version: String?,
)
