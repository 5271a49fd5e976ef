/*
 * Defines the mergeable state value and its hand-written JSON form. write and read mirror each
 * other: tuple entries and group children are states too, so nested groups round-trip through the
 * same functions. writeAlgebra and readAlgebra handle Null and Error at every level. Operations
 * are stored as text through PrintOneFunction and parsed back with Serialize.parseOperation.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A mergeable state: a value node, nothing (Null) or an error.
 */
@Serializable(with = CRDTStateSerializer::class)
data class CRDTState(val algebra: ExtendedAlgebra<StateNode>) {
    companion object {
        /**
         * Shared Null state; QueryManager uses it for the side that has no entry when joining.
         */
        val empty = CRDTState(ExtendedAlgebra.Null)
    }
}

/**
 * Writes a state as JSON: Null as null, an error as {"e": message}, a node as {"o": operations,
 * "t": tuple} or with "s"/"n" for a string or number group {"k": kind, "w": window key, "c": count,
 * "b": bound, "m": children}. Tuple entries are numbers, null or {"e": message}; operations are
 * written as PrintOneFunction prints them.
 */
object CRDTStateSerializer : KSerializer<CRDTState> {
    /**
     * Uses JsonElement's descriptor because the JSON shape changes with the node.
     */
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    /**
     * Works only with the Json format; the cast throws ClassCastException for any other encoder.
     */
    override fun serialize(encoder: Encoder, value: CRDTState) =
        (encoder as JsonEncoder).encodeJsonElement(write(value.algebra))

    /**
     * Decodes the whole element before mapping it back.
     */
    override fun deserialize(decoder: Decoder): CRDTState =
        read((decoder as JsonDecoder).decodeJsonElement())

    /**
     * Generic over the payload, so the same Null and Error handling serves both whole states and
     * single tuple entries.
     */
    private fun <A> writeAlgebra(algebra: ExtendedAlgebra<A>, value: (A) -> JsonElement): JsonElement =
        when (algebra) {
            is ExtendedAlgebra.Null -> JsonNull
            is ExtendedAlgebra.Error -> JsonObject(mapOf("e" to JsonPrimitive(algebra.message)))
            is ExtendedAlgebra.Value -> value(algebra.payload)
        }

    /**
     * A tuple [1, Null, Error("x")] is written as {"t":[1.0,null,{"e":"x"}]}.
     */
    private fun write(algebra: ExtendedAlgebra<StateNode>): JsonElement =
        writeAlgebra(algebra) { node ->
            val fields = LinkedHashMap<String, JsonElement>()
            // "o" is written only when operations is non-null, so null operations read back as
            // null. An empty list is written as [] and reads back as an empty list.
            node.operations?.let { ops -> fields["o"] = JsonArray(ops.map { JsonPrimitive(PrintOneFunction.instance(it)) }) }
            // Only one of "t", "s" or "n" is written per node, which matches the single-payload
            // choice made by read.
            when (val payload = node.payload) {
                is StatePayload.Tuple -> fields["t"] = JsonArray(payload.value.map { entry -> writeAlgebra(entry) { JsonPrimitive(it.number) } })
                is StatePayload.StringGroup -> fields["s"] = writeGroup(payload.value) { JsonPrimitive(it) }
                is StatePayload.NumberGroup -> fields["n"] = writeGroup(payload.value) { JsonPrimitive(it.number) }
                // An empty payload writes no payload key; if there are also no operations, the
                // node becomes {}.
                null -> Unit
            }
            // LinkedHashMap keeps "o" ahead of the payload key in the output.
            JsonObject(fields)
        }

    /**
     * The window key and bound go through the same key function as child keys. A number group
     * therefore writes them as JSON numbers, and a string group writes them as strings.
     */
    private fun <T : Comparable<T>> writeGroup(group: CRDTGroup<T>, key: (T) -> JsonPrimitive): JsonElement {
        val fields = LinkedHashMap<String, JsonElement>()
        when (group) {
            is CRDTGroup.Unbounded -> fields["k"] = JsonPrimitive("u")
            is CRDTGroup.Windowed -> {
                fields["k"] = JsonPrimitive("w")
                group.key?.let { fields["w"] = key(it) }
            }
            is CRDTGroup.CountLimit -> {
                fields["k"] = JsonPrimitive("c")
                fields["c"] = JsonPrimitive(group.count)
                group.bound?.let { fields["b"] = key(it) }
            }
            is CRDTGroup.UniqueLimit -> {
                fields["k"] = JsonPrimitive("q")
                fields["c"] = JsonPrimitive(group.count)
                group.bound?.let { fields["b"] = key(it) }
            }
        }
        fields["m"] = JsonObject(group.map.entries.associate { (k, v) -> key(k).content to write(v.algebra) })
        return JsonObject(fields)
    }

    /**
     * Picks the case by shape alone: any object with an "e" key is an error, whatever else it
     * holds.
     */
    private fun <A> readAlgebra(element: JsonElement, value: (JsonElement) -> A): ExtendedAlgebra<A> =
        when {
            element is JsonNull -> ExtendedAlgebra.Null
            element is JsonObject && element.containsKey("e") -> ExtendedAlgebra.Error(element.getValue("e").jsonPrimitive.content)
            else -> ExtendedAlgebra.Value(value(element))
        }

    private fun read(element: JsonElement): CRDTState =
        CRDTState(
            readAlgebra(element) { node ->
                val fields = node.jsonObject
                // Payload keys are tested in the order t, s, n. An object with none of them, {}
                // included, gets a null payload.
                val payload = when {
                    "t" in fields -> StatePayload.Tuple(fields.getValue("t").jsonArray.map { entry -> readAlgebra(entry) { Num(it.jsonPrimitive.double) } })
                    "s" in fields -> StatePayload.StringGroup(readGroup(fields.getValue("s")) { it })
                    "n" in fields -> StatePayload.NumberGroup(readGroup(fields.getValue("n")) { Num(it.toDouble()) })
                    else -> null
                }
                // Each "o" entry must be a string in Serialize's format; a missing "o" gives null
                // operations.
                StateNode(fields["o"]?.jsonArray?.map { Serialize.parseOperation(it.jsonPrimitive.content) }, payload)
            }
        )

    private fun <T : Comparable<T>> readGroup(element: JsonElement, key: (String) -> T): CRDTGroup<T> {
        val fields = element.jsonObject
        // Children recurse through read; a missing "m" gives an empty map.
        val map = fields["m"]?.jsonObject.orEmpty().entries.associate { (k, v) -> key(k) to read(v) }
        // A missing count reads as 0, and the bound stays null when "b" is absent.
        val count = fields["c"]?.jsonPrimitive?.int ?: 0
        val bound = fields["b"]?.let { key(it.jsonPrimitive.content) }
        // An unknown or missing kind falls back to Unbounded, which leaves out any count, bound or
        // window key present.
        return when (fields["k"]?.jsonPrimitive?.content) {
            "w" -> CRDTGroup.Windowed(fields["w"]?.let { key(it.jsonPrimitive.content) }, map)
            "c" -> CRDTGroup.CountLimit(count, bound, map)
            "q" -> CRDTGroup.UniqueLimit(count, bound, map)
            else -> CRDTGroup.Unbounded(map)
        }
    }
}
