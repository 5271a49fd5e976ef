/*
 * Combines the predicates built from the command's arguments using Predicates.allPredicates, and
 * leaves evaluation and combining to the interpreter's combinePredicates.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates

internal class InterpreterCommandToFunction9<P>(
    private val interpreter: Interpreter<P>
) : Function3<Interpreter.Lookups, String, List<QJson>, Any?> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        commandName: String,
        params: List<QJson>
    ) = interpreter.combinePredicates(lookups, params, Predicates.Companion::allPredicates)
}
