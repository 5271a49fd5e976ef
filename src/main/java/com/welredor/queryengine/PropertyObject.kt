/*
 * Path-based read access to a property holder. getProperty_ only forwards to getProperty, so
 * implementers override getProperty alone.
 */
package com.welredor.queryengine

/**
 * An object whose properties are read by a path of keys; a missing property gives null.
 */
interface PropertyObject<P> {
    fun getProperty(path: List<String>): P?

    fun getProperty_(path: List<String>): P? = getProperty(path)
}
