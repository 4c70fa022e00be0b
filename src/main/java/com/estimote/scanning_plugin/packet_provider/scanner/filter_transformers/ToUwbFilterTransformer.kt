/*
 * Builds the hardware filter for UWB packets: transform returns one ScanFilter from the injected
 * factory that matches service data advertised under the Estimote UUID from servicesUuidConfig.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter

import com.estimote.scanning_plugin.settings.UwbScanSettings

@TargetApi(21)
class ToUwbFilterTransformer(private val filterBuilderFactory: HardwareFilterBuilderFactory,
                             private val servicesUuidConfig: ServicesUuidConfig)
    : DefaultScanFiltersTransformer.ScanFilterTransformer<UwbScanSettings> {

    private val UWB_FRAME_TYPE_DATA = byteArrayOf(0x04.toByte())
    /**
     * Only the low four bits of the first service-data byte are compared, so 0x04 and 0x14 both
     * pass while 0x05 fails.
     */
    private val UWB_FRAME_TYPE_MASK = byteArrayOf(0x0F.toByte())

    override fun transform(settings: UwbScanSettings): List<ScanFilter> {
        return listOf(filterBuilderFactory.newBuilder()
                .setServiceData(servicesUuidConfig.estimoteUUID,
                        UWB_FRAME_TYPE_DATA,
                        UWB_FRAME_TYPE_MASK)
                .build())
    }
}
