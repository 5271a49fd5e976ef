/*
 * Moshi adapter that stores a CRDTState as kotlinx.serialization JSON: writing encodes the state
 * and hands the bytes to the writer as one raw JSON value, and reading takes the next raw value
 * and decodes it.
 */
package com.welredor.android.common.moshi

import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.CRDTStateSerializer
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import kotlinx.serialization.json.Json
import okio.Okio

object CRDTStateAdapter {
    @ToJson
    fun toJson(writer: JsonWriter, state: CRDTState?) {
        // A null state is written as CRDTState.empty, so null never reaches the output.
        writer.value(
            Okio.buffer(
                Okio.source(
                    Json.encodeToString(
                        CRDTStateSerializer,
                        state ?: CRDTState.empty
                    ).byteInputStream()
                )
            )
        )
    }

    @FromJson
    fun fromJson(reader: JsonReader): CRDTState {
        val state = reader.nextSource().readUtf8()
        return Json.decodeFromString(CRDTStateSerializer, state)
    }
}
