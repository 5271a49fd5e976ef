/*
 * Builds a time comparison from two command arguments, an evaluated list and a Number, and hands
 * them to timeLessDirect.
 */
package com.welredor.queryengine.interpreter

internal class InterpreterCommandToFunction85<P>(
    private val interpreter: Interpreter<P>
) : Function3<Interpreter.Lookups, String, List<QJson>, Any?> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        commandName: String,
        params: List<QJson>
    ): Any {
        // Exactly two arguments are required, or IllegalArgumentException is thrown.
        require(params.size == 2)
        return interpreter.predicates.timeLessDirect(
            interpreter.evaluateList(lookups, params[0]), interpreter.evaluate(lookups, params[1]) as Number
        )
    }
}
