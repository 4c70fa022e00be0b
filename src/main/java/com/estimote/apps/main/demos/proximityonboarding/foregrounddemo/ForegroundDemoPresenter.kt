/*
 * Tracks which tagged beacons the device is inside and drives the view's background from that set.
 * onViewStarted subscribes to the scan-monitoring stream, and each enter or exit event updates
 * beaconsInArea and the per-device visit counts before picking a background. One beacon shows its
 * own background, none clears it, and two or more post a combined background on handler after five
 * seconds. isHandlerSet and pendingEntryId let an exit take back the visit of the entry whose
 * delayed post is still pending. onViewStopped drops the subscription and pending posts, while
 * counts and tags stay.
 */
package com.estimote.apps.main.demos.proximityonboarding.foregrounddemo

import android.os.Handler

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.cache.DeviceCache
import com.estimote.apps.main.demos.proximityonboarding.BasePresenter
import com.estimote.apps.main.domain.ScanMonitoringUseCase
import com.estimote.apps.main.utils.UiUtils

import io.reactivex.disposables.CompositeDisposable

class ForegroundDemoPresenter(private val scanMonitoringUseCase: ScanMonitoringUseCase, private val deviceCache: DeviceCache) : BasePresenter<ForegroundDemoActivity>() {

    private val numberOfVisitsByDeviceId = HashMap<String, Int>()
    private val tagByDeviceId = HashMap<String, String>()
    private var subscriptions = CompositeDisposable()

    private var beaconsInArea = ArrayList<String>()

    var handler = Handler()
    var isHandlerSet = false
    private var pendingEntryId: String? = null

    /**
     * An id with no count reads as "1 visit". Counts below 2 use the singular, so 1 gives "1
     * visit" and 3 gives "3 visits".
     */
    fun getNumberOfVisits(deviceId: String): String {
        var visits = numberOfVisitsByDeviceId[deviceId]
        return if (visits != null) {
            if (visits < 2) visits.toString() + " visit"
            else visits.toString() + " visits"
        } else "1 visit"
    }

    /**
     * The first entry stores 1 and each later entry adds one, e.g. 2 becomes 3.
     */
    internal fun setNumberOfVisits(deviceId: String) {
        if (!numberOfVisitsByDeviceId.containsKey(deviceId)) {
            numberOfVisitsByDeviceId[deviceId] = 1
        } else {
            var times: Int? = numberOfVisitsByDeviceId[deviceId]
            numberOfVisitsByDeviceId[deviceId] = (times?.inc() ?:  1)
        }
    }

    /**
     * Called when the beacon whose entry is pending a combined-background post exits, taking back
     * that entry's visit.
     */
    internal fun decreaseNumberOfVisits(deviceId: String) {
        // An id that was never counted is set to 0 rather than -1.
        if (!numberOfVisitsByDeviceId.containsKey(deviceId)) {
            numberOfVisitsByDeviceId[deviceId] = 0
        } else {
            var times: Int? = numberOfVisitsByDeviceId[deviceId]
            numberOfVisitsByDeviceId[deviceId] = (times?.dec() ?: 0)
        }
    }

    fun setDeviceIdTagHashMap(devicesIds: List<String>, tags: List<String>) {
        // Ids are paired with tags by index, so tags needs at least as many elements as
        // devicesIds; a repeated id keeps its last tag.
        for (i in 0 until devicesIds.size)
            tagByDeviceId[devicesIds[i]] = tags[i]
    }

    fun getTag(deviceId: String): String {
        // A missing id yields the string "null", because toString is called on the nullable
        // lookup.
        return tagByDeviceId[deviceId].toString()
    }

    fun getBeaconColor(identifier: String): Int {
        return UiUtils.getBeaconBackgroundColor(deviceCache.getDeviceColor(identifier))
    }

    fun getTwoAreasBackgroundDrawable(firstIdentifier: String, secondIdentifier: String): Int {
        return UiUtils.getProximityForegroundDemoTwoAreasColorResource(
                listOf(
                        deviceCache.getDeviceColor(firstIdentifier),
                        deviceCache.getDeviceColor(secondIdentifier)
                )
        )
    }

    fun getThreeAreasBackgroundDrawable(firstIdentifier: String, secondIdentifier: String, thirdIdentifier: String): Int {
        return UiUtils.getProximityForegroundDemoThreeAreasColorResource(
                listOf(
                        deviceCache.getDeviceColor(firstIdentifier),
                        deviceCache.getDeviceColor(secondIdentifier),
                        deviceCache.getDeviceColor(thirdIdentifier)
                )
        )
    }

    fun onViewStarted(tags: List<String>) {
        // Events that arrive while no view is attached are ignored entirely, so counts and
        // beaconsInArea never see them; stream errors are only logged.
        subscriptions.add(scanMonitoringUseCase.run(tags)
                .subscribe({ (identifier, state) ->
                    val view = view
                    if (view != null) {
                        when (state) {
                            ScanMonitoringUseCase.EstimoteMonitoringScanningState.ON_ENTER_BEACON_AREA -> {
                                setNumberOfVisits(identifier)
                                // Remembers the latest entrant so that its exit during the delay
                                // can undo its visit.
                                pendingEntryId = identifier
                                beaconsInArea.add(identifier)
                            }
                            ScanMonitoringUseCase.EstimoteMonitoringScanningState.ON_EXIT_BEACON_AREA -> {
                                // An exit undoes a visit only while a combined post is pending,
                                // and only when the exiting beacon is the most recent entrant.
                                if (isHandlerSet) {
                                    if (identifier == pendingEntryId) decreaseNumberOfVisits(identifier)
                                    isHandlerSet = false
                                }
                                beaconsInArea.remove(identifier)
                            }
                        }
                        // The background is chosen from the updated set; a size of one or zero
                        // first cancels any pending combined post.
                        if (beaconsInArea.size == 1) {
                            handler.removeCallbacksAndMessages(null)
                            view.setBeaconBackground(beaconsInArea[0])
                        } else if (beaconsInArea.size == 0) {
                            handler.removeCallbacksAndMessages(null)
                            view.clearBackground()
                        } else if (beaconsInArea.size > 1) {
                            // Show the combined background only after a delay
                            isHandlerSet = true
                            // When 5000 ms have passed, the list is shown as it stands at that
                            // moment, and the pending flag is cleared.
                            handler.postDelayed({
                                view.setMultipleBeaconsBackground(beaconsInArea)
                                isHandlerSet = false
                            }, 5000L)
                        }
                    }
                }, { error ->
                    EstimoteAppLogger.e("ForegroundDemoPresenter Error: " + error.message)
                })
        )
    }

    fun onViewStopped() {
        // clear, unlike dispose, leaves the composite usable, so a later onViewStarted can add a
        // new subscription.
        subscriptions.clear()
        handler.removeCallbacksAndMessages(null)
        isHandlerSet = false
        // A fresh list means the next start begins with no beacons in the area.
        beaconsInArea = ArrayList()
    }
}
