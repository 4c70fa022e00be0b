/*
 * Builds the filter list for connectivity scanning. It makes one manufacturer-data filter for ID
 * 76 whose data starts with the two preamble bytes. It adds one filter each for the Estimote,
 * proximity and Eddystone service UUIDs held in ServicesUuidConfig.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build
import com.estimote.scanning_plugin.settings.ConnectivityScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToConfigurableDeviceFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig,
) : DefaultScanFiltersTransformer.ScanFilterTransformer<ConnectivityScanSettings> {

    private val APPLE_MANUFACTURER_ID: Int = 76

    private val APPLE_PREAMBLE: ByteArray = byteArrayOf(0x02, 0x15.toByte())

    override fun transform(settings: ConnectivityScanSettings): List<ScanFilter> {
        // Android reports a scan result when it matches any filter in the list. These four filters
        // therefore add to one another rather than narrow the scan.
        return listOf(
            filterBuilderFactory.newBuilder()
                .setManufacturerData(APPLE_MANUFACTURER_ID, APPLE_PREAMBLE)
                .build(),
            filterBuilderFactory.newBuilder()
                .setServiceUuid(servicesUuidConfig.estimoteUUID)
                .build(),
            filterBuilderFactory.newBuilder()
                .setServiceUuid(servicesUuidConfig.proximityUUID)
                .build(),
            filterBuilderFactory.newBuilder()
                .setServiceUuid(servicesUuidConfig.eddystoneUUID)
                .build()
        )
    }
}
