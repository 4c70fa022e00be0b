/*
 * Tracks which set-up beacons the phone is currently inside and tells the demo screen to notify
 * for one beacon, list several, or cancel when none remain. onViewStarted subscribes to
 * ScanMonitoringUseCase and onViewStopped resets the list and drops the subscription, so they are
 * called in pairs.
 */
package com.estimote.apps.main.demos.proximityonboarding.backgrounddemo

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.demos.proximityonboarding.BasePresenter
import com.estimote.apps.main.domain.ScanMonitoringUseCase

import io.reactivex.disposables.CompositeDisposable

class BackgroundDemoPresenter(private val scanMonitoringUseCase: ScanMonitoringUseCase) : BasePresenter<BackgroundDemoActivity>() {

    private val numberOfVisitsByDeviceId: MutableMap<String, Int> = HashMap()
    private val tagByDeviceId: MutableMap<String, String> = HashMap()
    private var beaconsInArea = ArrayList<String>(0)
    private var subscriptions = CompositeDisposable()

    /**
     * Each call counts a new visit. The first call for an id returns 1st, the fourth returns 4 th
     * with a space, and the eleventh gives 11 th.
     */
    fun getNumberOfVisits(deviceId: String): String {
        if (!numberOfVisitsByDeviceId.containsKey(deviceId)) {
            numberOfVisitsByDeviceId[deviceId] = 1
        } else {
            val numberOfVisits = numberOfVisitsByDeviceId[deviceId]
            numberOfVisitsByDeviceId[deviceId] = if (numberOfVisits != null) numberOfVisits + 1 else 1
        }

        val currentNumberOfVisits = numberOfVisitsByDeviceId[deviceId]

        return when (currentNumberOfVisits) {
            1 -> "1st"
            2 -> "2nd"
            3 -> "3rd"
            else -> "$currentNumberOfVisits th"
        }
    }

    /**
     * Pairs ids and tags by position, so tags needs at least as many entries as devicesIds. A
     * repeated id keeps its last tag.
     */
    fun setDeviceIdTagHashMap(devicesIds: List<String>, tags: List<String>) {
        for (i in devicesIds.indices) {
            tagByDeviceId[devicesIds[i]] = tags[i]
        }
    }

    fun getTag(deviceId: String): String {
        // An unknown id gives the text null, because toString is called on a null value.
        return tagByDeviceId[deviceId].toString()
    }

    fun onViewStarted(tags: List<String>) {
        val scanningStateDisposable = scanMonitoringUseCase.run(tags)
            .subscribe(
                    { (first, second) ->
                        view?.let {
                            // Events that arrive while there is no view are skipped entirely, so
                            // the list is not updated for them.
                            when  (second) {
                                // A list, not a set: a second enter for the same id adds it again,
                                // and an exit removes one copy.
                                ScanMonitoringUseCase.EstimoteMonitoringScanningState.ON_ENTER_BEACON_AREA -> beaconsInArea.add(first)
                                ScanMonitoringUseCase.EstimoteMonitoringScanningState.ON_EXIT_BEACON_AREA -> beaconsInArea.remove(first)
                                else -> Unit
                            }
                            if (beaconsInArea.size == 1) {
                                it.showNotification(beaconsInArea[0])
                            } else if (beaconsInArea.size == 0) {
                                it.cancelNotification()
                            } else if (beaconsInArea.size > 1) {
                                it.onMultipleBeaconsFound(beaconsInArea)
                            }
                        }
                    }, { e ->
                        EstimoteAppLogger.e("BackgroundDemoPresenter Error: ${e.message}")
                    }
            )

        subscriptions.add(scanningStateDisposable)
    }

    fun onViewStopped() {
        beaconsInArea = ArrayList()
        // clear disposes the scan but keeps the container usable, so a later onViewStarted can
        // subscribe again.
        subscriptions.clear()
    }
}
