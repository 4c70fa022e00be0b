/*
 * Builds two service-UUID filters, one for the Estimote UUID and one for the proximity UUID. A
 * device advertising either one is reported.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build
import com.estimote.scanning_plugin.settings.LteBeaconScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToLteBeaconFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig
) : DefaultScanFiltersTransformer.ScanFilterTransformer<LteBeaconScanSettings> {

    /**
     * Neither filter sets service data. Any advertisement listing one of these UUIDs passes,
     * whatever its content.
     */
    override fun transform(settings: LteBeaconScanSettings): List<ScanFilter> {
        return listOf(
            filterBuilderFactory.newBuilder()
                .setServiceUuid(servicesUuidConfig.estimoteUUID)
                .build(),
            filterBuilderFactory.newBuilder()
                .setServiceUuid(servicesUuidConfig.proximityUUID)
                .build()
        )
    }
}
