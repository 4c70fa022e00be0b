/*
 * Produces one hardware scan filter for mirror frames, keyed on service data under the configured
 * Estimote service UUID. The settings argument does not affect the result.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build

import com.estimote.scanning_sdk.settings.MirrorScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToMirrorFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig
) :
    DefaultScanFiltersTransformer.ScanFilterTransformer<MirrorScanSettings> {

    private val MIRROR_FRAME_TYPE_DATA = byteArrayOf(0x06)
    /**
     * The mask keeps only the low nibble, so a first byte of 0x26 matches frame type 6 and 0x07
     * does not. Only that one byte is checked, and the rest of the frame may hold anything.
     */
    private val MIRROR_FRAME_TYPE_MASK = byteArrayOf(0x0F)

    override fun transform(settings: MirrorScanSettings): List<ScanFilter> =
        listOf(
            filterBuilderFactory.newBuilder()
                .setServiceData(
                    servicesUuidConfig.estimoteUUID,
                    MIRROR_FRAME_TYPE_DATA,
                    MIRROR_FRAME_TYPE_MASK
                )
                .build()
        )
}
