/*
 * Keyed collections of child states in four variants. compact filters the children but keeps the
 * group's variant together with its window key, count and bound.
 */
package com.welredor.queryengine.state

/**
 * A map of keyed child states. Windowed carries the window's key, CountLimit and UniqueLimit a
 * count and an optional bound; groups merge only with a group of the same kind.
 */
sealed class CRDTGroup<T> {
    abstract val map: Map<T, CRDTState>

    fun isEmpty(): Boolean = map.isEmpty()

    /**
     * Drops the children whose state is empty.
     */
    fun compact(): CRDTGroup<T> {
        // Drops only children whose algebra is Null; Error children stay. {a: Null, b: Error}
        // compacts to {b}.
        val kept = map.filterValues { it.algebra != ExtendedAlgebra.Null }
        // The when lists every subclass so that copy keeps the variant-specific fields. A new
        // subclass needs its own branch here.
        return when (this) {
            is Unbounded -> copy(map = kept)
            is Windowed -> copy(map = kept)
            is CountLimit -> copy(map = kept)
            is UniqueLimit -> copy(map = kept)
        }
    }

    data class Unbounded<T>(override val map: Map<T, CRDTState>) : CRDTGroup<T>()

    data class Windowed<T>(val key: T?, override val map: Map<T, CRDTState>) : CRDTGroup<T>()

    data class CountLimit<T>(val count: Int, val bound: T?, override val map: Map<T, CRDTState>) : CRDTGroup<T>()

    data class UniqueLimit<T>(val count: Int, val bound: T?, override val map: Map<T, CRDTState>) : CRDTGroup<T>()
}
