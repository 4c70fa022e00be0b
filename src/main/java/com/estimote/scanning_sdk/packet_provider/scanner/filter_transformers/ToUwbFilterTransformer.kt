/*
 * Produces one hardware scan filter for UWB frames: service data under the configured Estimote
 * service UUID whose first byte has frame type 4 in its low nibble, regardless of settings.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build

import com.estimote.scanning_sdk.settings.UwbScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToUwbFilterTransformer(
        private val filterBuilderFactory: HardwareFilterBuilderFactory,
        private val servicesUuidConfig: ServicesUuidConfig
) :
        DefaultScanFiltersTransformer.ScanFilterTransformer<UwbScanSettings> {

        private val UWB_FRAME_TYPE_DATA = byteArrayOf(0x04)
        /**
         * The mask leaves the upper four bits free, so 0x14 and 0xF4 match but 0x05 does not.
         * Nothing past the first byte is checked.
         */
        private val UWB_FRAME_TYPE_MASK = byteArrayOf(0x0F)

        override fun transform(settings: UwbScanSettings): List<ScanFilter> =
                listOf(
                        filterBuilderFactory.newBuilder()
                                .setServiceData(
                                        servicesUuidConfig.estimoteUUID,
                                        UWB_FRAME_TYPE_DATA,
                                        UWB_FRAME_TYPE_MASK
                                )
                                .build()
                )

}
