/*
 * Turns connectivity settings into three service-UUID filters without reading the settings'
 * contents. The scan then reports a device advertising any one of the Estimote, proximity or
 * Eddystone UUIDs held in ServicesUuidConfig.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter

import com.estimote.scanning_sdk.settings.ConnectivityScanSettings

@TargetApi(21)
class ToConfigurableDeviceFilterTransformer(private val filterBuilderFactory: HardwareFilterBuilderFactory,
                                    private val servicesUuidConfig: ServicesUuidConfig
) : DefaultScanFiltersTransformer.ScanFilterTransformer<ConnectivityScanSettings> {

    override fun transform(settings: ConnectivityScanSettings): List<ScanFilter> {

        // A new builder is taken for each filter, so a UUID set on one filter never carries into
        // the next, and the order of the list does not change which devices match.
        return listOf(
                filterBuilderFactory
                        .newBuilder()
                        .setServiceUuid(servicesUuidConfig.estimoteUUID)
                        .build(),

                filterBuilderFactory
                        .newBuilder()
                        .setServiceUuid(servicesUuidConfig.proximityUUID)
                        .build(),

                filterBuilderFactory
                        .newBuilder()
                        .setServiceUuid(servicesUuidConfig.eddystoneUUID)
                        .build()
        )
    }
}
