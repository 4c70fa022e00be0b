/*
 * Builds one hardware filter for Estimote mesh packets. It keeps Estimote service data whose first
 * byte has a low nibble equal to 5.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build
import com.estimote.scanning_plugin.settings.EstimoteMeshScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToEstimoteMeshFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig
) : DefaultScanFiltersTransformer.ScanFilterTransformer<EstimoteMeshScanSettings> {

    private val MESH_FRAME_TYPE_DATA: ByteArray = byteArrayOf(0x05)

    /**
     * The upper nibble is ignored. For example, 0x35 & 0x0F = 0x05 passes, and 0x06 is rejected.
     */
    private val MESH_FRAME_TYPE_MASK: ByteArray = byteArrayOf(0x0F)

    override fun transform(settings: EstimoteMeshScanSettings): List<ScanFilter> {
        return listOf(
            filterBuilderFactory.newBuilder()
                .setServiceData(servicesUuidConfig.estimoteUUID, MESH_FRAME_TYPE_DATA, MESH_FRAME_TYPE_MASK)
                .build()
        )
    }
}
