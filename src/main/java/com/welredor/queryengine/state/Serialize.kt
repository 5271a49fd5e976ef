/*
 * Maps each operation kind to a one-letter code and parses the text form back into an operation.
 */
package com.welredor.queryengine.state

/**
 * The text form of operations: an optional bound ("b" and its number), the op code, then the
 * count when it is not 1, as PrintOneFunction writes it; "b10.0a3" is Add(3, bound 10).
 */
object Serialize {
    fun opCode(operation: PrimitiveOperation): String =
        when (operation) {
            is PrimitiveOperation.Add -> "a"
            is PrimitiveOperation.Mul -> "m"
            is PrimitiveOperation.Max -> "x"
            is PrimitiveOperation.Min -> "n"
        }

    fun parseOperation(text: String): PrimitiveOperation {
        // The first a, m, x or n marks the code; everything between a leading b and that letter is
        // the bound. In "b10.0a3" this is index 5.
        val code = text.indexOfFirst { it in "amxn" }
        require(code >= 0) { "No op code in $text" }
        // A bound is read only when the text starts with b, and only Add and Mul receive it.
        val bound = if (text.startsWith("b")) Num(text.substring(1, code).toDouble()) else null
        // An empty tail means a count of 1, so "a" is Add(1) and "m12" is Mul(12). A tail that is
        // not an integer throws NumberFormatException.
        val n = text.substring(code + 1).ifEmpty { "1" }.toInt()
        return when (text[code]) {
            'a' -> PrimitiveOperation.Add(n, bound)
            'm' -> PrimitiveOperation.Mul(n, bound)
            'x' -> PrimitiveOperation.Max(n)
            else -> PrimitiveOperation.Min(n)
        }
    }
}
