/*
 * Merges two states in one of three ways, Delta, Append and Join: combine merges a pair of
 * nullable operands, and combineLists merges two lists for a given PrimitiveOperation.
 * Element-wise cases zip the lists, so the result is as long as the shorter one, and send each
 * pair through ExtendedAlgebra.map2 with the same Combination, which handles Null and Error
 * entries before any arithmetic runs. Min and Max cases rank whole lists with compareLists and
 * keep one side.
 */
package com.welredor.queryengine.state

import kotlin.comparisons.maxOf
import kotlin.comparisons.minOf

sealed interface Combination {

    /**
     * Each object decides what a missing side yields; f runs only when both sides are present.
     */
    fun <L, R> combine(f: (L, R) -> Any, l: L?, r: R?): Any?

    fun combineLists(
        op: PrimitiveOperation,
        l: List<ExtendedAlgebra<Num>>,
        r: List<ExtendedAlgebra<Num>>,
    ): List<ExtendedAlgebra<Num>>

    object Delta : Combination {
        // A missing right side keeps l, but a missing left side yields null even when r is
        // present.
        override fun <L, R> combine(f: (L, R) -> Any, l: L?, r: R?): Any? =
            when {
                r != null -> when (l) {
                    null -> null
                    else -> f(l, r)
                }

                else -> l
            }

        // Min keeps l only when it ranks strictly below r, so l=[Value(3)], r=[Value(5)] gives l,
        // while l=[Value(5)] gives [Null]; Max mirrors this, and a tie yields a list of Nulls as
        // long as r in both cases.
        override fun combineLists(
            op: PrimitiveOperation,
            l: List<ExtendedAlgebra<Num>>,
            r: List<ExtendedAlgebra<Num>>
        ): List<ExtendedAlgebra<Num>> = when (op) {
            is PrimitiveOperation.Min ->
                if (compareLists(l, r, ascendingOrder) >= 0) r.map { ExtendedAlgebra.Null } else l

            is PrimitiveOperation.Max ->
                if (compareLists(l, r, ascendingOrder) <= 0) r.map { ExtendedAlgebra.Null } else l

            is PrimitiveOperation.Bounded -> l.zip(r) { left, right ->
                val bound = op.bound()
                val value = left.value()
                // Cap the left value at the bound before comparing it with the right one.
                val capped = if (bound != null && value != null) {
                    ExtendedAlgebra.Value(minOf(value, bound))
                } else {
                    left
                }
                // With bound 10, a left Value(15) is capped to Value(10), which gives Null against
                // a right Value(12) and Value(10) against Value(8); a Null or Error left always
                // ends as Null, since it sorts at or below any right entry.
                if (ascendingOrder.compare(capped, right) <= 0) ExtendedAlgebra.Null else capped
            }
        }
    }

    object Append : Combination {
        /**
         * Unlike Delta, a missing left side yields r.
         */
        override fun <L, R> combine(f: (L, R) -> Any, l: L?, r: R?): Any? =
            when {
                r != null -> when {
                    l == null -> r
                    else -> f(l, r)
                }

                else -> l
            }

        /**
         * Max keeps l on a tie; Min uses minOrder, so a list whose first differing entry is a
         * value beats one holding Null or Error there.
         */
        override fun combineLists(
            op: PrimitiveOperation,
            l: List<ExtendedAlgebra<Num>>,
            r: List<ExtendedAlgebra<Num>>
        ): List<ExtendedAlgebra<Num>> = when (op) {
            is PrimitiveOperation.Add -> l.zip(r) { left, right ->
                ExtendedAlgebra.map2(Append, left, right) { a, b ->
                    val bound = op.bound
                    // Because map2 runs with Append, a Value paired with Null keeps the Value; 7
                    // plus 5 with bound 10 gives Value(10).
                    val sum = a.plus(b)
                    if (bound != null) minOf(sum, bound) else sum
                }
            }

            is PrimitiveOperation.Mul -> l.zip(r) { left, right ->
                ExtendedAlgebra.map2(Append, left, right) { a, b ->
                    val bound = op.bound
                    val product = a.times(b)
                    if (bound != null) minOf(product, bound) else product
                }
            }

            is PrimitiveOperation.Max -> if (compareLists(l, r, ascendingOrder) < 0) r else l

            is PrimitiveOperation.Min -> if (compareLists(l, r, minOrder) > 0) r else l
        }
    }

    object Join : Combination {
        override fun <L, R> combine(f: (L, R) -> Any, l: L?, r: R?): Any? =
            when {
                r != null -> when {
                    l == null -> r
                    else -> f(l, r)
                }

                else -> l
            }

        override fun combineLists(
            op: PrimitiveOperation,
            l: List<ExtendedAlgebra<Num>>,
            r: List<ExtendedAlgebra<Num>>
        ): List<ExtendedAlgebra<Num>> = when (op) {
            is PrimitiveOperation.Add -> l.zip(r) { left, right ->
                ExtendedAlgebra.map2(Join, left, right) { a, b ->
                    val bound = op.bound
                    // Join does no arithmetic: Add and Mul both keep the larger operand and then
                    // cap it, so 7 and 5 with bound 6 give 6.
                    val larger = maxOf(a, b)
                    if (bound != null) minOf(bound, larger) else larger
                }
            }

            is PrimitiveOperation.Mul -> l.zip(r) { left, right ->
                ExtendedAlgebra.map2(Join, left, right) { a, b ->
                    val bound = op.bound
                    val larger = maxOf(a, b)
                    if (bound != null) minOf(bound, larger) else larger
                }
            }

            is PrimitiveOperation.Max -> if (compareLists(l, r, ascendingOrder) < 0) r else l

            is PrimitiveOperation.Min -> if (compareLists(l, r, minOrder) > 0) r else l
        }
    }
}

// Orders entries by their value; Null and Error entries sort below any value.
private val ascendingOrder: Comparator<ExtendedAlgebra<Num>> =
    compareBy<ExtendedAlgebra<Num>, Num?>(nullsFirst()) { it.value() }

// Orders entries by their value; Null and Error entries sort above any value.
private val minOrder: Comparator<ExtendedAlgebra<Num>> =
    compareBy<ExtendedAlgebra<Num>, Num?>(nullsLast()) { it.value() }

// Lexicographic comparison of two lists; a shorter list that is a prefix of the other sorts first.
private fun <T> compareLists(l: List<T>, r: List<T>, comparator: Comparator<in T>): Int {
    // The same list instance returns 0 without walking it.
    if (l === r) return 0
    var left = l
    var right = r
    while (true) {
        // [1, 2] against [1]: the first entries tie, then right is empty, so the result is 1.
        if (left.isEmpty()) return if (right.isEmpty()) 0 else -1
        if (right.isEmpty()) return 1
        val compare = comparator.compare(left.first(), right.first())
        if (compare != 0) return compare
        left = left.drop(1)
        right = right.drop(1)
    }
}
