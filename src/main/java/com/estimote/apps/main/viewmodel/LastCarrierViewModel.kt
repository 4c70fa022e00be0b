/*
 * Builds the rows a carriers screen shows for an LTE beacon, and starts a network rescan on it.
 * getAvailableCarriers reads the beacon's settings from the cloud on an io thread. It turns them
 * into a "Last carrier" row followed by LTE-M and NB-IoT sections, and delivers the list on the
 * main thread. loadingDataViewModel gives placeholder rows of the same shape to show while that
 * request runs. triggerRescan asks the injected cloud client for a rescan command, then writes the
 * returned data to the device found by its MAC address.
 */
package com.estimote.apps.main.viewmodel

import android.arch.lifecycle.ViewModel
import android.content.Context

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.cloud.iot.LteBeaconCloud
import com.estimote.apps.main.details.CarriersAdapter
import com.estimote.apps.main.details.DetailsIndex
import com.estimote.apps.main.details.model.DeviceDetailsModel
import com.estimote.connectivity.api.ConnectivityFactory
import com.estimote.coresdk.cloud.api.CloudCallback
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.cloud.model.Device
import com.estimote.coresdk.cloud.model.DeviceV3
import com.estimote.coresdk.common.exception.EstimoteCloudException
import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.recognition.utils.DeviceId
import com.estimote.internal_plugins_api.scanning.MacAddress

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class LastCarrierViewModel(context: Context) : ViewModel() {
    @Inject lateinit var lteCloud: LteBeaconCloud
    private val searchingForCarriersItem = DeviceDetailsModel(
            "Searching for carriers...",
            "",
            CarriersAdapter.TEXT_SEPARATOR_ITEM_VIEW,
            false
    )
    private val noNetworksAvailableItem = DeviceDetailsModel(
            "No other available networks were detected",
            "",
            CarriersAdapter.TEXT_SEPARATOR_ITEM_VIEW,
            false
    )
    private val noneItem = DeviceDetailsModel(
            "None",
            "",
            CarriersAdapter.TEXT_ITEM_VIEW,
            false
    )
    private val createLastCarrierItem: (carrier: String) -> DeviceDetailsModel = { carrier ->
        DeviceDetailsModel(
                "Last carrier",
                carrier,
                CarriersAdapter.TEXT_ITEM_VIEW,
                false
        )
    }


    /**
     * lteCloud is lateinit and only set here, so triggerRescan would throw if this injection were
     * skipped or moved after first use.
     */
    init {
        EstimoteApplication.getEstimoteApplicationComponent(context)
                .inject(this)
    }


    fun getAvailableCarriers(deviceId: DeviceId): Single<List<DeviceDetailsModel>> {
        return Single.create(SingleOnSubscribe<DeviceV3> {
            InternalEstimoteCloud.getInstance().getLteBeaconSettings(deviceId, object: CloudCallback<DeviceV3> {
                override fun success(t: DeviceV3?) {
                    it.onSuccess(t!!)
                }

                override fun failure(serverException: EstimoteCloudException?) {
                    // If the subscriber has already disposed, the failure is dropped instead of
                    // being passed to onError.
                    if (it.isDisposed) return
                    it.onError(serverException!!)
                }
            })
        }).map {
            // A null device, heartbeat or carrier falls back to "Unknown", and a null carrier
            // report gives one "No other available networks" row in place of both sections; for
            // example carrier "X" with no report yields two rows: "Last carrier: X" and that
            // notice.
            val networkCarrier: String? = it.device?.heartbeat?.networkCarrier
            listOf(createLastCarrierItem(networkCarrier ?: "Unknown")) + (it.device?.carrierReport?.let { toViewModel(it) } ?: emptyCarrierList())
        }.subscribeOn(Schedulers.io())
       .observeOn(AndroidSchedulers.mainThread())
    }

    // steps: post rescan command to cloud, then write the returned data to the device
    //        with connectivity library
    fun triggerRescan(connectivityFactory: ConnectivityFactory, configurableDevice: ConfigurableDevice): Completable {
        // The returned Completable is lazy: no cloud request or device write happens until it is
        // subscribed, and no scheduler is set here.
        val id = configurableDevice.deviceId
        return lteCloud.postRescanLteNetworksCommand(id)
                .flatMapCompletable { rexioData ->
                    EstimoteAppLogger.d("TRIGGER RESCAN CLOUD SUCCESS!")
                    // The connectivity library looks devices up by MacAddress, so the beacon's MAC
                    // is wrapped in its standard text form, upper-cased.
                    val macAddress = object : MacAddress {
                        override val address: String = configurableDevice.macAddress.toStandardString().toUpperCase()
                    }
                    // The device lookup and write start only after the cloud command succeeds, so
                    // a cloud error ends the Completable without touching the device.
                    connectivityFactory.getDevice(macAddress)
                            .flatMapCompletable {
                                it.writeData(rexioData)
                            }
                }
    }

    /**
     * The first row matches the "Last carrier" row of the loaded list, so the list keeps its first
     * row while the later rows are swapped in.
     */
    fun loadingDataViewModel(): List<DeviceDetailsModel> {
        return listOf(
                createLastCarrierItem("Loading"),
                searchingForCarriersItem
        )
    }

    /**
     * Matches carriers by exact type text, so a carrier of any other type shows in neither
     * section. The result is the LTE-M header, its rows or "None", then the NB-IoT header, its
     * rows or "None"; one lte-m carrier and no nb-iot carriers gives four rows.
     */
    private fun toViewModel(carrierReport: Device.CarrierReport): List<DeviceDetailsModel> {
        // type is the network's kind as text
        val lteNetworks = carrierReport.carriers.filter { it.type == "lte-m" }
        val nbIotNetworks = carrierReport.carriers.filter { it.type == "nb-iot" }

        return listOf(DeviceDetailsModel(
                DetailsIndex.AVAILABLE_LTE_M_NETWORKS.title,
                DetailsIndex.AVAILABLE_LTE_M_NETWORKS.title,
                CarriersAdapter.TEXT_SEPARATOR_ITEM_VIEW,
                false
        )) + blankElementIfEmpty(lteNetworks.map {
            DeviceDetailsModel(
                    it.name,
                    it.status.toString(),
                    CarriersAdapter.TEXT_ITEM_VIEW,
                    false,
                    it.hashCode()
            )
        }) + listOf(DeviceDetailsModel(
                DetailsIndex.AVAILABLE_NB_IOT_NETWORKS.title,
                DetailsIndex.AVAILABLE_NB_IOT_NETWORKS.title,
                CarriersAdapter.TEXT_SEPARATOR_ITEM_VIEW,
                false
        )) + blankElementIfEmpty(nbIotNetworks.map {
            DeviceDetailsModel(
                    it.name,
                    it.status.toString(),
                    CarriersAdapter.TEXT_ITEM_VIEW,
                    false,
                    it.hashCode()
            )
        })
    }

    private fun emptyCarrierList():List<DeviceDetailsModel> {
        return listOf(noNetworksAvailableItem)
    }
    /**
     * Puts a single "None" row in place of an empty section, so a header never shows with nothing
     * under it.
     */
    private fun blankElementIfEmpty(list:List<DeviceDetailsModel>):List<DeviceDetailsModel> {
        return list.ifEmpty { listOf(noneItem) }
    }
}
