/*
 * Typed views through which predicates inspect a value of type P. Each implementation decides how
 * P maps to booleans, numbers, strings, times, arrays and nested objects.
 */
package com.welredor.queryengine

/**
 * How the predicates read values of type P; each view gives null when the value has no such form.
 */
interface PropertyType<P> {
    fun arrayIndex(p: P, i: Int): P?

    fun arrayLength(p: P): Int?

    fun asBoolean(p: P): Boolean?

    fun asNumber(p: P): Double?

    fun asPropertyObject(p: P): PropertyObject<P>?

    fun asString(p: P): String?

    fun asTime(p: P): Long?

    fun getProperty(p: P, path: List<String>): P?
}
