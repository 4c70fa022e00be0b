/*
 * Drives a timed GPS demo map by combining two RxJava streams, position events from the LTE beacon
 * cloud and a one-second countdown, into one stream of UI events. onDemoStarted disposes any
 * earlier streams, then starts both. Both deliver on the main thread and push to uiEventsSubject.
 * The last reported position is kept so each position event carries the previous point.
 * onDemoStopped and onCleared dispose both subscriptions, and only the stop path resets the
 * position and reports that the demo finished.
 */
package com.estimote.apps.main.demos.iot.gps

import android.arch.lifecycle.ViewModel
import android.content.Context

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.cloud.iot.LteBeaconCloud
import com.google.android.gms.maps.model.LatLng

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class IotGpsDemoMapViewModel(context: Context) : ViewModel() {

    @Inject lateinit var lteBeaconCloud: LteBeaconCloud

    /**
     * A PublishSubject does not replay, so events sent before the view subscribes to uiEvents are
     * lost.
     */
    private val uiEventsSubject: PublishSubject<UiEvent> = PublishSubject.create()
    val uiEvents: Observable<UiEvent>
        get() = uiEventsSubject

    private var positionUpdatesHandle: Disposable? = null
    private var timerUpdatesHandle: Disposable? = null

    private var lteBeaconPosition: LatLng? = null

    init {
        EstimoteApplication.getEstimoteApplicationComponent(context)
                .inject(this)
    }

    fun onDemoStarted(demoId: String, demoTime: Long, demoTimeUnit: TimeUnit) {
        EstimoteAppLogger.d("Started demo $demoId with time $demoTime in $demoTimeUnit")

        // Disposing first keeps a restarted demo from running two position feeds and two timers at
        // once.
        disposeAllHandlers()
        // distinct drops every position equal to any one already seen in this run, not only
        // back-to-back repeats.
        positionUpdatesHandle = lteBeaconCloud.getDemoEvents(demoId)
                .map { LatLng(it.payload.lat, it.payload.long) }
                .distinct()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { position ->
                    EstimoteAppLogger.d("GOT POSITION UPDATE: $position")
                    // The first update of a run carries a null previous position.
                    uiEventsSubject.onNext(UiEvent.PositionUpdate(lteBeaconPosition, position))
                    lteBeaconPosition = position
                }, { throwable ->
                    EstimoteAppLogger.d("GOT POSITION UPDATE ERROR:")
                    throwable.printStackTrace()
                    uiEventsSubject.onNext(UiEvent.DemoFailed(DemoException.PositionUpdateError()))
                })

        // interval ticks 0, 1, 2 and so on, each one second apart. For 2 minutes the total is 120,
        // so the first value shown is 120 and the last is 0 at tick 120. takeUntil passes that 0
        // on and then completes, which sends DemoTimedUp.
        timerUpdatesHandle = Observable.interval(1, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { demoTimeUnit.toSeconds(demoTime) - it }
                                .takeUntil { it == 0L }
                                .subscribe( { timeLeft ->
                                    uiEventsSubject.onNext(UiEvent.TimerCountdownUpdate(timeLeft))
                                }, { throwable ->
                                    uiEventsSubject.onNext(UiEvent.DemoFailed(DemoException.TimerUpdateException()))
                                }, {
                                    uiEventsSubject.onNext(UiEvent.DemoTimedUp())
                                })
    }

    fun onDemoStopped() {
        disposeAllHandlers()
        // Clearing the position makes the next run's first PositionUpdate start with a null
        // previous point.
        lteBeaconPosition = null
        uiEventsSubject.onNext(UiEvent.DemoFinished())
    }

    override fun onCleared() {
        super.onCleared()
        disposeAllHandlers()
    }

    /**
     * The handles are not set to null, and calling dispose again on an RxJava Disposable does
     * nothing.
     */
    private fun disposeAllHandlers() {
        positionUpdatesHandle?.dispose()
        timerUpdatesHandle?.dispose()
    }

    sealed class UiEvent {
        class DemoFinished : UiEvent()
        class DemoTimedUp : UiEvent()
        data class PositionUpdate(val previousPositionL: LatLng?, val newPosition: LatLng): UiEvent()
        data class TimerCountdownUpdate(val timeLeftInSeconds: Long) : UiEvent()
        data class DemoFailed(val throwable: Throwable) : UiEvent()
    }

    sealed class DemoException: Exception() {
        class PositionUpdateError: DemoException()
        class TimerUpdateException : DemoException()
    }
}
