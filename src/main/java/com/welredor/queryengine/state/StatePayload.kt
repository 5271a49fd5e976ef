/*
 * Wraps the kinds of state a query can hold: a tuple of ExtendedAlgebra<Num> values, or a
 * CRDTGroup keyed by String or by Num. isEmpty and compact delegate to the wrapped value, and
 * compact rebuilds a group payload around the compacted group.
 */
package com.welredor.queryengine.state

sealed interface StatePayload {
  fun isEmpty(): Boolean

  fun compact(): StatePayload

  data class Tuple(
    val value: List<ExtendedAlgebra<Num>>,
  ) : StatePayload {
    override fun isEmpty(): Boolean {
      return value.isEmpty()
    }

    /**
     * A tuple has nothing to compact, so it returns itself.
     */
    override fun compact(): StatePayload {
      return this
    }
  }

  sealed interface StateGroupPayload<K> : StatePayload {
    val value: CRDTGroup<K>
  }

  data class StringGroup(
    override val value: CRDTGroup<String>,
  ) : StateGroupPayload<String> {
    override fun isEmpty(): Boolean {
      return value.isEmpty()
    }

    override fun compact(): StatePayload {
      return StringGroup(value.compact())
    }
  }

  data class NumberGroup(
    override val value: CRDTGroup<Num>,
  ) : StateGroupPayload<Num> {
    override fun isEmpty(): Boolean {
      return value.isEmpty()
    }

    override fun compact(): StatePayload {
      return NumberGroup(value.compact())
    }
  }
}
