/*
 * Produces the Bluetooth LE hardware filter for Nearable packets. transform returns one
 * ScanFilter, built from the injected factory, which keeps only advertisements whose manufacturer
 * data carries the Estimote manufacturer ID and a first payload byte of exactly 0x01.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter

import com.estimote.scanning_plugin.settings.NearableScanSettings

@TargetApi(21)
internal class ToNearableFilterTransformer(private val filterBuilderFactory: HardwareFilterBuilderFactory,
                                  private val servicesUuidConfig: ServicesUuidConfig)
    : DefaultScanFiltersTransformer.ScanFilterTransformer<NearableScanSettings> {

    private val ESTIMOTE_MANUFACTURER_ID = 0x015D // 349 - Estimote manufacturer identifier
    private val NEARABLE_PROTOCOL_VERSION = byteArrayOf(0x01.toByte())
    /**
     * An all-ones mask makes every bit of that first byte count, so 0x01 matches and 0x11 does
     * not.
     */
    private val NEARABLE_PROTOCOL_MASK = byteArrayOf(0xFF.toByte())

    override fun transform(settings: NearableScanSettings): List<ScanFilter> {
        return listOf(
                filterBuilderFactory.newBuilder()
                        .setManufacturerData(ESTIMOTE_MANUFACTURER_ID,
                                NEARABLE_PROTOCOL_VERSION,
                                NEARABLE_PROTOCOL_MASK)
                        .build()
        )
    }
}
