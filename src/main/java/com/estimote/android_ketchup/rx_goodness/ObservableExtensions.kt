/*
 * reduceUntil folds items into a running value, emits it once a predicate accepts it and then
 * restarts from a fresh initial value. rollingBuffer turns each item into an add event now and a
 * remove event after the timespan, applies both to one shared accumulator and emits a list copy
 * after each change.
 */
package com.estimote.android_ketchup.rx_goodness

import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Summing from 0 until the sum is at least 5: inputs 2, 2, 3 give 2, 4, 7 and only 7 is emitted.
 */
fun <REDUCE_FROM, REDUCE_TO> Observable<REDUCE_FROM>.reduceUntil(initialValueSupplier: () -> REDUCE_TO,
                                                                 reducer: (REDUCE_FROM, REDUCE_TO) -> REDUCE_TO,
                                                                 predicate: (REDUCE_TO) -> Boolean): Observable<REDUCE_TO> {
    // Created once per call and shared by every subscriber of the returned Observable.
    var reducedValue: REDUCE_TO = initialValueSupplier()
    return map {
        reducedValue = reducer(it, reducedValue)
        reducedValue
    }.filter {
        predicate(it)
    }.doOnNext {
        reducedValue = initialValueSupplier()
    }
}

private class AddItemEvent<out T>(item: T): Event<T>(item)
private class RemoveItemEvent<out T>(item: T): Event<T>(item)
private abstract class Event<out T>(val item: T)

// Each item is added to the buffer on arrival and removed again after the given timespan.
fun <T> Observable<T>.rollingBuffer(timespan: Long,
                                    timeUnit: TimeUnit,
                                    accumulatorSupplier: () -> Collection<T> = { listOf() },
                                    addItem: (Collection<T>, T) -> Collection<T> = { accumulator, item -> accumulator + item },
                                    removeItem: (Collection<T>, T) -> Collection<T> = { accumulator, item -> accumulator - item }): Observable<List<T>> {
    var accumulator: Collection<T> = accumulatorSupplier()
    // concat keeps each removal after its own addition, while flatMap interleaves the events of
    // different items.
    return flatMap { item: T ->
                Observable.concat(
                        Observable.just(AddItemEvent(item)),
                        Observable.just(RemoveItemEvent(item)).delay(timespan, timeUnit))
            }
            .doOnNext { event ->
                accumulator = when (event) {
                    is AddItemEvent -> addItem(accumulator, event.item)
                    else -> removeItem(accumulator, event.item) }
            }
            .map { accumulator.toList() }
}
