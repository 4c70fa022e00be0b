/*
 * Produces one hardware scan filter for telemetry frames: service data under the configured
 * Estimote service UUID whose first byte carries frame type 2, whatever settings are given.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build

import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToEstimoteTelemetryFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig
) :
    DefaultScanFiltersTransformer.ScanFilterTransformer<EstimoteTelemetryScanSettings> {

    private val TELEMETRY_FRAME_TYPE_DATA = byteArrayOf(0x02)
    /**
     * With mask 0x0F the high nibble is ignored, so a first byte of 0x12 matches and 0x03 does
     * not. Bytes after the first are never compared.
     */
    private val TELEMETRY_FRAME_TYPE_MASK = byteArrayOf(0x0F)

    override fun transform(settings: EstimoteTelemetryScanSettings): List<ScanFilter> =
        listOf(
            filterBuilderFactory.newBuilder()
                .setServiceData(
                    servicesUuidConfig.estimoteUUID,
                    TELEMETRY_FRAME_TYPE_DATA,
                    TELEMETRY_FRAME_TYPE_MASK
                )
                .build()
        )
}
