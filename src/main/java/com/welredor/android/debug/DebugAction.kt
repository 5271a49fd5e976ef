/*
 * Gives every debug entry a timestamp, which is the only thing all entries share.
 */
package com.welredor.android.debug

import java.util.Date

/**
 * Something the SDK did, listed in the debug view.
 */
interface DebugAction {
    val time: Date
}
