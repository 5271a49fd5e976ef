/*
 * Exercises how CRDT states combine in the state munger: append, join and delta of number tuples
 * and keyed groups, how errors and missing sides pass through, and the states' JSON form. tuple
 * and group build a one-node state from a list of operations and a payload, so each case reads as
 * plain numbers under those operations. Expected results are whole states, so a mismatch of
 * operations or groups shows up as an error state with its message, not as an exception.
 */
package com.welredor

import com.welredor.queryengine.PJson
import com.welredor.queryengine.state.CRDTGroup
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.CRDTStateSerializer
import com.welredor.queryengine.state.Combination
import com.welredor.queryengine.state.ExtendedAlgebra
import com.welredor.queryengine.state.MungerImpl
import com.welredor.queryengine.state.Num
import com.welredor.queryengine.state.PrimitiveOperation
import com.welredor.queryengine.state.PrintOneFunction
import com.welredor.queryengine.state.StateNode
import com.welredor.queryengine.state.StatePayload
import org.junit.Assert.assertEquals
import org.junit.Test

/** J40: the state algebra: combine, delta, join and append of CRDT states. */
class StateAlgebraTest {
    /**
     * A null value becomes ExtendedAlgebra.Null, so tuple(add, 4.0, null) has an empty second
     * slot; ops may be null for a node without operations.
     */
    private fun tuple(ops: List<PrimitiveOperation>?, vararg values: Double?) =
        CRDTState(ExtendedAlgebra.Value(StateNode(ops, StatePayload.Tuple(values.map { v -> v?.let { ExtendedAlgebra.Value(Num(it)) } ?: ExtendedAlgebra.Null }))))

    private fun group(ops: List<PrimitiveOperation>?, group: CRDTGroup<String>) =
        CRDTState(ExtendedAlgebra.Value(StateNode(ops, StatePayload.StringGroup(group))))

    private val add = listOf(PrimitiveOperation.Add())

    @Test
    fun appendJoinAndDeltaOfTwoStates() {
        val five = tuple(add, 5.0)
        val three = tuple(add, 3.0)
        // Under Add, append sums the slots, 5 + 3 = 8, while join keeps the larger, 5.
        assertEquals(tuple(add, 8.0), MungerImpl.append(five, three))
        assertEquals(tuple(add, 5.0), MungerImpl.join(three, five))
        // The delta keeps what the left has beyond the right; nothing new gives the empty state.
        assertEquals(five, MungerImpl.delta(five, three))
        assertEquals(CRDTState.empty, MungerImpl.delta(three, five))
        // The empty state is neutral for append, and a delta starting from it stays empty.
        assertEquals(three, MungerImpl.append(CRDTState.empty, three))
        assertEquals(CRDTState.empty, MungerImpl.delta(CRDTState.empty, three))
    }

    @Test
    fun errorsAndMissingSides() {
        val value = ExtendedAlgebra.Value(1)
        val error = ExtendedAlgebra.Error("b")
        val pick: (Int, Int) -> ExtendedAlgebra<Int> = { a, _ -> ExtendedAlgebra.Value(a) }
        // Error beats Value on either side for Join and Append; two errors under Join give the
        // right-hand one.
        assertEquals(error, ExtendedAlgebra.combine(Combination.Join, value, error, pick))
        assertEquals(error, ExtendedAlgebra.combine(Combination.Append, error, value, pick))
        assertEquals(ExtendedAlgebra.Error("b"), ExtendedAlgebra.combine(Combination.Join, ExtendedAlgebra.Error("a"), error, pick))
        // A Null side under Join yields the other side.
        assertEquals(value, ExtendedAlgebra.combine(Combination.Join, ExtendedAlgebra.Null, value, pick))
        // Under Delta a Null or Error left side gives Null, while a Value over Null stays that
        // Value.
        assertEquals(ExtendedAlgebra.Null, ExtendedAlgebra.combine(Combination.Delta, ExtendedAlgebra.Null, value, pick))
        assertEquals(ExtendedAlgebra.Null, ExtendedAlgebra.combine(Combination.Delta, ExtendedAlgebra.Error("a"), error, pick))
        assertEquals(value, ExtendedAlgebra.combine(Combination.Delta, value, ExtendedAlgebra.Null, pick))
    }

    @Test
    fun operationsBoundsAndTuples() {
        val bounded = listOf(PrimitiveOperation.Add(bound = Num(100.0)))
        // 70 + 50 = 120 is capped at the bound 100; the unbounded right side still combines with
        // the bounded left, and the result keeps the bound.
        assertEquals(tuple(bounded, 100.0), MungerImpl.append(tuple(bounded, 70.0), tuple(add, 50.0)))
        // Two operations take one slot each; the slots past them combine with Max.
        val ops = listOf(PrimitiveOperation.Add(), PrimitiveOperation.Min(1))
        // Add sums the first slots, 1 + 2 = 3, Min keeps 1 of 4 and 1, and the third slot takes
        // the larger of 9 and 7.
        assertEquals(tuple(ops, 3.0, 1.0, 9.0), MungerImpl.append(tuple(ops, 1.0, 4.0, 9.0), tuple(ops, 2.0, 1.0, 7.0)))
        // Trailing Null slots are dropped.
        assertEquals(tuple(null, 4.0), MungerImpl.join(tuple(null, 4.0, null), tuple(null, 2.0)))
        // Different operations, or the same Add with different bounds, give an error state.
        assertEquals(
            CRDTState(ExtendedAlgebra.Error("Non matching primitive strings")),
            MungerImpl.join(tuple(add, 1.0), tuple(listOf(PrimitiveOperation.Mul(1, null)), 2.0))
        )
        assertEquals(
            CRDTState(ExtendedAlgebra.Error("Non matching primitive strings")),
            MungerImpl.join(tuple(bounded, 1.0), tuple(listOf(PrimitiveOperation.Add(bound = Num(5.0))), 2.0))
        )
    }

    @Test
    fun groupsMergeByKeyUnderTheirOperations() {
        val left = group(add, CRDTGroup.Unbounded(mapOf("a" to tuple(null, 1.0), "b" to tuple(null, 2.0))))
        val right = group(add, CRDTGroup.Unbounded(mapOf("b" to tuple(null, 5.0), "c" to tuple(null, 1.0))))
        // Keys merge one by one: b sums 2 + 5 = 7, while a and c, each on one side only, are kept
        // as they are.
        assertEquals(
            group(add, CRDTGroup.Unbounded(mapOf("a" to tuple(null, 1.0), "b" to tuple(null, 7.0), "c" to tuple(null, 1.0)))),
            MungerImpl.append(left, right)
        )
        val windowed = MungerImpl.join(group(null, CRDTGroup.Windowed("2024", mapOf("a" to tuple(null, 1.0)))), group(null, CRDTGroup.Windowed(null, mapOf("a" to tuple(null, 3.0)))))
        // A window key on one side only is kept, and the values join to the larger, 3.
        assertEquals(group(null, CRDTGroup.Windowed("2024", mapOf("a" to tuple(null, 3.0)))), windowed)
        // Count limits of 2 and 3 don't combine, nor do an unbounded group and a windowed one.
        assertEquals(
            CRDTState(ExtendedAlgebra.Error("non matching counts")),
            MungerImpl.join(group(null, CRDTGroup.CountLimit(2, null, mapOf("a" to tuple(null, 1.0)))), group(null, CRDTGroup.CountLimit(3, null, emptyMap())))
        )
        assertEquals(
            CRDTState(ExtendedAlgebra.Error("non matching group types")),
            MungerImpl.join(group(null, CRDTGroup.Unbounded(mapOf("a" to tuple(null, 1.0)))), group(null, CRDTGroup.Windowed(null, emptyMap())))
        )
    }

    @Test
    fun statesAsJson() {
        // These pin the one-string form of two operations.
        assertEquals("b10.0a3", PrintOneFunction.instance(PrimitiveOperation.Add(3, Num(10.0))))
        assertEquals("x", PrintOneFunction.instance(PrimitiveOperation.Max(1)))
        // The state mixes what the serializer must handle: two operations, a count-limited group
        // with Num keys and its Num(1.5), and Value, Null and Error entries nested inside.
        val state = CRDTState(
            ExtendedAlgebra.Value(
                StateNode(
                    listOf(PrimitiveOperation.Add(3, Num(10.0)), PrimitiveOperation.Min(2)),
                    StatePayload.NumberGroup(
                        CRDTGroup.CountLimit(
                            2, Num(1.5),
                            mapOf(
                                Num(1.0) to CRDTState(ExtendedAlgebra.Value(StateNode(null, StatePayload.Tuple(listOf(ExtendedAlgebra.Value(Num(2.0)), ExtendedAlgebra.Null, ExtendedAlgebra.Error("x")))))),
                                Num(2.0) to CRDTState(ExtendedAlgebra.Error("y")),
                            )
                        )
                    )
                )
            )
        )
        val json = PJson.encodeToString(CRDTStateSerializer, state)
        assertEquals(state, PJson.decodeFromString(CRDTStateSerializer, json))
        // A JSON null decodes to the empty state.
        assertEquals(CRDTState.empty, PJson.decodeFromString(CRDTStateSerializer, "null"))
    }
}
