/*
 * Models a result that is a value, an absent entry or an error, and merges two of them under a
 * Combination. map and map2 apply their functions only to Values, while combine first applies the
 * Delta-only rules and then a shared table where Values meet through f and Errors take precedence.
 */
package com.welredor.queryengine.state

import kotlin.comparisons.maxOf

sealed interface ExtendedAlgebra<out A> {
    fun value(): A?

    fun <B> map(f: (A) -> B): ExtendedAlgebra<B> = when (this) {
        is Null -> this
        is Error -> this
        is Value -> ExtendedAlgebra.Value(f(payload))
    }

    data class Value<out A>(val payload: A) : ExtendedAlgebra<A> {
        override fun value(): A = payload

        override fun toString(): String = "Value(v=$payload)"
    }
    data class Error(val message: String) : ExtendedAlgebra<Nothing> {
        override fun value(): Nothing? = null

        override fun toString(): String = "Error(error=$message)"
    }
    object Null : ExtendedAlgebra<Nothing> {
        override fun value(): Nothing? = null
    }

    companion object {
        /**
         * Wraps f's result in Value; f runs only when both sides are Values.
         */
        fun <A> map2(
            z: Combination,
            a: ExtendedAlgebra<A>,
            b: ExtendedAlgebra<A>,
            f: (A, A) -> A,
        ): ExtendedAlgebra<A> = combine<A>(z, a, b) { x, y -> Value(f(x, y)) }

        fun <A> combine(
            z: Combination,
            a: ExtendedAlgebra<A>,
            b: ExtendedAlgebra<A>,
            f: (A, A) -> ExtendedAlgebra<A>,
        ): ExtendedAlgebra<A> {
            // Under Delta, two Errors resolve to a when a's message is greater and to Null when it
            // is smaller, while equal messages fall through to the shared table; a Null right
            // keeps a, and a Null left gives Null.
            val delta = z == Combination.Delta
            if (delta && a is Error && b is Error && a.message > b.message) return a
            if (delta && a is Error && b is Error && a.message < b.message) return Null
            if (delta && b is Null) return a
            if (delta && a is Null) return Null
            // A Value against an Error yields the Error, a Null a yields b, and two Errors keep
            // the lexicographically greater message.
            return when (a) {
                is Value -> when (b) {
                    is Value -> f(a.payload, b.payload)
                    is Null -> a
                    is Error -> b
                }

                is Null -> b
                is Error -> if (b is Error) Error(maxOf(a.message, b.message)) else a
            }
        }
    }
}
