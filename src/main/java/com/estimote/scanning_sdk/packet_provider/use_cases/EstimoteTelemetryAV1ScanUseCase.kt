/*
 * Same pipeline for another telemetry frame A variant: scan, keep recognized results, parse them,
 * and smooth each packet's RSSI with the smoother cached under its short id.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.EstimoteTelemetryFrameAPacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

class EstimoteTelemetryAV1ScanUseCase(
        private val estimoteScanner: EstimoteScanner,
        private val recognizer: EstimoteScanResultRecognizer,
        private val parser: EstimoteScanResultParser<EstimoteTelemetryFrameAPacket>,
        rssiSmootherCache: ExpirationCache<String, RssiSmoother>
) {
    private val rssiSmootherCache = rssiSmootherCache

    /**
     * TargetApi tells Android lint to check this method as if it were built for Lollipop (API 21)
     * or later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: EstimoteTelemetryScanSettings): Observable<EstimoteTelemetryFrameAPacket> {
        return estimoteScanner
                .scan(scanSettings)
                .filter { recognizer.recognize(it) }
                .map { parser.parse(it) }
                .map { smoothRssi(it) }
    }

    private fun smoothRssi(packet: EstimoteTelemetryFrameAPacket): EstimoteTelemetryFrameAPacket {

        val rssiSmoother = rssiSmootherCache[packet.shortId]

        return packet.copy(
                rssi = rssiSmoother.smooth(
                        packet.rssi,
                        packet.timestamp.toDouble() / TimeUnit.SECONDS.toNanos(1)
                ).toInt()
        )
    }
}
