/*
 * Builds the rows of an LTE device's details screen as DeviceDetailsModel lists, either blank or
 * filled from the Estimote cloud. Data flows from getPrivateLteSettings into
 * fetchDeviceSettingsFromCloud, which wraps the cloud callback API in an RxJava Single. It then
 * passes through mapToSettingsView, which turns each nullable field of the returned Device into a
 * display string inside an LteSettings. Last comes toDeviceDetailsModel, which flattens that into
 * the ordered row list. getEmptySettings skips the network and renders a default LteSettings,
 * whose values are all empty strings. The view model keeps no state of its own, each call builds
 * fresh lists, and the only shared object is the InternalEstimoteCloud singleton.
 */
package com.estimote.apps.main.viewmodel

import android.arch.lifecycle.ViewModel
import com.estimote.apps.main.details.DetailsIndex
import com.estimote.apps.main.details.LteDetailsAdapter.Companion.HEADER_VIEW
import com.estimote.apps.main.details.LteDetailsAdapter.Companion.IDENTIFIER_ITEM_VIEW
import com.estimote.apps.main.details.LteDetailsAdapter.Companion.SEPARATOR_ITEM_VIEW
import com.estimote.apps.main.details.LteDetailsAdapter.Companion.TEXT_ITEM_VIEW
import com.estimote.apps.main.details.model.DeviceDetailsModel
import com.estimote.apps.main.utils.toHumanReadableInterval
import com.estimote.coresdk.cloud.api.CloudCallback
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.cloud.model.Device
import com.estimote.coresdk.cloud.model.DeviceV3
import com.estimote.coresdk.common.exception.EstimoteCloudException
import com.estimote.coresdk.common.exception.EstimoteException
import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.recognition.utils.DeviceId
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Extends the architecture components ViewModel but declares no fields, so no result is cached
 * across configuration changes. Callers must keep the lists or Singles themselves.
 */
class LteViewModel : ViewModel() {

    /**
     * Returns a cold Single: no request is sent until it is subscribed, and each subscription
     * starts its own cloud call because Single.create runs its body once per subscriber. Cloud
     * failures and null records reach the subscriber as errors. On success the rows are built with
     * isLoggedIn = true, so the sync interval and last carrier rows come out editable.
     */
    fun getPrivateLteSettings(configurableDevice: ConfigurableDevice): Single<List<DeviceDetailsModel>> =
            fetchDeviceSettingsFromCloud(configurableDevice.deviceId)
                    .mapToSettingsView()

    /**
     * Built synchronously with no cloud call. Every row shows only its title with an empty value,
     * and isLoggedIn keeps its default of false, so no row is editable.
     */
    fun getEmptySettings(): List<DeviceDetailsModel> =
            LteSettings().toDeviceDetailsModel()

    /**
     * Adapts the callback API to a Single. A Single emitter delivers at most one terminal event,
     * so any callback after the first has no effect on the subscriber.
     */
    private fun fetchDeviceSettingsFromCloud(deviceId: DeviceId): Single<Device> =
            Single.create<Device> { emitter ->
                InternalEstimoteCloud.getInstance().getLteBeaconSettings(deviceId, object : CloudCallback<DeviceV3> {
                    // The callback hands over a DeviceV3 wrapper, but the Single emits its inner
                    // device, which is the object mapToSettingsView reads.
                    override fun success(deviceV3: DeviceV3?) {
                        // tryOnError is used for the null case so that, if the subscriber has
                        // already disposed, the error is dropped instead of being sent to the
                        // global RxJava error handler.
                        if (deviceV3 != null) emitter.onSuccess(deviceV3.device) else emitter.tryOnError(EstimoteException("Null device record."))
                    }

                    override fun failure(serverException: EstimoteCloudException?) {
                        // The disposal check plays the same role as tryOnError above, because
                        // onError on a disposed emitter would forward the error to
                        // RxJavaPlugins.onError. A null exception from the cloud is replaced, so
                        // the subscriber gets a non-null Throwable.
                        if (emitter.isDisposed) return
                        emitter.onError(serverException ?: EstimoteException("Null server exception."))
                    }
                })
            }

    /**
     * Runs inside map, so an exception thrown while reading the device, such as from
     * currentlyLoggedInUser, ends the Single with that error instead of escaping the cloud
     * callback. Each nullable field falls back to a fixed text such as "Not assigned" or "Unknown"
     * instead of leaving a blank row.
     */
    private fun Single<Device>.mapToSettingsView() =
            this.map { deviceV3 ->
                LteSettings(
                        currentMicroApp = Setting(
                                DetailsIndex.CURRENT_MICRO_APP.title,
                                deviceV3.iotApp?.currentAppName?.let { "$it (${deviceV3.iotApp?.currentAppRelease ?: 0})" }
                                        ?: "Not assigned"
                        ),
                        assignedMicroApp = Setting(
                                DetailsIndex.ASSIGNED_MICRO_APP.title,
                                deviceV3.iotApp?.appName?.let { "$it (${deviceV3.iotApp?.appRelease ?: 0})" }
                                        ?: "Not assigned"
                        ),
                        microAppStatus = Setting(
                                DetailsIndex.MICRO_APP_STATUS.title,
                                deviceV3.iotApp?.uappStatus
                                        ?: "Unknown"
                        ),
                        name = Setting(DetailsIndex.NAME.title, deviceV3.shadow?.name ?: "Unknown"),
                        owner = Setting(
                                DetailsIndex.OWNER.title,
                                InternalEstimoteCloud.getInstance().currentlyLoggedInUser().email
                        ),
                        lastKnownLocation = Setting(
                                DetailsIndex.LAST_KNOWN_LOCATION.title,
                                deviceV3.heartbeat?.toHumanReadableText() ?: "Unknown"
                        ),
                        color = Setting(DetailsIndex.COLOR.title, deviceV3.color ?: "Unknown"),
                        identifier = Setting(DetailsIndex.IDENTIFIER.title, deviceV3.identifier.toHexString()),
                        hardwareRevision = Setting(
                                DetailsIndex.HARDWARE_VERSION.title,
                                deviceV3.hardwareRevision ?: "Unknown"
                        ),
                        firmwareVersion = Setting(
                                DetailsIndex.FIRMWARE_VERSION.title,
                                deviceV3.heartbeat?.firmwareVersion
                                        ?: "Unknown"
                        ),
                        modemFirmware = Setting(
                                DetailsIndex.MODEM_FIRMWARE.title,
                                deviceV3.heartbeat?.modemFirmwareVersion
                                        ?: "Unknown"
                        ),
                        syncInterval = Setting(
                                DetailsIndex.SYNC_INTERVAL.title,
                                deviceV3.heartbeat?.heartbeatInterval?.toHumanReadableInterval(TimeUnit.SECONDS)
                                        ?: "Unknown"
                        ),
                        batteryStatus = Setting(
                                DetailsIndex.BATTERY_STATUS.title,
                                deviceV3.heartbeat?.batteryPercentage?.roundToInt()?.toString()?.let {
                                    // Only an explicit true marks charging, so a null
                                    // connectedToPower counts as not charging. Example: 87.6
                                    // rounds to 88, giving "88% (charging)" when powered and "88%"
                                    // otherwise. A null heartbeat or percentage gives "Unknown".
                                    if (deviceV3.heartbeat?.connectedToPower == true) {
                                        "$it% (charging)"
                                    } else {
                                        "$it%"
                                    }
                                } ?: "Unknown"
                        ),
                        iccid = Setting(
                                DetailsIndex.IMSI.title,
                                deviceV3.heartbeat?.simCardNumber?.toString()
                                        ?: "Unknown"
                        ),
                        imei = Setting(
                                DetailsIndex.IMEI.title,
                                deviceV3.heartbeat?.imeiNumber?.toString()
                                        ?: "Unknown"
                        ),
                        lastCarrier = Setting(
                                DetailsIndex.LAST_CARRIER.title,
                                deviceV3.heartbeat?.networkCarrier
                                        ?: "Unknown"
                        ),
                        dataUsage = Setting(
                                DetailsIndex.DATA_USAGE.title,
                                deviceV3.lteDataUsage?.toHumanReadableText()
                                        ?: "Unknown"
                        )
                ).toDeviceDetailsModel(isLoggedIn = true)
            }

    private fun Device.Heartbeat.toHumanReadableText(): String {
        // Coordinates are used instead of the address only when both are present; with just one of
        // them the address is used. Example: latitude 52.2 and longitude 21.0 give "52.2; 21.0".
        return if (latitude != null && longitude != null) {
            "$latitude; $longitude"
        } else {
            formattedAddress ?: "Unknown"
        }
    }

    // Converts a byte count to a short human readable form
    private fun formatData(bytes: Long): String {
        // Binary units: one kB is 1024 bytes and one MB is 1,048,576 bytes.
        val kb: Long = 1024
        val mb: Long = 1024 * 1024

        // Branches are tried in order and their boundaries overlap. An exact 1024 matches the
        // first branch and prints "1024b", and exactly 1,048,576 matches the second and prints
        // "1024kB". Division truncates, so 2047 gives "1kB" and 5,000,000 gives "4MB".
        return when {
            bytes >= 0 && bytes <= kb -> "${bytes}b"
            bytes >= kb && bytes <= mb -> "${bytes / kb}kB"
            bytes < kb || bytes > mb -> "${bytes / mb}MB"
            else -> "N/A"
        }
    }

    private fun Device.LteDataUsage.toHumanReadableText(): String {
        // Example: 12 pings and 3000 bytes of data give "12 pings, 2kB".
        return "${usedPings} pings, ${formatData(usedData)}"
    }

    /**
     * The list order is the on-screen order. The header and separator rows carry empty strings and
     * only set a view type. Each item's index is its DetailsIndex hashCode, which links a row back
     * to its field. Only the sync interval and last carrier rows take isLoggedIn as their editable
     * flag; the rest are built not editable.
     */
    private fun LteSettings.toDeviceDetailsModel(isLoggedIn: Boolean = false): List<DeviceDetailsModel> =
            listOf(
                    // Header
                    DeviceDetailsModel("", "", HEADER_VIEW, false),

                    DeviceDetailsModel(name.name, name.value, TEXT_ITEM_VIEW, false, DetailsIndex.NAME.hashCode()),
                    DeviceDetailsModel(owner.name, owner.value, TEXT_ITEM_VIEW, false, DetailsIndex.OWNER.hashCode()),

                    DeviceDetailsModel(
                            syncInterval.name,
                            syncInterval.value,
                            TEXT_ITEM_VIEW,
                            isLoggedIn,
                            DetailsIndex.SYNC_INTERVAL.hashCode()
                    ),

                    DeviceDetailsModel(
                            lastKnownLocation.name,
                            lastKnownLocation.value,
                            TEXT_ITEM_VIEW, false,
                            DetailsIndex.LAST_KNOWN_LOCATION.hashCode()
                    ),

                    DeviceDetailsModel("", "", SEPARATOR_ITEM_VIEW, false),

                    DeviceDetailsModel(
                            currentMicroApp.name,
                            currentMicroApp.value,
                            TEXT_ITEM_VIEW, false,
                            DetailsIndex.CURRENT_MICRO_APP.hashCode()
                    ),

                    DeviceDetailsModel(
                            assignedMicroApp.name,
                            assignedMicroApp.value,
                            TEXT_ITEM_VIEW, false,
                            DetailsIndex.ASSIGNED_MICRO_APP.hashCode()
                    ),

                    DeviceDetailsModel(
                            microAppStatus.name,
                            microAppStatus.value,
                            TEXT_ITEM_VIEW, false,
                            DetailsIndex.MICRO_APP_STATUS.hashCode()
                    ),

                    DeviceDetailsModel("", "", SEPARATOR_ITEM_VIEW, false),

                    DeviceDetailsModel(color.name, color.value, TEXT_ITEM_VIEW, false, DetailsIndex.COLOR.hashCode()),

                    DeviceDetailsModel(
                            identifier.name,
                            identifier.value,
                            IDENTIFIER_ITEM_VIEW, false,
                            DetailsIndex.IDENTIFIER.hashCode()
                    ),

                    DeviceDetailsModel("", "", SEPARATOR_ITEM_VIEW, false),

                    DeviceDetailsModel(
                            dataUsage.name,
                            dataUsage.value,
                            TEXT_ITEM_VIEW, false,
                            DetailsIndex.DATA_USAGE.hashCode()
                    ),
                    DeviceDetailsModel(iccid.name, iccid.value, TEXT_ITEM_VIEW, false, DetailsIndex.IMSI.hashCode()),
                    DeviceDetailsModel(imei.name, imei.value, TEXT_ITEM_VIEW, false, DetailsIndex.IMEI.hashCode()),
                    DeviceDetailsModel(
                            lastCarrier.name,
                            lastCarrier.value,
                            TEXT_ITEM_VIEW,
                            isLoggedIn,
                            DetailsIndex.LAST_CARRIER.hashCode()
                    ),

                    DeviceDetailsModel("", "", SEPARATOR_ITEM_VIEW, false),

                    DeviceDetailsModel(
                            hardwareRevision.name,
                            hardwareRevision.value,
                            TEXT_ITEM_VIEW, false,
                            DetailsIndex.HARDWARE_VERSION.hashCode()
                    ),

                    DeviceDetailsModel(
                            firmwareVersion.name,
                            firmwareVersion.value,
                            TEXT_ITEM_VIEW, false,
                            DetailsIndex.FIRMWARE_VERSION.hashCode()
                    ),

                    DeviceDetailsModel(
                            modemFirmware.name,
                            modemFirmware.value,
                            TEXT_ITEM_VIEW, false,
                            DetailsIndex.MODEM_FIRMWARE.hashCode()
                    ),

                    DeviceDetailsModel(
                            batteryStatus.name,
                            batteryStatus.value,
                            TEXT_ITEM_VIEW, false,
                            DetailsIndex.BATTERY_STATUS.hashCode()
                    )
            )

    /**
     * The empty default value is what getEmptySettings shows: each row keeps its title and leaves
     * its value blank.
     */
    private data class Setting(val name: String, val value: String = "")

    /**
     * Every property defaults to a Setting titled from its DetailsIndex entry, so LteSettings()
     * alone yields a full set of blank rows. mapToSettingsView passes each argument by name, so
     * the declaration order here does not change the result. Screen order is set only by
     * toDeviceDetailsModel.
     */
    private data class LteSettings(
            val currentMicroApp: Setting = Setting(DetailsIndex.CURRENT_MICRO_APP.title),
            val assignedMicroApp: Setting = Setting(DetailsIndex.ASSIGNED_MICRO_APP.title),
            val microAppStatus: Setting = Setting(DetailsIndex.MICRO_APP_STATUS.title),
            val name: Setting = Setting(DetailsIndex.NAME.title),
            val owner: Setting = Setting(DetailsIndex.OWNER.title),
            val lastKnownLocation: Setting = Setting(DetailsIndex.LAST_KNOWN_LOCATION.title),
            val syncInterval: Setting = Setting(DetailsIndex.SYNC_INTERVAL.title),
            val color: Setting = Setting(DetailsIndex.COLOR.title),
            val identifier: Setting = Setting(DetailsIndex.IDENTIFIER.title),
            val dataUsage: Setting = Setting(DetailsIndex.DATA_USAGE.title),
            val iccid: Setting = Setting(DetailsIndex.IMSI.title),
            val imei: Setting = Setting(DetailsIndex.IMEI.title),
            val lastCarrier: Setting = Setting(DetailsIndex.LAST_CARRIER.title),
            val hardwareRevision: Setting = Setting(DetailsIndex.HARDWARE_VERSION.title),
            val firmwareVersion: Setting = Setting(DetailsIndex.FIRMWARE_VERSION.title),
            val modemFirmware: Setting = Setting(DetailsIndex.MODEM_FIRMWARE.title),
            val batteryStatus: Setting = Setting(DetailsIndex.BATTERY_STATUS.title),
            val sensorsTemperature: Setting = Setting(DetailsIndex.SENSORS_TEMPERATURE.title)
    )
}
