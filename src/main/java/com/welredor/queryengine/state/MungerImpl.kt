/*
 * Combines two CRDT states in one of three modes (delta, join or append) by walking their trees of
 * StateNode values. The public methods route through combineStates, whose per-mode lambda calls
 * combineCleaned on each pair of nodes. combineCleaned first checks that the two nodes' operation
 * lists agree and merges them. It then dispatches on payload kind: string and number groups merge
 * key by key through combineGroups, combineMaps and mergePairLists, recursing into child states
 * through MaybeRecurseFn with the operations they inherit. Tuples are split and combined operation
 * by operation in combinePrimitives, and empty results are turned into null, ExtendedAlgebra.Null
 * or a node with a null payload.
 */
package com.welredor.queryengine.state

/**
 * Apart from the three lambdas below it has no fields; every combination builds new lists, maps
 * and states instead of changing its inputs.
 */
internal object MungerImpl : Munger {

    override fun delta(
        previous: CRDTState,
        current: CRDTState
    ): CRDTState =
        combineStates(
            combination = Combination.Delta,
            previous,
            current,
            deltaFn
        )

    override fun join(
        left: CRDTState,
        right: CRDTState
    ): CRDTState =
        combineStates(
            combination = Combination.Join,
            left,
            right,
            joinFn
        )

    override fun append(
        left: CRDTState,
        right: CRDTState
    ): CRDTState =
        combineStates(
            combination = Combination.Append,
            left,
            right,
            appendFn
        )

    /**
     * Each of these three lambdas wraps bare nodes in ExtendedAlgebra.Value and passes null parent
     * operations, so a top-level node starts with only the operations it carries itself.
     */
    private val deltaFn: (StateNode, StateNode) -> ExtendedAlgebra<StateNode>? = { l, r ->
        combineCleaned(Combination.Delta, ExtendedAlgebra.Value(l), ExtendedAlgebra.Value(r), null)
    }

    private val joinFn: (StateNode, StateNode) -> ExtendedAlgebra<StateNode>? = { l, r ->
        combineCleaned(Combination.Join, ExtendedAlgebra.Value(l), ExtendedAlgebra.Value(r), null)
    }

    private val appendFn: (StateNode, StateNode) -> ExtendedAlgebra<StateNode>? = { l, r ->
        combineCleaned(Combination.Append, ExtendedAlgebra.Value(l), ExtendedAlgebra.Value(r), null)
    }

    /**
     * A null from fn means combineCleaned found nothing left; it is folded into
     * ExtendedAlgebra.Null so the resulting CRDTState always holds an algebra.
     */
    private fun combineStates(
        combination: Combination,
        left: CRDTState,
        right: CRDTState,
        fn: (StateNode, StateNode) -> ExtendedAlgebra<StateNode>?
    ): CRDTState =
        CRDTState(
            algebra = ExtendedAlgebra.combine(
                combination,
                left.algebra,
                right.algebra
            ) { l, r ->
                fn(l, r) ?: ExtendedAlgebra.Null
            }
        )

    private fun combineCleaned(
        combination: Combination,
        left: ExtendedAlgebra<StateNode>,
        right: ExtendedAlgebra<StateNode>,
        parentOperations: List<PrimitiveOperation>?
    ): ExtendedAlgebra<StateNode>? {
        // The lambda runs on a pair of nodes; the early returns below exit only this lambda with
        // an Error, not the whole function.
        val combined =
            ExtendedAlgebra
                .combine(combination, left, right) { l, r ->
                    val lOperations = l.operations
                    val rOperations = r.operations

                    // If either side carries operations, both must, and with the same length; one
                    // null list against a non-null one is rejected as well.
                    if (lOperations != null || rOperations != null) {
                        if (lOperations == null || rOperations == null || lOperations.size != rOperations.size) {
                            return@combine ExtendedAlgebra.Error("Non matching primitive strings")
                        }

                        // Operations match pairwise when equal, or when both are the same Bounded
                        // subclass and at least one bound is null. For example, bounds 5 and null
                        // pass, while bounds 5 and 7 of the same class fail.
                        val valid = (lOperations zip rOperations).all { (lOp, rOp) ->
                            lOp == rOp || (lOp is PrimitiveOperation.Bounded && rOp is PrimitiveOperation.Bounded && lOp::class == rOp::class && (lOp.bound() == null || rOp.bound() == null))
                        }

                        if (!valid) {
                            return@combine ExtendedAlgebra.Error("Non matching primitive strings")
                        }
                    }

                    // These are built only when both sides have operations; the check above then
                    // guarantees equal lengths, so zip drops nothing. For example, a left bound of
                    // null against a right bound of 7 keeps the right operation.
                    val operations =
                        if (lOperations != null && rOperations != null) {
                            lOperations.zip(rOperations) { l1, r1 ->
                                // Prefer the left operation when it is equal or carries a bound
                                if (l1 == r1 || (l1 is PrimitiveOperation.Bounded && l1.bound() != null)) l1 else r1
                            }
                        } else {
                            null
                        }

                    (operations ?: parentOperations).let { childrenOperations ->
                        when {
                            // Child states inherit these node's operations, or the parent's when
                            // the node has none, so nested tuples are split by the nearest
                            // operations above them.
                            l.payload is StatePayload.StringGroup && r.payload is StatePayload.StringGroup -> {
                                combineGroups(
                                    l.payload.value,
                                    r.payload.value,
                                    combinePayloads(combination, childrenOperations)
                                )
                                    .map { mergeMap ->
                                        StatePayload.StringGroup(mergeMap) as StatePayload
                                    }
                            }

                            (l.payload is StatePayload.NumberGroup && r.payload is StatePayload.NumberGroup) -> {
                                combineGroups(
                                    l.payload.value,
                                    r.payload.value,
                                    combinePayloads(combination, childrenOperations)
                                )
                                    .map { mergeMap ->
                                        StatePayload.NumberGroup(mergeMap) as StatePayload
                                    }
                            }

                            (l.payload is StatePayload.Tuple && r.payload is StatePayload.Tuple) -> {
                                // With no operations at all, childrenOperations.orEmpty() makes
                                // combinePrimitives combine the whole lists with Max(1).
                                val result = combinePrimitives(
                                    combination,
                                    childrenOperations.orEmpty(),
                                    l.payload.value,
                                    r.payload.value
                                )

                                // Drop trailing Null values
                                val cleanedResult = if (result.isNotEmpty()) {
                                    // For example, [v, Null, Null] gives indexOfLast 0 and is
                                    // trimmed to [v]; a list of only Null gives -1 and becomes
                                    // empty.
                                    result
                                        .indexOfLast { it !is ExtendedAlgebra.Null }
                                        .let { if (it == -1) emptyList() else result.take(it + 1) }
                                } else {
                                    emptyList()
                                }

                                ExtendedAlgebra.Value(StatePayload.Tuple(cleanedResult))
                            }

                            else -> {
                                // Any other pairing, such as a group against a tuple or a string
                                // group against a number group, yields an Error.
                                ExtendedAlgebra.Error("non matching payloads")
                            }
                        }
                            .map { payload ->
                                StateNode(
                                    operations = operations,
                                    payload = payload
                                )
                            }
                    }
                }

        // The two empty outcomes differ. A null return makes combinePayloads produce no state, so
        // combineMaps drops that key. ExtendedAlgebra.Null is wrapped in a CRDTState and kept. An
        // empty tuple that still has operations reaches cleanFn, which keeps the operations and
        // clears the payload.
        return when {
            combined == ExtendedAlgebra.Null -> null
            combined.value()?.payload?.isEmpty() == true -> null
            (combined.value()?.payload as? StatePayload.Tuple)?.value?.isEmpty() == true && combined.value()?.operations == null ->
                ExtendedAlgebra.Null
            else -> combined.map(cleanFn)
        }
    }

    // Drops an empty tuple payload, keeping the node's operations
    private val cleanFn: (StateNode) -> StateNode = { node ->
        val payload = node.payload
        if (payload is StatePayload.Tuple && payload.value.isEmpty()) {
            StateNode(
                operations = node.operations,
                payload = null
            )
        } else {
            node
        }
    }

    /**
     * A key present on only one side gets ExtendedAlgebra.Null for the missing side. A null from
     * the recursion leaves the pair's value null, which combineMaps then omits.
     */
    private fun combinePayloads(
        combination: Combination,
        parentOperations: List<PrimitiveOperation>?
    ): (CRDTState?, CRDTState?) -> CRDTState? =
        { l, r ->
            MaybeRecurseFn(combination, parentOperations)(
                l?.algebra ?: ExtendedAlgebra.Null,
                r?.algebra ?: ExtendedAlgebra.Null
            )?.let { node ->
                CRDTState(node)
            }
        }

    /**
     * The operations are consumed in order, each taking the next n() elements of both lists. For
     * example, operations with n() of 2 and 1, l=[a,b,c] and r=[x] give heads [a,b] and [x,Null],
     * then [c] and [Null]. The empty remainders are then combined with Max(1), so elements beyond
     * all operations also fall to Max(1).
     */
    private fun combinePrimitives(
        combination: Combination,
        operations: List<PrimitiveOperation>,
        l: List<ExtendedAlgebra<Num>>,
        r: List<ExtendedAlgebra<Num>>
    ): List<ExtendedAlgebra<Num>> =
        if (operations.isEmpty()) {
            combination.combineLists(PrimitiveOperation.Max(1), l, r)
        } else {
            val operation = operations.first()
            val splitLeft = l.split(operation.n())
            val splitRight = r.split(operation.n())
            val head = combination.combineLists(operation, splitLeft.first, splitRight.first)
            head + combinePrimitives(combination, operations.drop(1), splitLeft.second, splitRight.second)
        }

    /**
     * When the list is shorter than index, it is padded with Null up to index, so both sides hand
     * combineLists heads of the same length.
     */
    private fun <T> List<ExtendedAlgebra<T>>.split(index: Int): Pair<List<ExtendedAlgebra<T>>, List<ExtendedAlgebra<T>>> =
        if (index == this.size) {
            Pair(this, emptyList())
        } else if (index > this.size) {
            Pair(this.padEnd(index), emptyList())
        } else {
            Pair(this.take(index), this.drop(index))
        }

    private fun <T> List<ExtendedAlgebra<T>>.padEnd(index: Int): List<ExtendedAlgebra<T>> =
        (0 until index).map {
            if (it < this.size) this[it] else ExtendedAlgebra.Null
        }

    /**
     * Both groups must be of the same kind. For Unbounded and Windowed groups, an empty merged map
     * gives ExtendedAlgebra.Null.
     */
    private fun <T : Comparable<T>> combineGroups(
        l: CRDTGroup<T>,
        r: CRDTGroup<T>,
        fn: (CRDTState?, CRDTState?) -> CRDTState?
    ): ExtendedAlgebra<CRDTGroup<T>> =
        when {
            l is CRDTGroup.Unbounded && r is CRDTGroup.Unbounded -> {
                val map = combineMaps(fn, l.map, r.map)

                if (map.isEmpty()) {
                    ExtendedAlgebra.Null
                } else {
                    ExtendedAlgebra.Value(
                        CRDTGroup.Unbounded(
                            map = map
                        )
                    )
                }
            }
            // The window key is the larger of the two when both are set, otherwise whichever is
            // non-null, or null when both are null.
            l is CRDTGroup.Windowed && r is CRDTGroup.Windowed -> {
                val map = combineMaps(fn, l.map, r.map)

                if (map.isEmpty()) {
                    ExtendedAlgebra.Null
                } else {
                    ExtendedAlgebra.Value(
                        CRDTGroup.Windowed(
                            key = when {
                                l.key == null -> r.key
                                r.key == null -> l.key
                                else -> maxOf(l.key, r.key)
                            },
                            map = map
                        )
                    )
                }
            }
            // The counts must be equal or the result is an Error. The bound is chosen like the
            // window key above: the larger of two set bounds, otherwise the non-null one.
            l is CRDTGroup.CountLimit<T> && r is CRDTGroup.CountLimit<T> -> {
                when {
                    l.count == r.count -> {
                        val map: HashMap<T, CRDTState> = combineMaps(fn, l.map, r.map)

                        val bound =
                            when {
                                l.bound == null -> r.bound
                                r.bound == null -> l.bound
                                else -> maxOf(l.bound, r.bound)
                            }

                        val result =
                            CRDTGroup.CountLimit(
                                count = l.count,
                                bound = bound,
                                map = map
                            )

                        // An empty map still yields a value when the two bounds differ, so a
                        // change of bound alone is kept.
                        if (map.isNotEmpty() || l.bound != r.bound) {
                            ExtendedAlgebra.Value(result)
                        } else {
                            ExtendedAlgebra.Null
                        }
                    }
                    else -> ExtendedAlgebra.Error("non matching counts")
                }
            }
            // UniqueLimit follows the same rules as CountLimit: equal counts, the larger non-null
            // bound, and a value kept on a bound change even with an empty map.
            l is CRDTGroup.UniqueLimit<T> && r is CRDTGroup.UniqueLimit<T> -> {
                when {
                    l.count == r.count -> {
                        val map = combineMaps(fn, l.map, r.map)

                        val bound =
                            when {
                                l.bound == null -> r.bound
                                r.bound == null -> l.bound
                                else -> maxOf(l.bound, r.bound)
                            }

                        val result =
                            CRDTGroup.UniqueLimit(
                                count = l.count,
                                bound = bound,
                                map = map
                            )

                        if (map.isNotEmpty() || l.bound != r.bound) {
                            ExtendedAlgebra.Value(result)
                        } else {
                            ExtendedAlgebra.Null
                        }
                    }
                    else -> ExtendedAlgebra.Error("non matching counts")
                }
            }
            else -> ExtendedAlgebra.Error("non matching group types")
        }

    /**
     * This is reachable outside the object. Pairs whose merged value is null are left out of the
     * result. The map is sized to the merged count with load factor 1.0, so inserting at most that
     * many entries needs no resize.
     */
    fun <T : Comparable<T>> combineMaps(
        fn: (CRDTState?, CRDTState?) -> CRDTState?,
        l: Map<T, CRDTState>,
        r: Map<T, CRDTState>
    ): HashMap<T, CRDTState> {
        val merged = mergePairLists(fn, l.toSortedList(), r.toSortedList())
        val result = HashMap<T, CRDTState>(merged.size, 1.0F)
        for ((k, v) in merged) {
            if (v != null) {
                result[k] = v
            }
        }
        return result
    }

    // Merges two key-sorted lists; the rest is merged first and the head pair is appended after it
    private fun <K : Comparable<K>> mergePairLists(
        makeB: (CRDTState?, CRDTState?) -> CRDTState?,
        l: List<Pair<K, CRDTState>>,
        r: List<Pair<K, CRDTState>>
    ): MutableList<Pair<K, CRDTState?>> =
        when {
            // Once one side runs out, each remaining entry is merged with null in place of the
            // missing side.
            l.isEmpty() -> r.mapTo(ArrayList(r.size)) { (a, b) -> Pair(a, makeB(null, b)) }
            r.isEmpty() -> l.mapTo(ArrayList(l.size)) { (a, b) -> Pair(a, makeB(b, null)) }
            else -> {
                // The output comes out in descending key order. For example, keys [1,3] and [2,3]
                // recurse down to empty, then append 3 (both sides), 2 (right only) and 1 (left
                // only). Recursion depth can reach the total number of entries on both sides.
                val left = l.first()
                val right = r.first()
                when {
                    // Only the smaller head key is consumed, so a key present on just one side is
                    // merged against null.
                    left.first < right.first -> mergePairLists(makeB, l.drop(1), r)
                        .also { it.add(Pair(left.first, makeB(left.second, null))) }
                    left.first > right.first -> mergePairLists(makeB, l, r.drop(1))
                        .also { it.add(Pair(right.first, makeB(null, right.second))) }
                    else -> mergePairLists(makeB, l.drop(1), r.drop(1))
                        .also { it.add(Pair(right.first, makeB(left.second, right.second))) }
                }
            }
        }

    /**
     * Keys from a Map are distinct, so the sorted list has no ties and mergePairLists meets each
     * key at most once per side.
     */
    private fun <K : Comparable<K>, V> Map<K, V>.toSortedList(): List<Pair<K, V>> {
        val list = ArrayList<Pair<K, V>>(this.size)
        this.forEach { key, value -> list.add(Pair(key, value)) }
        list.sortBy { it.first }
        return list
    }

    /**
     * This binds a mode and the inherited operations into a two-argument function, so group values
     * can recurse into combineCleaned without losing the operations above them.
     */
    private class MaybeRecurseFn(
        private val combination: Combination,
        private val operations: List<PrimitiveOperation>?
    ) : Function2<ExtendedAlgebra<StateNode>, ExtendedAlgebra<StateNode>, ExtendedAlgebra<StateNode>?> {

        override fun invoke(l: ExtendedAlgebra<StateNode>, r: ExtendedAlgebra<StateNode>): ExtendedAlgebra<StateNode>? {
            // We have to pass along the operations we currently have via parent
            // if we are currently being combined with another StatePayload.StringGroup or StatePayload.NumberGroup
            return combineCleaned(combination, l, r, operations)
        }
    }
}
