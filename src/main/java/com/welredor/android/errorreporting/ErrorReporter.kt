/*
 * Single reporting entry point that takes a message and a Throwable, which defaults to null.
 */
package com.welredor.android.errorreporting

interface ErrorReporter {
    fun report(message: String, error: Throwable? = null)
}
