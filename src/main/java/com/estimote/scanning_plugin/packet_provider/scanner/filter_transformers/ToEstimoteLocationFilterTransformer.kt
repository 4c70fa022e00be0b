/*
 * Builds one hardware filter for Estimote location packets. It selects Estimote service data whose
 * first byte has a low nibble equal to 1.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build
import com.estimote.scanning_plugin.settings.EstimoteLocationScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToEstimoteLocationFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig
) : DefaultScanFiltersTransformer.ScanFilterTransformer<EstimoteLocationScanSettings> {

    private val LOCATION_FRAME_TYPE_DATA: ByteArray = byteArrayOf(0x01)

    /**
     * Only the low four bits of the first service-data byte are compared with
     * LOCATION_FRAME_TYPE_DATA. For example, 0x21 & 0x0F = 0x01 passes, and 0x12 & 0x0F = 0x02 is
     * rejected.
     */
    private val LOCATION_FRAME_TYPE_MASK: ByteArray = byteArrayOf(0x0F)

    override fun transform(settings: EstimoteLocationScanSettings): List<ScanFilter> {
        return listOf(
            filterBuilderFactory.newBuilder()
                .setServiceData(
                    servicesUuidConfig.estimoteUUID,
                    LOCATION_FRAME_TYPE_DATA,
                    LOCATION_FRAME_TYPE_MASK
                )
                .build()
        )
    }
}
