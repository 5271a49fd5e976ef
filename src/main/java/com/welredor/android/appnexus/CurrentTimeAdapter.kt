/*
 * Formats System.currentTimeMillis as decimal digits, so 1500 ms becomes the text 1500.
 */
package com.welredor.android.appnexus

/**
 * The time sent with ad requests, in milliseconds since the epoch.
 */
object CurrentTimeAdapter {
    fun currentTimeAsString(): String = System.currentTimeMillis().toString()
}
