/*
 * Scans for a shaken beacon not yet set up and sends the view on to tag it. The scan stays
 * subscribed until the view stops. The class also maps cached beacon colours and makes session
 * ids.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.cache.DeviceCache
import com.estimote.apps.main.demos.proximityonboarding.BasePresenter
import com.estimote.apps.main.domain.ScanShakingBeaconUseCase
import com.estimote.apps.main.utils.UiUtils
import io.reactivex.disposables.CompositeDisposable
import java.util.UUID

class PickBeaconPresenter(private val deviceCache: DeviceCache, private val scanShakingBeaconUseCase: ScanShakingBeaconUseCase) : BasePresenter<PickBeaconActivity>() {

    private var subscriptions = CompositeDisposable()

    /**
     * Emits the first shake-to-connect beacon whose lowercased id is not in devicesIds, then
     * completes. Ids in the list must be lowercase to match.
     */
    fun findShakingBeacon(devicesIds: ArrayList<String>){
        subscriptions.add(scanShakingBeaconUseCase.findShakingBeacon()
                .filter { it.shakeToConnect }
                .skipWhile { devicesIds.contains(it.deviceId.toLowerCase()) }
                .take(1)
                .subscribe({
                    view?.showTagBeaconActivity(it.deviceId.toLowerCase())
                }, {
                    EstimoteAppLogger.e("PickBeaconPresenter: shaking beacon scan failed: " + it.message)
                }))
    }

    fun onViewStopped(){
        // clear disposes the running scan but keeps the container usable for the next call.
        subscriptions.clear()
    }

    fun getBeaconColor(identifier: String?): Int {
        return UiUtils.getBeaconColorResource(deviceCache.getDeviceColor(identifier))
    }

    fun generateRandomSessionId(): String{
        // A UUID string has 32 hex digits once its 4 dashes are removed, and the first 16 are
        // kept.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16)
    }
}
