/*
 * Starts the proximity observation use case for a list of zones, running it on the computation
 * scheduler and delivering its results on the Android main thread. The vararg overload simply
 * forwards to the list overload. The subscription is returned wrapped in a handler, and any stream
 * error is passed to the injected error callback.
 */
package com.estimote.proximity_sdk.internals.proximity

import com.estimote.proximity_sdk.api.ProximityObserver
import com.estimote.proximity_sdk.api.ProximityObserver.Handler
import com.estimote.proximity_sdk.api.ProximityZone

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

internal class EstimoteProximityObserver(private val proximityObservationUseCase: ProximityObservationUseCase,
                                         private val onErrorAction: (Throwable) -> Unit) : ProximityObserver {

  override fun startObserving(vararg proximityZones: ProximityZone): Handler {
    return startObserving(proximityZones.asList())
  }

  override fun startObserving(proximityZones: List<ProximityZone>): Handler {
    val disposable = proximityObservationUseCase.run(proximityZones)
      .subscribeOn(Schedulers.computation())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ }, { onErrorAction(it) })
    return disposable.wrapInHandler()
  }

  private fun Disposable.wrapInHandler() = RxHandler(this)
}
