/*
 * Produces one hardware scan filter for mesh frames. The filter matches service data under the
 * configured Estimote service UUID by the frame type in its first byte, and the settings passed in
 * do not change it.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build

import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToEstimoteMeshFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig
) :
    DefaultScanFiltersTransformer.ScanFilterTransformer<EstimoteMeshScanSettings> {

    private val MESH_FRAME_TYPE_DATA = byteArrayOf(0x05)
    /**
     * Only the low four bits are compared, so a first byte of 0x05 or 0x15 passes and 0x06 fails.
     */
    private val MESH_FRAME_TYPE_MASK = byteArrayOf(0x0F)

    override fun transform(settings: EstimoteMeshScanSettings): List<ScanFilter> =
        listOf(
            filterBuilderFactory.newBuilder()
                .setServiceData(
                    servicesUuidConfig.estimoteUUID,
                    MESH_FRAME_TYPE_DATA,
                    MESH_FRAME_TYPE_MASK
                )
                .build()
        )

}
