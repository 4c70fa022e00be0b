/*
 * Builds one hardware filter for Estimote telemetry packets. It keeps Estimote service data whose
 * first byte has a low nibble equal to 2.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build
import com.estimote.scanning_plugin.settings.EstimoteTelemetryScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToEstimoteTelemetryFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig
) : DefaultScanFiltersTransformer.ScanFilterTransformer<EstimoteTelemetryScanSettings> {

    private val TELEMETRY_FRAME_TYPE_DATA: ByteArray = byteArrayOf(0x02)

    /**
     * Only the low four bits are compared. For example, 0x12 & 0x0F = 0x02 passes, and 0x21 & 0x0F
     * = 0x01 is rejected.
     */
    private val TELEMETRY_FRAME_TYPE_MASK: ByteArray = byteArrayOf(0x0F)

    override fun transform(settings: EstimoteTelemetryScanSettings): List<ScanFilter> {
        return listOf(
            filterBuilderFactory.newBuilder()
                .setServiceData(
                    servicesUuidConfig.estimoteUUID,
                    TELEMETRY_FRAME_TYPE_DATA,
                    TELEMETRY_FRAME_TYPE_MASK
                )
                .build()
        )
    }
}
