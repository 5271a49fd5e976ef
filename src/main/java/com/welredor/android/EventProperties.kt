/*
 * Wraps an insertion-ordered map built with either Builder or from, and compares by that map's
 * contents, so two instances with the same entries are equal. build copies the builder's map, so
 * later calls on the same Builder don't change instances already built; withStrings also copies
 * the list it is given.
 */
package com.welredor.android

/**
 * The properties of a tracked event or page, by name; values are strings, numbers, booleans,
 * string lists or nested EventProperties.
 */
class EventProperties private constructor(val properties: Map<String, Any?>) {
    class Builder {
        private val properties = LinkedHashMap<String, Any?>()

        fun with(name: String, value: Any?): Builder = apply { properties[name] = value }

        fun withStrings(name: String, values: List<String>): Builder = apply { properties[name] = values.toList() }

        fun build(): EventProperties = EventProperties(LinkedHashMap(properties))
    }

    override fun equals(other: Any?): Boolean = other is EventProperties && other.properties == properties

    override fun hashCode(): Int = properties.hashCode()

    override fun toString(): String = properties.toString()

    companion object {
        /**
         * Asks the SDK's server to add the user's internet provider, looked up from the request.
         */
        @JvmStatic
        val ISP_INFO: EventProperties = from("enrich" to "isp_info")

        /**
         * Asks the SDK's server to add the user's approximate location, looked up from the request.
         */
        @JvmStatic
        val GEO_INFO: EventProperties = from("enrich" to "geo_info")

        @JvmStatic
        fun from(vararg properties: Pair<String, Any?>): EventProperties = EventProperties(linkedMapOf(*properties))
    }
}
