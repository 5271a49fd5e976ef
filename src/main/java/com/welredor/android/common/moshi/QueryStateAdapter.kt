/*
 * Moshi adapter for QueryState that writes it as kotlinx.serialization JSON and reads it back the
 * same way, or, when that decode throws, field by field through the Moshi adapters supplied for
 * each field type.
 */
package com.welredor.android.common.moshi

import com.welredor.queryengine.queries.QueryResult
import com.welredor.queryengine.queries.QueryState
import com.welredor.queryengine.state.CRDTState
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import com.squareup.moshi.internal.Util
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okio.Okio

object QueryStateAdapter {
    /**
     * selectName returns the index into this list, 0 for checksum through 3 for activations, or -1
     * for any other name.
     */
    private val options = JsonReader.Options.of("checksum", "state", "result", "activations")

    @FromJson
    fun fromJson(
        reader: JsonReader,
        stringAdapter: JsonAdapter<String>,
        mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>>,
        mapOfStringSetOfStringAdapter: JsonAdapter<Map<String, Set<String>>>,
        stateAdapter: JsonAdapter<CRDTState>
    ): QueryState {
        // peekJson reads ahead without consuming, so after a SerializationException the reader
        // still sits at the start of the object for the field-by-field path.
        try {
            // if deserialization with Kotlin serialization works, return it:
            val value_ = Json.decodeFromString(QueryState.serializer(), reader.peekJson().nextSource().readUtf8()).also {
                // On success the real value is consumed here so the reader moves past it.
                reader.nextSource().use { source -> source.readUtf8() }
            }
            return value_
        } catch (e: SerializationException) {
            // otherwise read the fields one by one:
            var modifiedState: CRDTState = CRDTState.empty
            var checksum: String? = null
            var result: QueryResult? = null
            var activations: Map<String, Set<String>>? = null
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.selectName(options)) {
                    -1 -> {
                        reader.skipName()
                        reader.skipValue()
                    }

                    0 -> checksum = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("checksum", "checksum", reader)
                    // A missing or null state falls back to CRDTState.empty, while the other three
                    // fields are required and throw when null or absent.
                    1 -> modifiedState = stateAdapter.fromJson(reader) ?: CRDTState.empty
                    2 -> result = mapOfStringAnyAdapter.fromJson(reader)?.let {
                        // Only the Boolean under the key result is kept; a missing or non-Boolean
                        // value gives QueryResult(false).
                        QueryResult(it["result"] as? Boolean ?: false)
                    } ?: throw Util.unexpectedNull("result", "result", reader)

                    3 -> activations = mapOfStringSetOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("activations", "activations", reader)
                }
            }

            reader.endObject()

            return QueryState(
                checksum ?: throw Util.missingProperty("checksum", "checksum", reader),
                modifiedState,
                result ?: throw Util.missingProperty("result", "result", reader),
                activations ?: throw Util.missingProperty("activations", "activations", reader)
            )
        }
    }

    @ToJson
    fun toJson(writer: JsonWriter, state: QueryState?) {
        writer.value(
            Okio.buffer(
                Okio.source(
                    Json.encodeToString(QueryState.serializer(), state ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")).byteInputStream()
                )
            )
        )
    }
}
