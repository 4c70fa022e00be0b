/*
 * Produces one hardware scan filter for nearable packets. It matches manufacturer-specific data
 * under company ID 0x015D rather than service data, and the settings passed in are not consulted.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build

import com.estimote.scanning_sdk.settings.NearableScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToNearableFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig
) :
    DefaultScanFiltersTransformer.ScanFilterTransformer<NearableScanSettings> {

    private val ESTIMOTE_MANUFACTURER_ID = 0x015D
    private val NEARABLE_PROTOCOL_VERSION = byteArrayOf(0x01)
    /**
     * A full 0xFF mask means the first manufacturer data byte must equal 0x01 exactly. A packet
     * starting with 0x11 is therefore rejected, unlike under the nibble masks of the service data
     * filters.
     */
    private val NEARABLE_PROTOCOL_MASK = byteArrayOf(0xFF.toByte())

    override fun transform(settings: NearableScanSettings): List<ScanFilter> =
            listOf(
                    filterBuilderFactory.newBuilder()
                            .setManufacturerData(
                                    ESTIMOTE_MANUFACTURER_ID,
                                    NEARABLE_PROTOCOL_VERSION,
                                    NEARABLE_PROTOCOL_MASK
                            )
                            .build()
            )
}
