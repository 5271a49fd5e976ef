/*
 * Merges several Completables by turning each into a Single that emits None when it completes or
 * Some(error) when it fails, merging those Singles, and turning each emitted Some back into an
 * error of the result.
 */
package com.welredor.android.common

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Predicate
import java.util.concurrent.atomic.AtomicInteger

object Completables {
    // Each source's error is carried as a value, so one failing source does not cancel the others
    fun safeMergeArray(
        vararg sources: Completable,
    ): Completable {
        // Counted down per merged outcome; with three sources, the third outcome reaches 0 and
        // ends the stream if it is None.
        val remaining = AtomicInteger(sources.size)

        return sources
            .map { source ->
                source
                    .toSingleDefault<Option<Throwable>>(None)
                    .onErrorReturn { Some(it) }
            }
            .let { Single.merge(it) }
            .takeUntil(
                Predicate { maybeThrowable ->
                    remaining.decrementAndGet() == 0 && maybeThrowable.isNone()
                }
            )
            .flatMapCompletable {
                when (it) {
                    is None -> Completable.complete()
                    is Some -> Completable.error(it.value)
                }
            }
    }
}
