/*
 * Only subclasses can change the alias, through setAlias and clearAlias; outside code only reads
 * currentAlias. The field is volatile, so a write on one thread is seen by readers on other
 * threads. reportError only writes an error log.
 */
package com.welredor.android.identity

import android.util.Log

/**
 * Supplies one alias of the user, under its name; the alias is null until set or once cleared.
 */
abstract class AliasProvider(val name: String) {
    @Volatile
    var currentAlias: String? = null
        private set

    protected fun setAlias(alias: String) {
        currentAlias = alias
    }

    protected fun clearAlias() {
        currentAlias = null
    }

    protected fun reportError(error: Throwable) {
        Log.e("Welredor", "Alias provider $name failed", error)
    }
}
