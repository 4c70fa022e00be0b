/*
 * Builds the one hardware scan filter for remote location settings. The builder comes from the
 * injected factory and the Estimote service UUID from the shared config.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteRemoteLocationRecognizer
import com.estimote.scanning_plugin.settings.RemoteLocationScanSettings

/**
 * Matches Estimote service data whose first byte has the remote location frame type in its low
 * nibble.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ToRemoteLocationFilterTransformer(
    private val filterBuilderFactory: HardwareFilterBuilderFactory,
    private val servicesUuidConfig: ServicesUuidConfig
) : DefaultScanFiltersTransformer.ScanFilterTransformer<RemoteLocationScanSettings> {

    /**
     * Taken from the recognizer's constant, so the filter and the software check test the same
     * value. With mask 0x0F a first byte of 0x18 or 0x28 matches, and 0x09 does not.
     */
    private val REMOTE_LOCATION_FRAME_TYPE_DATA: ByteArray =
        byteArrayOf(EstimoteRemoteLocationRecognizer.REMOTE_LOCATION_FRAME_TYPE.toByte())
    private val REMOTE_LOCATION_FRAME_TYPE_MASK: ByteArray = byteArrayOf(0x0F)

    /**
     * The settings are not read, so power and callback mode never change the filter.
     */
    override fun transform(settings: RemoteLocationScanSettings): List<ScanFilter> {
        return listOf(
            filterBuilderFactory.newBuilder()
                .setServiceData(servicesUuidConfig.estimoteUUID, REMOTE_LOCATION_FRAME_TYPE_DATA, REMOTE_LOCATION_FRAME_TYPE_MASK)
                .build()
        )
    }
}
