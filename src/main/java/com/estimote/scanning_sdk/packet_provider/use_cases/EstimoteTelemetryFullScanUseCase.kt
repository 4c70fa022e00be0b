package com.estimote.scanning_sdk.packet_provider.use_cases

import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameA
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameB
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.scanning_sdk.packet_provider.telemetry_merger.TelemetryMerger

import io.reactivex.Observable

/**
 * This class provide infinity stream of EstimoteTelemetryFull.
 * It merges frame A, frame B and connectivity streams.
 */
internal class EstimoteTelemetryFullScanUseCase(
        private val telemetryMerger: TelemetryMerger) {
    /**
     * This method starts handle of packet's scan. It depends on provided streams.
     *
     * @param scanFrameA all scan frames A important data
     * @param scanFrameB all scan frames B important data
     * @param scanConnectivity all scan connectivity
     */
    fun run(
            scanFrameA: Observable<out EstimoteTelemetryFrameA>,
            scanFrameB: Observable<out EstimoteTelemetryFrameB>,
            scanConnectivity: Observable<out EstimoteConnectivity>
    ): Observable<EstimoteTelemetryFull> {
        // This method adds no filtering or transformation of its own. What is emitted, and when,
        // depends wholly on telemetryMerger and the three input streams.
        return this.telemetryMerger.mergedTelemetryStream(scanFrameA, scanFrameB, scanConnectivity)

    }
}
