/*
 * Comparable wrapper around a Double for group keys and bounds. compareTo follows
 * Double.compareTo, which puts -0.0 below 0.0 and NaN above every other value.
 */
package com.welredor.queryengine.state

/**
 * A number held in a state tuple, or a group key or bound.
 */
data class Num(val number: Double) : Comparable<Num> {
    operator fun plus(other: Num): Num = Num(number + other.number)

    operator fun times(other: Num): Num = Num(number * other.number)

    override fun compareTo(other: Num): Int = number.compareTo(other.number)
}
