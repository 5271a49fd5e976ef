/*
 * Covers the SDK's smaller helpers one by one: merging activations into per-integration lists, the
 * media state machine and the positions it reports, Moshi adapters for query, CRDT and
 * classification-model data, the list converter and the error-tolerant Completable merge. One
 * Moshi instance holding both state adapters serves the JSON cases, and the local assertThrows
 * checks the expected failures.
 */
package com.welredor

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.welredor.android.MediaState
import com.welredor.android.activations.mergeActivations
import com.welredor.android.classificationmodels.ClassificationModelActivations
import com.welredor.android.common.Completables
import com.welredor.android.common.moshi.CRDTStateAdapter
import com.welredor.android.common.moshi.QueryStateAdapter
import com.welredor.android.common.room.converters.ListStringConverter
import com.welredor.android.config.api.model.Reaction
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.queryengine.queries.QueryResult
import com.welredor.queryengine.queries.QueryState
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.ExtendedAlgebra
import com.welredor.queryengine.state.Num
import com.welredor.queryengine.state.PrimitiveOperation
import com.welredor.queryengine.state.StateNode
import com.welredor.queryengine.state.StatePayload
import io.reactivex.Completable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J41: the SDK helpers: activations, media state, JSON adapters, list converter, merges. */
class SdkHelpersTest {
    @Test
    fun activationsMergedPerConfiguredIntegration() {
        val merged = mergeActivations(
            eventEndpointActivations = listOf("a", "7"),
            syncEndpointActivations = listOf("1", "3"),
            configuredIntegrations = mapOf("dfp" to Reaction(listOf(1, 2)), "appnexus_adserver" to Reaction(listOf(3, 3)), "other" to Reaction(listOf(9))),
            classificationModelActivations = ClassificationModelActivations(listOf("a"), listOf("x", "7")),
        )
        // Reactions 1 and 2 give a and 1, reaction 3 twice gives 7 and 3, and a reaction of only 9
        // leaves its integration an empty list.
        assertEquals(mapOf("dfp" to listOf("a", "1"), "appnexus_adserver" to listOf("7", "3"), "other" to emptyList<String>()), merged)
    }

    @Test
    fun mediaStateKeepsTheFurthestPosition() {
        val reported = mutableListOf<Long>()
        // Resumed at 10000 from 5000 and paused at 13000, the position is 5000 + 3000 = 8000; the
        // callback gets 5000 on the resume and 8000 on the pause.
        val resumed = MediaState.Running.Paused(5000, 5000).resume(null, 10000) { reported += it }
        val paused = resumed.pause(13000) { reported += it }
        assertEquals(MediaState.Running.Paused(maxPositionMs = 8000, pausedPosition = 8000), paused)
        // A backward seek keeps the progress watched; a forward one raises it at once.
        val back = paused.resume(1000, 14000) { reported += it }.resume(null, 15000) { reported += it }
        // After the seek back to 1000 at 14000, one second on gives a position of 2000 while the
        // furthest stays 8000.
        assertEquals(MediaState.Running.Resumed(15000, 2000, 8000), back)
        // A forward seek to 20000 raises the furthest at once and reports 20000.
        assertEquals(20000L, (back.resume(20000, 15000) { reported += it } as MediaState.Running).maxPositionMs)
        assertEquals(listOf(5000L, 8000L, 8000L, 8000L, 20000L), reported)
        // Stopping from a pause reports nothing more; a stopped state stays stopped.
        assertEquals(MediaState.Stopped, paused.stop(30000) { reported += it }.resume(0, 31000) { reported += it })
        // Still five reports: neither the stop nor the later resume called back.
        assertEquals(5, reported.size)
    }

    private val moshi = Moshi.Builder().add(CRDTStateAdapter).add(QueryStateAdapter).build()

    @Test
    fun queryStatesThroughMoshi() {
        val state = CRDTState(ExtendedAlgebra.Value(StateNode(listOf(PrimitiveOperation.Add()), StatePayload.Tuple(listOf(ExtendedAlgebra.Value(Num(2.0)))))))
        val queryState = QueryState("c1", state, QueryResult(true), mapOf("appnexus_adserver" to setOf("1")))
        val listAdapter = moshi.adapter<List<QueryState>>(Types.newParameterizedType(List::class.java, QueryState::class.java))
        // Two states differing only in checksum must come back equal and in order.
        val json = listAdapter.toJson(listOf(queryState, queryState.copy(checksum = "c2")))
        assertEquals(listOf(queryState, queryState.copy(checksum = "c2")), listAdapter.fromJson(json))

        // Fields the Kotlin form doesn't take are read one by one; a missing state is empty.
        val adapter = moshi.adapter(QueryState::class.java)
        assertEquals(
            QueryState("c", CRDTState.empty, QueryResult(false), mapOf("x" to setOf("1"))),
            adapter.fromJson("""{"checksum":"c","state":null,"result":{"other":1},"activations":{"x":["1"]},"extra":[1,2]}""")
        )
        // Missing activations are an error, as is a null checksum.
        assertThrows<JsonDataException> { adapter.fromJson("""{"checksum":"c","result":{"result":true}}""") }
        assertThrows<JsonDataException> { adapter.fromJson("""{"checksum":null,"result":{"result":true},"activations":{}}""") }
        // The CRDT adapter on its own also round-trips the nested Add state.
        assertEquals(state, moshi.adapter(CRDTState::class.java).fromJson(moshi.adapter(CRDTState::class.java).toJson(state)))
    }

    @Test
    fun classificationModelsAdapterDefaults() {
        val adapter = moshi.adapter(SdkConfiguration.ClassificationModels::class.java)
        // A missing debounce_ms reads as 0 and an unknown key is skipped.
        assertEquals(SdkConfiguration.ClassificationModels(true, 0L), adapter.fromJson("""{"is_enabled":true,"x":1}"""))
        assertEquals(SdkConfiguration.ClassificationModels(true, 250L), adapter.fromJson("""{"debounce_ms":250,"is_enabled":true}"""))
        // Written out, is_enabled comes before debounce_ms.
        assertEquals("""{"is_enabled":false,"debounce_ms":5}""", adapter.toJson(SdkConfiguration.ClassificationModels(false, 5)))
        // A null is_enabled is rejected rather than defaulted.
        assertThrows<JsonDataException> { adapter.fromJson("""{"is_enabled":null}""") }
    }

    @Test
    fun listConverter() {
        // An empty string reads as an empty list, not as a list holding one empty string.
        assertEquals(emptyList<String>(), ListStringConverter.toList(""))
        assertEquals(listOf("a", "b"), ListStringConverter.toList(ListStringConverter.fromList(listOf("a", "b"))))
    }

    @Test
    fun safeMergeRunsEverySourceAndFailsWithTheError() {
        var ran = false
        val error = IllegalStateException("x")
        // The action source ran though its sibling failed, and the merge ends with that same error
        // object.
        Completables.safeMergeArray(Completable.fromAction { ran = true }, Completable.error(error)).test().assertError(error)
        assertTrue(ran)
        Completables.safeMergeArray(Completable.complete(), Completable.complete()).test().assertComplete()
        // With no sources at all the merge completes.
        Completables.safeMergeArray().test().assertComplete()
    }

    /**
     * Inline with a reified type so T can be checked at run time; an exception of another type is
     * rethrown unchanged, and no exception fails naming T.
     */
    private inline fun <reified T : Throwable> assertThrows(block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            if (e is T) return
            throw e
        }
        throw AssertionError("Expected ${T::class.simpleName}")
    }
}
