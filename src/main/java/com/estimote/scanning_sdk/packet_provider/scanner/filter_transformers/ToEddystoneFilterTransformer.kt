/*
 * Produces a single filter for Eddystone settings that matches on the Eddystone service UUID
 * alone, and the settings argument is not read.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter

import com.estimote.scanning_sdk.settings.EddystoneScanSettings

@TargetApi(21)
class ToEddystoneFilterTransformer(private val filterBuilderFactory: HardwareFilterBuilderFactory,
                                   private val servicesUuidConfig: ServicesUuidConfig
) : DefaultScanFiltersTransformer.ScanFilterTransformer<EddystoneScanSettings> {

    override fun transform(settings: EddystoneScanSettings): List<ScanFilter> {

        // Only the service UUID is set, so any advertisement carrying that UUID passes, whatever
        // its service data holds.
        return listOf(
                filterBuilderFactory
                        .newBuilder()
                        .setServiceUuid(servicesUuidConfig.eddystoneUUID)
                        .build()
        )
    }
}
