/*
 * Wraps the clock that queries read as a function, so callers can pass a fixed clock.
 * createDefault only forwards to the constructor.
 */
package com.welredor.queryengine.queries

/**
 * What queries read from outside: the current time in milliseconds.
 */
class QueryEffect(val currentTimeMillis: () -> Long) {
    companion object {
        fun createDefault(currentTimeMillis: () -> Long): QueryEffect = QueryEffect(currentTimeMillis)
    }
}
