/*
 * Turns Eddystone scan settings into a single hardware filter that keeps advertisements listing
 * the Eddystone service UUID from ServicesUuidConfig.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build
import com.estimote.scanning_plugin.settings.EddystoneScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToEddystoneFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig
) : DefaultScanFiltersTransformer.ScanFilterTransformer<EddystoneScanSettings> {

    /**
     * Matching is on the service UUID alone, with no service-data bytes. Every frame advertised
     * under that UUID passes, whatever its first byte.
     */
    override fun transform(settings: EddystoneScanSettings): List<ScanFilter> {
        return listOf(
            filterBuilderFactory.newBuilder()
                .setServiceUuid(servicesUuidConfig.eddystoneUUID)
                .build()
        )
    }
}
