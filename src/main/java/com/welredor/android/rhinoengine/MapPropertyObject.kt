/*
 * Lets path-based readers of the query engine walk plain nested maps.
 */
package com.welredor.android.rhinoengine

import com.welredor.queryengine.PropertyObject

/**
 * A map read as a property object: each path key steps into a nested map; a step onto a non-map
 * gives null.
 */
internal class MapPropertyObject(private val map: Map<*, *>) : PropertyObject<Any> {
    /**
     * Folds the path over the map, starting at the root. An empty path returns the map itself. The
     * path [a, b] on {a: {b: 1}} gives 1, and any step past a non-map value gives null.
     */
    override fun getProperty(path: List<String>): Any? =
        path.fold<String, Any?>(map) { value, key -> (value as? Map<*, *>)?.get(key) }
}
