/*
 * Hands the frame A, frame B and connectivity streams to TelemetryMerger and returns its
 * full-telemetry stream unchanged. All the combining logic is in the merger.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameA
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameB
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.scanning_plugin.packet_provider.telemetry_merger.TelemetryMerger

import io.reactivex.Observable

internal class EstimoteTelemetryFullScanUseCase(private val telemetryMerger: TelemetryMerger) {

    /**
     * The out projections let callers pass streams of any subtype of each frame type. The streams
     * go to the merger as given.
     */
    fun run(scanFrameA: Observable<out EstimoteTelemetryFrameA>,
            scanFrameB: Observable<out EstimoteTelemetryFrameB>,
            scanConnectivity: Observable<out EstimoteConnectivity>): Observable<EstimoteTelemetryFull> {
        return telemetryMerger.mergedTelemetryStream(scanFrameA, scanFrameB, scanConnectivity)
    }
}
