/*
 * Builds one hardware filter for Estimote secure packets. It pairs the Estimote service UUID with
 * a one-byte data value and a one-byte mask.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build
import com.estimote.scanning_plugin.settings.EstimoteSecureScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToEstimoteSecureFilterTransformers(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig
) : DefaultScanFiltersTransformer.ScanFilterTransformer<EstimoteSecureScanSettings> {

    private val SECURE_PREFIX_DATA: ByteArray = byteArrayOf(0x0E)

    /**
     * Android needs the mask to be the same length as the data. A mask bit set to 1 makes the
     * matching data bit count in the comparison.
     */
    private val SECURE_PREFIX_MASK: ByteArray = byteArrayOf(0x00)

    override fun transform(settings: EstimoteSecureScanSettings): List<ScanFilter> {
        return listOf(
            filterBuilderFactory.newBuilder()
                .setServiceData(servicesUuidConfig.estimoteUUID, SECURE_PREFIX_DATA, SECURE_PREFIX_MASK)
                .build()
        )
    }
}
