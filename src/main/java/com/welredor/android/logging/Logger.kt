/*
 * Wraps android.util.Log under one tag and takes messages as lambdas. Only d checks isLoggable, so
 * i and e always build and write their message.
 */
package com.welredor.android.logging

import android.util.Log

/**
 * The SDK's log; messages are built only when they are written.
 */
class Logger(private val tag: String) {
    fun d(message: () -> String) {
        if (Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, message())
    }

    fun i(message: () -> String) {
        Log.i(tag, message())
    }

    fun e(message: () -> String) {
        Log.e(tag, message())
    }
}
