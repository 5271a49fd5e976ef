/*
 * Models the tree of expressions that the interpreter walks: commands with arguments, bare
 * function references, arrays and primitive values, all read and written through QJsonSerializer.
 */
package com.welredor.queryengine.interpreter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable(with = QJsonSerializer::class)
sealed interface QJson {

    @Serializable
    data class FunctionCall(
        @SerialName("c") val command: String,
        @SerialName("i") val params: List<QJson>
    ) : QJson

    sealed interface QJsonPrimitive : QJson {
        @JvmInline
        value class QBoolean(val value: Boolean) : QJsonPrimitive

        @JvmInline
        value class QLong(val value: kotlin.Long) : QJsonPrimitive

        @JvmInline
        value class QDouble(val value: kotlin.Double) : QJsonPrimitive

        @JvmInline
        value class QString(val value: kotlin.String) : QJsonPrimitive

        object QNull : QJsonPrimitive
    }

    @JvmInline
    value class QArray(val value: List<QJson>) : QJson

    /**
     * A FunctionRef carries only a command name and no arguments.
     */
    data class FunctionRef(val command: String) : QJson
}
