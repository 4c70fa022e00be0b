/*
 * Runs short beacon scans and turns each outcome into one callback on the attached view, skipping
 * it when no view is attached. Each scan stops after at most five seconds and is gathered into a
 * list whose contents pick the callback, while a scan error reports "not found". Both scans share
 * one CompositeDisposable, so stopping cancels whichever is running.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

import com.estimote.apps.main.demos.proximityonboarding.BasePresenter
import com.estimote.apps.main.domain.ScanConnectivityUseCase
import com.estimote.apps.main.domain.ScanLocationUseCase
import com.estimote.internal_plugins_api.scanning.DeviceType
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class LookingForBeaconsPresenter(private val scanConnectivityUseCase: ScanConnectivityUseCase, private val scanLocationUseCase: ScanLocationUseCase) : BasePresenter<LookingForBeaconsActivity>() {
    private var subscriptions = CompositeDisposable()

    /**
     * take(1) ends the scan at the first packet and the timer ends it empty after five seconds, so
     * the list holds zero or one item.
     */
    fun lookForLocation() {
        subscriptions.add(
                scanLocationUseCase.findAnyBeacon()
                        .take(1)
                        .takeUntil(Observable.timer(5, java.util.concurrent.TimeUnit.SECONDS))
                        .toList()
                        .subscribe(
                                { if (it.isNotEmpty()) view?.onLocationPacketFound() else view?.onNoLocationPacketFound() },
                                { view?.onNoLocationPacketFound() }
                        ))
    }

    fun lookForConnectivity() {
        subscriptions.add(
                scanConnectivityUseCase.findAnyBeacon()
                        .takeUntil {it.deviceType == DeviceType.LOCATION_BEACON}
                        .takeUntil(Observable.timer(5, java.util.concurrent.TimeUnit.SECONDS))
                        .toList()
                        .subscribe(
                                {
                                    // The predicate form of takeUntil still emits the matching
                                    // item, so a location beacon both stops the scan and lands in
                                    // the list; other device types keep the scan going until the
                                    // timeout.
                                    if (it.any { it.deviceType == DeviceType.LOCATION_BEACON })
                                        view?.onConnectivityPacketFound()
                                    else if (it.isNotEmpty())
                                        view?.onNoSupportedBeaconsFound()
                                    else
                                        view?.onNoConnectivityPacketFound()
                                },
                                { view?.onNoConnectivityPacketFound() }
                        ))
    }

    fun stopLookingForLocationAndConnectivity() {
        // clear disposes running scans but, unlike dispose, leaves the container open for later
        // lookFor calls.
        subscriptions.clear()
    }
}
