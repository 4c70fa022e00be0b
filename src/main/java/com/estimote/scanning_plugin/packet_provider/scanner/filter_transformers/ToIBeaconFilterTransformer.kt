/*
 * Builds an iBeacon filter on manufacturer ID 76. The data starts with the two preamble bytes and
 * grows by each identifier the settings supply. The UUID, major and minor are appended in that
 * order. Each part is added only when every part before it is present, so the result stays a
 * contiguous prefix.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build
import com.estimote.scanning_plugin.settings.IBeaconScanSettings
import java.nio.ByteBuffer

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToIBeaconFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory
) : DefaultScanFiltersTransformer.ScanFilterTransformer<IBeaconScanSettings> {

    private val APPLE_MANUFACTURER_ID: Int = 76

    private val APPLE_PREAMBLE: ByteArray = byteArrayOf(0x02, 0x15.toByte())

    override fun transform(settings: IBeaconScanSettings): List<ScanFilter> {
        // Without a mask, Android compares this data byte by byte from the start of the advertised
        // manufacturer data. Its length can be 2, 18, 20 or 22 bytes.
        return listOf(
            filterBuilderFactory.newBuilder()
                .setManufacturerData(APPLE_MANUFACTURER_ID, APPLE_PREAMBLE + uuidBytes(settings) + majorBytes(settings) + minorBytes(settings))
                .build()
        )
    }

    /**
     * Most significant half first, each half big-endian, giving the UUID's 16 bytes in canonical
     * order. A null UUID adds nothing.
     */
    private fun uuidBytes(settings: IBeaconScanSettings): ByteArray {
        return settings.uuid?.let { uuid ->
            toBytes(uuid.mostSignificantBits) + toBytes(uuid.leastSignificantBits)
        } ?: byteArrayOf()
    }

    private fun majorBytes(settings: IBeaconScanSettings): ByteArray {
        // Major is added only after a UUID. If the UUID is null, the major value is dropped so its
        // bytes cannot sit where the UUID belongs.
        return settings.major?.let { major ->
            if (settings.uuid != null) {
                toBytes(major)
            } else {
                byteArrayOf()
            }
        } ?: byteArrayOf()
    }

    private fun minorBytes(settings: IBeaconScanSettings): ByteArray {
        // For example, with UUID set, major null and minor 5, the data stops at 18 bytes and the
        // minor is dropped.
        return settings.minor?.let { minor ->
            if (settings.uuid != null && settings.major != null) {
                toBytes(minor)
            } else {
                byteArrayOf()
            }
        } ?: byteArrayOf()
    }

    /**
     * ByteBuffer writes in big-endian order by default, so 1L becomes seven zero bytes followed by
     * 0x01.
     */
    private fun toBytes(value: Long): ByteArray {
        return ByteBuffer.allocate(8)
            .putLong(value)
            .array()
    }

    private fun toBytes(value: Short): ByteArray {
        return ByteBuffer.allocate(2)
            .putShort(value)
            .array()
    }
}
