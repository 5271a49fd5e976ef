/*
 * Walks QJson trees. Primitives and arrays are evaluated directly, and every call or reference
 * goes to a command looked up by name in the constructor's map. Each command factory receives this
 * interpreter, so commands can recurse through evaluate and reach its predicates and queries.
 * combinePredicates needs its first parameter to evaluate to a string list and each later
 * parameter to a (P) -> Boolean; an empty params list throws.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.queries.Predicates

/**
 * Evaluates query expressions: literals give their values, arrays lists of values, and a call or
 * a reference runs the command registered under its name (a reference with no parameters).
 */
class Interpreter<P>(
    val predicates: Predicates<P>,
    val queries: Queries<P>,
    commands: Map<String, (Interpreter<P>) -> Function3<Lookups, String, List<QJson>, Any?>>,
) {
    /**
     * The query builders of the SDK's engine, which is not rebuilt here.
     */
    interface Queries<P> {
        fun distinctSessionCountQuery(
            sessionPath: String,
            filter: (PropertyObject<P>?) -> Boolean,
            transform: (Number) -> Any,
            count: Number,
        ): Any
    }

    /**
     * A query's shared subexpressions, each evaluated once and cached by index.
     */
    class Subexpressions(val expressions: List<QJson>) {
        /**
         * One slot per subexpression, indexed like expressions and initially all null.
         */
        val cache: Array<Any?> = arrayOfNulls(expressions.size)
    }

    /**
     * Per-evaluation context handed to every command; it carries only the subexpressions.
     */
    class Lookups(val subexpressions: Subexpressions)

    /**
     * lazy delays create(this) until a command is first used, which is after construction has
     * finished. Each factory then runs at most once, and its function is reused.
     */
    private val commands = commands.mapValues { (_, create) -> lazy { create(this) } }

    /**
     * QLong stays a Long and QDouble stays a Double. A FunctionRef runs its command with an empty
     * parameter list, so the command cannot tell it apart from a call with no params.
     */
    fun evaluate(lookups: Lookups, expression: QJson): Any? =
        when (expression) {
            is QJson.QJsonPrimitive.QBoolean -> expression.value
            is QJson.QJsonPrimitive.QLong -> expression.value
            is QJson.QJsonPrimitive.QDouble -> expression.value
            is QJson.QJsonPrimitive.QString -> expression.value
            is QJson.QJsonPrimitive.QNull -> null
            is QJson.QArray -> expression.value.map { evaluate(lookups, it) }
            is QJson.FunctionCall -> command(expression.command)(lookups, expression.command, expression.params)
            is QJson.FunctionRef -> command(expression.command)(lookups, expression.command, emptyList())
        }

    /**
     * Throws ClassCastException when the result is not a String, null included.
     */
    fun evaluateString(lookups: Lookups, expression: QJson): String = evaluate(lookups, expression) as String

    /**
     * The result must be a List whose elements are all Strings; a null or number element fails the
     * cast.
     */
    fun evaluateList(lookups: Lookups, expression: QJson): List<String> =
        (evaluate(lookups, expression) as List<*>).map { it as String }

    /**
     * The first parameter is the property path, the others predicates over its value; combine
     * joins them into one predicate over an event.
     */
    @Suppress("UNCHECKED_CAST")
    fun combinePredicates(
        lookups: Lookups,
        params: List<QJson>,
        combine: (List<String>, List<(P) -> Boolean>) -> (PropertyObject<P>?) -> Boolean,
    ): (PropertyObject<P>?) -> Boolean =
        combine(evaluateList(lookups, params[0]), params.drop(1).map { evaluate(lookups, it) as (P) -> Boolean })

    /**
     * An unknown name throws IllegalArgumentException. Reading value builds the command the first
     * time it is used.
     */
    private fun command(name: String): Function3<Lookups, String, List<QJson>, Any?> =
        requireNotNull(commands[name]) { "Unknown command $name" }.value
}
