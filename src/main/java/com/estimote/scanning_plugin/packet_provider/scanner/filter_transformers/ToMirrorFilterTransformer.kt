/*
 * Builds one hardware filter for Estimote mirror packets. It keeps Estimote service data whose
 * first byte has a low nibble equal to 6.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build
import com.estimote.scanning_plugin.settings.MirrorScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToMirrorFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig
) : DefaultScanFiltersTransformer.ScanFilterTransformer<MirrorScanSettings> {

    private val MIRROR_FRAME_TYPE_DATA: ByteArray = byteArrayOf(0x06)

    /**
     * Only the low nibble is compared. For example, 0x46 & 0x0F = 0x06 passes, and 0x07 is
     * rejected.
     */
    private val MIRROR_FRAME_TYPE_MASK: ByteArray = byteArrayOf(0x0F)

    override fun transform(settings: MirrorScanSettings): List<ScanFilter> {
        return listOf(
            filterBuilderFactory.newBuilder()
                .setServiceData(servicesUuidConfig.estimoteUUID, MIRROR_FRAME_TYPE_DATA, MIRROR_FRAME_TYPE_MASK)
                .build()
        )
    }
}
