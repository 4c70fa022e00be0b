/*
 * Builds one filter for location settings that requires the Estimote service UUID and tests its
 * service data against a one-byte value under a mask; the settings argument is not read.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter

import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings

@TargetApi(21)
class ToEstimoteLocationFilterTransformer(private val filterBuilderFactory: HardwareFilterBuilderFactory,
                                          private val servicesUuidConfig: ServicesUuidConfig
) : DefaultScanFiltersTransformer.ScanFilterTransformer<EstimoteLocationScanSettings> {

    /**
     * This byte is compared only on the bits the mask keeps, and data and mask must have the same
     * length.
     */
    private val LOCATION_FRAME_TYPE_DATA = byteArrayOf(0x01)

    /**
     * Keeps the low four bits of the first service-data byte, so 0x21 matches (0x21 and 0x0F gives
     * 0x01) while 0x02 does not.
     */
    private val LOCATION_FRAME_TYPE_MASK = byteArrayOf(0x0F)

    override fun transform(settings: EstimoteLocationScanSettings): List<ScanFilter> {

        return listOf(
                filterBuilderFactory
                        .newBuilder()
                        .setServiceData(
                                servicesUuidConfig.estimoteUUID,
                                LOCATION_FRAME_TYPE_DATA,
                                LOCATION_FRAME_TYPE_MASK)
                        .build()
        )
    }
}
