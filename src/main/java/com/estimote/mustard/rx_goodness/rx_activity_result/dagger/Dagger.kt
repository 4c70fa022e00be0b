package com.estimote.mustard.rx_goodness.rx_activity_result.dagger

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import com.estimote.mustard.rx_goodness.rx_activity_result.RxResultActivity
import io.reactivex.subjects.BehaviorSubject
import java.util.ArrayDeque

/**
 * Hands RxResultActivity the subject of the request that started it: each request gets a new one,
 * so no result of an earlier request is replayed to it.
 */
object Dagger {
    private var resultSubject: BehaviorSubject<RxActivityResult.Result> = BehaviorSubject.create()
    private val pendingSubjects = ArrayDeque<BehaviorSubject<RxActivityResult.Result>>()

    @Synchronized
    internal fun newResultSubject(): BehaviorSubject<RxActivityResult.Result> {
        resultSubject = BehaviorSubject.create()
        pendingSubjects.add(resultSubject)
        return resultSubject
    }

    // Screens started together are created newest first, so the newest pending subject goes first.
    @Synchronized
    fun injectInto(activity: RxResultActivity) {
        activity.subject = pendingSubjects.pollLast() ?: resultSubject
    }
}
