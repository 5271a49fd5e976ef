/*
 * Turns a one-argument command into the timeLessEqual predicate, evaluating the argument to a
 * Number.
 */
package com.welredor.queryengine.interpreter

internal class InterpreterCommandToFunction86<P>(
    private val interpreter: Interpreter<P>
) : Function3<Interpreter.Lookups, String, List<QJson>, Any?> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        commandName: String,
        params: List<QJson>
    ): Any {
        // Any other argument count throws IllegalArgumentException before anything is evaluated.
        require(params.size == 1)
        return interpreter.predicates.timeLessEqual(interpreter.evaluate(lookups, params[0]) as Number)
    }
}
