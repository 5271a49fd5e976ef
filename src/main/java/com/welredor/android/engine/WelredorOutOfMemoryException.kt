/*
 * Wraps an OutOfMemoryError in an unchecked exception and keeps the error as its cause.
 */
package com.welredor.android.engine

class WelredorOutOfMemoryException(cause: OutOfMemoryError) : RuntimeException(cause)
