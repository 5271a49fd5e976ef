package com.welredor.queryengine.state

// Prints an operation as its optional bound, its op code and, when not 1, its count.
class PrintOneFunction : (PrimitiveOperation) -> String {
  override fun invoke(operation: PrimitiveOperation): String {
    // Max and Min start with an empty prefix because they have no bound.
    val maybeBound =
      when (operation) {
        is PrimitiveOperation.Add -> operation.bound()?.let { "b${it.number}" } ?: ""
        is PrimitiveOperation.Mul -> operation.bound()?.let { "b${it.number}" } ?: ""
        else -> ""
      }
    // The bound prefix comes first: a bounded Add with n 3 prints "b", the bound's number, the op
    // code, then 3.
    val builder = StringBuilder(maybeBound)
    if (operation.n() == 1) {
      builder.append(Serialize.opCode(operation))
    } else {
      builder.append(Serialize.opCode(operation)).append(operation.n())
    }
    return builder.toString()
  }

  companion object {
    val instance = PrintOneFunction()
  }
}
