/*
 * Models arithmetic operations as immutable values that carry a count n. Add and Mul also
 * implement Bounded and carry an optional Num bound, while Max and Min carry only the count. withN
 * returns a changed copy, so callers must keep its result.
 */
package com.welredor.queryengine.state

sealed interface PrimitiveOperation {
  fun withN(n: Int): PrimitiveOperation

  fun n(): Int

  enum class Op {
    ADD,
    MUL,
    MAX,
    MIN,
  }

  sealed interface Bounded : PrimitiveOperation {
    fun bound(): Num?
  }

  /**
   * Only Add has defaults, so Add() means a count of 1 with no bound.
   */
  data class Add(
    val n: Int = 1,
    val bound: Num? = null,
  ) : Bounded {
    override fun withN(n: Int): PrimitiveOperation {
      return copy(n = n)
    }

    override fun n(): Int {
      return n
    }

    override fun bound(): Num? {
      return bound
    }
  }

  data class Mul(
    val n: Int,
    val bound: Num?,
  ) : Bounded {
    override fun withN(n: Int): PrimitiveOperation {
      return copy(n = n)
    }

    override fun n(): Int {
      return n
    }

    override fun bound(): Num? {
      return bound
    }
  }

  data class Max(
    val n: Int,
  ) : PrimitiveOperation {
    override fun withN(n: Int): PrimitiveOperation {
      return copy(n = n)
    }

    override fun n(): Int {
      return n
    }
  }

  data class Min(
    val n: Int,
  ) : PrimitiveOperation {
    override fun withN(n: Int): PrimitiveOperation {
      return copy(n = n)
    }

    override fun n(): Int {
      return n
    }
  }
}
