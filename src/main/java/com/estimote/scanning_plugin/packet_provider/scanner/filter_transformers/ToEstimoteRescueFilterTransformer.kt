/*
 * Produces a single filter that accepts any advertisement listing the Estimote service UUID.
 * Rescue scanning therefore uses the UUID alone rather than a frame-type byte.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build
import com.estimote.scanning_plugin.settings.EstimoteRescueScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToEstimoteRescueFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig
) : DefaultScanFiltersTransformer.ScanFilterTransformer<EstimoteRescueScanSettings> {

    /**
     * No service data is set. Any frame under the Estimote UUID passes, unlike the location, mesh,
     * telemetry and mirror transformers, which also test the first data byte.
     */
    override fun transform(settings: EstimoteRescueScanSettings): List<ScanFilter> {
        return listOf(
            filterBuilderFactory.newBuilder()
                .setServiceUuid(servicesUuidConfig.estimoteUUID)
                .build()
        )
    }
}
