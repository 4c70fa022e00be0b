/*
 * Builds one hardware scan filter for iBeacon packets: manufacturer data under ID 0x004C that
 * starts with the preamble, followed in order by whichever of UUID, major and minor the settings
 * supply, each encoded big-endian.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build

import com.estimote.scanning_sdk.settings.IBeaconScanSettings

import java.nio.ByteBuffer

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToIBeaconFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory
) :
    DefaultScanFiltersTransformer.ScanFilterTransformer<IBeaconScanSettings> {

    private val APPLE_MANUFACTURER_ID = 0x004C
    private val APPLE_PREAMBLE = byteArrayOf(0x02, 0x15)

    override fun transform(settings: IBeaconScanSettings): List<ScanFilter> =
        listOf(
            filterBuilderFactory.newBuilder()
                .setManufacturerData(
                    APPLE_MANUFACTURER_ID,
                    APPLE_PREAMBLE +
                        settings.uuidBytes() +
                        settings.majorBytes() +
                        settings.minorBytes()
                )
                .build()
        )

    /**
     * A null UUID yields no bytes, which leaves the data as just the 2-byte preamble, so any frame
     * starting with it matches. Otherwise the UUID becomes 16 bytes, high half first.
     */
    private fun IBeaconScanSettings.uuidBytes(): ByteArray =
        uuid?.mostSignificantBits?.toBytes().orEmpty() +
            uuid?.leastSignificantBits?.toBytes().orEmpty()

    private fun IBeaconScanSettings.majorBytes(): ByteArray =
        when {
            uuid == null -> byteArrayOf()
            else -> major?.toBytes() ?: byteArrayOf()
        }

    private fun IBeaconScanSettings.minorBytes(): ByteArray =
        when {
            // Minor is added only after both UUID and major, because leaving out an earlier field
            // would shift it onto the wrong bytes.
            uuid == null || major == null -> byteArrayOf()
            else -> minor?.toBytes() ?: byteArrayOf()
        }

    private fun Long.toBytes(): ByteArray = ByteBuffer.allocate(java.lang.Long.BYTES).putLong(this).array()

    private fun Short.toBytes(): ByteArray = ByteBuffer.allocate(java.lang.Short.BYTES).putShort(this).array()
}
