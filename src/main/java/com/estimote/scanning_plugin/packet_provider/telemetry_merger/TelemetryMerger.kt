/*
 * Declares how two telemetry frame streams and a connectivity stream are combined into one stream
 * of full telemetry values; the pairing rule belongs to each implementation.
 */
package com.estimote.scanning_plugin.packet_provider.telemetry_merger

import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameA
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameB
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull

import io.reactivex.Observable

internal interface TelemetryMerger {
    /**
     * The out-projected element types let streams of subtypes be passed in as they are.
     */
    fun mergedTelemetryStream(
            scanA: Observable<out EstimoteTelemetryFrameA>,
            scanB: Observable<out EstimoteTelemetryFrameB>,
            connectivityScan: Observable<out EstimoteConnectivity>
    ): Observable<EstimoteTelemetryFull>
}
