/*
 * Builds a distinct session count query from four command arguments: a string, a predicate over a
 * nullable PropertyObject, a function from Number, and a Number.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.PropertyObject

internal class InterpreterCommandToFunction91<P>(
    private val interpreter: Interpreter<P>
) : Function3<Interpreter.Lookups, String, List<QJson>, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        lookups: Interpreter.Lookups,
        commandName: String,
        params: List<QJson>
    ): Any {
        require(params.size == 4)
        // The Function1 casts check only the raw type. A function with wrong parameter types fails
        // later, when the query invokes it.
        return interpreter.queries.distinctSessionCountQuery(
            interpreter.evaluateString(lookups, params[0]),
            interpreter.evaluate(lookups, params[1]) as Function1<PropertyObject<P>?, Boolean>,
            interpreter.evaluate(lookups, params[2]) as Function1<Number, Any>,
            interpreter.evaluate(lookups, params[3]) as Number
        )
    }
}
