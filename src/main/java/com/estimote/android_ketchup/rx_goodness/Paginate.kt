/*
 * Fetches the first page of a range, then the further pages it reports as existing, and merges all
 * page data into one list in page order.
 */
package com.estimote.android_ketchup.rx_goodness

import io.reactivex.Maybe
import io.reactivex.Single
import kotlin.ranges.IntRange

fun <T : Any> paginate(range: IntRange, pageSupplier: (Int) -> Single<Page<T>>)
        = pageSupplier(range.first).getOtherPagesIfNecessary(range, pageSupplier)

/**
 * concatEager subscribes to all requests at once yet emits them in list order, and a failing first
 * page fails the whole Single.
 */
private fun <T : Any> Single<Page<T>>.getOtherPagesIfNecessary(range: IntRange, pageSupplier: (Int) -> Single<Page<T>>)
        = flatMap { firstPage ->
            Maybe.concatEager(requestsForPages(firstPage, range, pageSupplier)).map { it.data }
                    .toList().map { it.flatten() }
        }

// Remaining pages are limited by the total page count reported in the first page; failed pages are skipped.
private fun <T : Any> requestsForPages(firstPage: Page<T>, range: IntRange, pageSupplier: (Int) -> Single<Page<T>>)
        = listOf(Maybe.just(firstPage)) + range.minusFirst().upTo(firstPage.totalPages)
            .map { pageSupplier(it).toMaybe().onErrorComplete() }

/**
 * For range 1..10 and totalPages 3, minusFirst and upTo leave pages 2..3 to request.
 */
private fun IntRange.minusFirst()
        = IntRange(start + 1, endInclusive)

private fun IntRange.upTo(max: Int)
        = IntRange(start, Math.min(endInclusive, max))
