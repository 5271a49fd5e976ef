/*
 * Resolves a numbered reference to a shared subexpression into a predicate over PropertyObject.
 * Every reference that shares the same Lookups reuses one evaluated function through the
 * subexpressions cache.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.PropertyObject

internal class InterpreterCommandToFunction90<P>(
    private val interpreter: Interpreter<P>
) : Function3<Interpreter.Lookups, String, List<QJson>, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        lookups: Interpreter.Lookups,
        commandName: String,
        params: List<QJson>
    ): Function1<PropertyObject<P>, Boolean> {
        // Looks up a subexpression by index, evaluating it on first use and caching the result
        require(params.size == 1)
        // The argument must be a QLong, and any other type throws ClassCastException. toInt
        // truncates values outside the Int range.
        val index = (params[0] as QJson.QJsonPrimitive.QLong).value.toInt()
        val cachedFunction = lookups.subexpressions.cache[index]
        return (cachedFunction ?: run {
            val subexpression = lookups.subexpressions.expressions[index]
            // Only function references or calls are accepted, so primitives and arrays fail here.
            require(subexpression is QJson.FunctionRef || subexpression is QJson.FunctionCall) {
                "Unexpected type in subexpression, got $subexpression"
            }

            val function = interpreter.evaluate(
                lookups,
                subexpression
            )
            require(function != null) { "Unexpected null when parsing subexpression" }

            // Because the result is stored, a later reference with the same index skips
            // evaluation.
            lookups.subexpressions.cache[index] = function
            function
        }) as Function1<PropertyObject<P>, Boolean>
    }
}
