/*
 * Converts QJson trees to and from kotlinx JsonElement so they can be fields of Json-serialized
 * classes. Both directions recurse through arrays and call parameters. Both work only with the
 * Json format's encoder and decoder, because the casts fail for any other format.
 */
package com.welredor.queryengine.interpreter

import kotlinx.serialization.KSerializer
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
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * QJson as plain JSON: literals and arrays as themselves, a call as {"c": command, "i": params}
 * and a reference as {"c": command}. Whole numbers read as QLong, others as QDouble.
 */
object QJsonSerializer : KSerializer<QJson> {
    /**
     * Uses JsonElement's descriptor because the value is written as a free-form JSON tree.
     */
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    /**
     * Casting to JsonEncoder throws ClassCastException when another format is used.
     */
    override fun serialize(encoder: Encoder, value: QJson) = (encoder as JsonEncoder).encodeJsonElement(write(value))

    /**
     * Decodes the whole element first, then maps it to QJson.
     */
    override fun deserialize(decoder: Decoder): QJson = read((decoder as JsonDecoder).decodeJsonElement())

    /**
     * A call always writes "i", even when it has no params, so read turns it back into a
     * FunctionCall rather than a FunctionRef.
     */
    private fun write(value: QJson): JsonElement =
        when (value) {
            is QJson.QJsonPrimitive.QBoolean -> JsonPrimitive(value.value)
            is QJson.QJsonPrimitive.QLong -> JsonPrimitive(value.value)
            is QJson.QJsonPrimitive.QDouble -> JsonPrimitive(value.value)
            is QJson.QJsonPrimitive.QString -> JsonPrimitive(value.value)
            is QJson.QJsonPrimitive.QNull -> JsonNull
            is QJson.QArray -> JsonArray(value.value.map { write(it) })
            is QJson.FunctionCall -> JsonObject(mapOf("c" to JsonPrimitive(value.command), "i" to JsonArray(value.params.map { write(it) })))
            is QJson.FunctionRef -> JsonObject(mapOf("c" to JsonPrimitive(value.command)))
        }

    private fun read(element: JsonElement): QJson =
        when (element) {
            is JsonNull -> QJson.QJsonPrimitive.QNull
            is JsonArray -> QJson.QArray(element.map { read(it) })
            is JsonObject -> {
                // Every object must have "c"; getValue throws NoSuchElementException when it is
                // missing.
                val command = element.getValue("c").jsonPrimitive.content
                // When "i" is present it must be an array, and the object is a call.
                // {"c":"f","i":[]} reads as a call with no params, while {"c":"f"} reads as a
                // reference.
                element["i"]?.let { params -> QJson.FunctionCall(command, (params as JsonArray).map { read(it) }) }
                    ?: QJson.FunctionRef(command)
            }
            is JsonPrimitive -> when {
                // Quoted values are checked first, so "true" or "5" in quotes stay strings.
                element.isString -> QJson.QJsonPrimitive.QString(element.content)
                // Unquoted true and false become booleans before any number test runs.
                element.booleanOrNull != null -> QJson.QJsonPrimitive.QBoolean(element.booleanOrNull!!)
                // A whole number in Long range, such as 5, becomes QLong. 5.0, 1e3 and values
                // beyond Long range go to QDouble, because longOrNull returns null for them.
                element.longOrNull != null -> QJson.QJsonPrimitive.QLong(element.longOrNull!!)
                else -> QJson.QJsonPrimitive.QDouble(element.content.toDouble())
            }
        }
}
