/*
 * Acts as a scanning stack that does no scanning: it always reports the single ConfigurableDevice
 * given at construction, converted to EstimoteConnectivity by the adapter.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.ScanningStack

import io.reactivex.Single

class SimpleScanningStack(
        private val configurableDevice: ConfigurableDevice,
        private val packetAdapter: ConfigurableDeviceAdapter
) : ScanningStack {

    override fun discoveryConfigurableDevices(): Single<Collection<EstimoteConnectivity>> {
        // The conversion runs when this method is called, not when the Single is subscribed.
        return Single.just(listOf(packetAdapter.toEstimoteConnectivity(configurableDevice)))
    }

}
