package com.estimote.mustard.rx_goodness.rx_activity_result.dagger

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import com.estimote.mustard.rx_goodness.rx_activity_result.RxResultActivity
import io.reactivex.subjects.BehaviorSubject

/**
 * Hands RxResultActivity the subject of the request that started it: each request gets a new one,
 * so no result of an earlier request is replayed to it.
 */
object Dagger {
    private var resultSubject: BehaviorSubject<RxActivityResult.Result> = BehaviorSubject.create()

    internal fun newResultSubject(): BehaviorSubject<RxActivityResult.Result> {
        resultSubject = BehaviorSubject.create()
        return resultSubject
    }

    fun injectInto(activity: RxResultActivity) {
        activity.subject = resultSubject
    }
}
