/*
 * Loads a beacon's heartbeat settings from the cloud and turns them into a fixed list of five
 * display rows for a details screen. getHeartbeatSettings drives the flow.
 * fetchDeviceSettingsFromCloud wraps the callback-based cloud call in a Single, the device's
 * heartbeat is formatted into readable strings, and transferSettingsToModel lays them out as rows.
 * When the device has no heartbeat, or getEmptySettings is called directly, the same five rows
 * come back with empty values. The class keeps no state between calls.
 */
package com.estimote.apps.main.viewmodel

import android.arch.lifecycle.ViewModel

import com.estimote.apps.main.details.CarriersAdapter
import com.estimote.apps.main.details.CloudHeartbeatAdapter
import com.estimote.apps.main.details.DetailsIndex
import com.estimote.apps.main.details.LteDetailsAdapter
import com.estimote.apps.main.details.model.DeviceDetailsModel
import com.estimote.apps.main.utils.toHumanReadableDate
import com.estimote.apps.main.utils.toHumanReadableInterval
import com.estimote.coresdk.cloud.api.CloudCallback
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.cloud.model.Device
import com.estimote.coresdk.cloud.model.DeviceV3
import com.estimote.coresdk.common.exception.EstimoteCloudException
import com.estimote.coresdk.common.exception.EstimoteException
import com.estimote.coresdk.recognition.utils.DeviceId

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class CloudSyncViewModel : ViewModel() {

    /**
     * The work runs on the io scheduler and results arrive on the Android main thread; if the
     * cloud gives no answer within 15 seconds, the Single fails with a timeout error instead of
     * emitting rows.
     */
    fun getHeartbeatSettings(deviceId: DeviceId): Single<List<DeviceDetailsModel>> {
        return fetchDeviceSettingsFromCloud(deviceId)
            .map {
                if (it.heartbeat != null) {
                    val currentFrequency = it.heartbeat!!.heartbeatInterval.toHumanReadableInterval(TimeUnit.SECONDS)
                    val lastScheduledSync = it.heartbeat!!.lastSynced.toHumanReadableDate()
                    // The next sync is the last sync time moved forward by the interval in
                    // seconds; for example, a last sync at 10:00:00 with an interval of 3600 gives
                    // 11:00:00.
                    val nextScheduledSync = calculateNextSync(
                        it.heartbeat!!.lastSynced,
                        it.heartbeat!!.heartbeatInterval
                    ).toHumanReadableDate()
                    getHeartbeatViewModel(currentFrequency, lastScheduledSync, nextScheduledSync)
                } else {
                    getEmptySettings()
                }
            }
            .timeout(15L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getEmptySettings(): List<DeviceDetailsModel> {
        return transferSettingsToModel(HeartbeatSetting())
    }

    private fun calculateNextSync(lastSync: Date, interval: Long): Date {
        val calendar = Calendar.getInstance()
        calendar.time = lastSync
        calendar.add(Calendar.SECOND, interval.toInt())
        return calendar.time
    }

    private fun getHeartbeatViewModel(
        syncFreq: String,
        lastSync: String,
        nextSync: String
    ): List<DeviceDetailsModel> {
        return transferSettingsToModel(
            HeartbeatSetting(
                currentSyncFrequency = Setting(DetailsIndex.CURRENT_SYNC_FREQUENCY.title, syncFreq),
                lastSync = Setting(DetailsIndex.LAST_SYNC.title, lastSync),
                nextScheduledSync = Setting(DetailsIndex.NEXT_SCHEDULED_SYNC.title, nextSync)
            )
        )
    }

    /**
     * The rows always come out in the same order: a separator, then frequency, last sync and next
     * scheduled sync, then a description row. The three text rows take their titles from
     * DetailsIndex rather than from each Setting's name, so only the values change between calls.
     */
    private fun transferSettingsToModel(heartbeat: HeartbeatSetting): List<DeviceDetailsModel> {
        return listOf(
            DeviceDetailsModel(
                "",
                "",
                LteDetailsAdapter.SEPARATOR_ITEM_VIEW,
                false
            ),
            DeviceDetailsModel(
                DetailsIndex.CURRENT_SYNC_FREQUENCY.title,
                heartbeat.currentSyncFrequency.value,
                CarriersAdapter.TEXT_ITEM_VIEW,
                false,
                DetailsIndex.LAST_CARRIER.hashCode()
            ),
            DeviceDetailsModel(
                DetailsIndex.LAST_SYNC.title,
                heartbeat.lastSync.value,
                CarriersAdapter.TEXT_ITEM_VIEW,
                false
            ),
            DeviceDetailsModel(
                DetailsIndex.NEXT_SCHEDULED_SYNC.title,
                heartbeat.nextScheduledSync.value,
                CarriersAdapter.TEXT_ITEM_VIEW,
                false
            ),
            DeviceDetailsModel(
                "",
                "",
                CloudHeartbeatAdapter.TEXT_DESCRIPTION_ITEM_VIEW,
                false
            )
        )
    }

    private fun fetchDeviceSettingsFromCloud(deviceId: DeviceId): Single<Device> {
        // Bridges the callback API into a Single that emits the response's device once.
        return Single.create { emitter ->
            InternalEstimoteCloud.getInstance()
                .getLteBeaconSettings(deviceId, object : CloudCallback<DeviceV3> {
                    override fun success(response: DeviceV3?) {
                        // A null response emits nothing, so the Single stays pending until the
                        // 15-second timeout in getHeartbeatSettings ends it.
                        if (response != null) {
                            emitter.onSuccess(response.device)
                        }
                    }

                    override fun failure(cloudException: EstimoteCloudException?) {
                        // Once the subscriber has gone, the error is dropped rather than
                        // delivered; a null exception is replaced with a generic EstimoteException
                        // so onError always receives a non-null error.
                        if (emitter.isDisposed) return
                        emitter.onError(
                            cloudException
                                ?: EstimoteException("Null server exception.")
                        )
                    }

                })
        }
    }

    /**
     * The defaults give every row an empty value, which is what getEmptySettings shows.
     */
    private data class HeartbeatSetting(
        val currentSyncFrequency: Setting = Setting(DetailsIndex.LAST_CARRIER.title),
        val lastSync: Setting = Setting(DetailsIndex.LAST_SYNC.title),
        val nextScheduledSync: Setting = Setting(DetailsIndex.PLAY.title)
    )

    private data class Setting(val name: String, val value: String = "")
}
