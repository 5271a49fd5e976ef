/*
 * Wraps a header string as a lambda returning it with a colon appended.
 */
package com.welredor.android.common

private class HeaderLogLambda(private val header: String) : () -> String {
    override fun invoke(): String {
        return "$header:"
    }
}
