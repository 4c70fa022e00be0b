/*
 * Turns scan results into telemetry frame A packets with smoothed signal strength. Each result
 * must pass the recognizer before it is parsed, and each parsed packet then gets its RSSI replaced
 * by the output of a smoother fetched from the cache by shortId, so all packets with one shortId
 * share smoothing state.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_plugin.packet_provider.EstimoteTelemetryFrameAPacket
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.EstimoteTelemetryScanSettings

import io.reactivex.Observable

class EstimoteTelemetryAV0ScanUseCase(
    private val estimoteScanner: EstimoteScanner,
    private val recognizer: EstimoteScanResultRecognizer,
    private val parser: EstimoteScanResultParser<EstimoteTelemetryFrameAPacket>,
    private val rssiSmootherCache: ExpirationCache<in String, RssiSmoother>
) {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: EstimoteTelemetryScanSettings): Observable<EstimoteTelemetryFrameAPacket> {
        return estimoteScanner.scan(scanSettings)
                .filter { recognizer.recognize(it) }
                .map { parser.parse(it) }
                .map { smoothRssi(it) }
    }

    private fun smoothRssi(packet: EstimoteTelemetryFrameAPacket): EstimoteTelemetryFrameAPacket {
        val rssiSmoother = rssiSmootherCache[packet.shortId]
        // The timestamp is divided by 1E9 as a Double, so 2500000000 becomes 2.5.
        val smoothedRssi = rssiSmoother.smooth(packet.rssi, packet.timestamp.toDouble() / 1E9)
        // toInt truncates toward zero, so a smoothed -67.8 becomes -67.
        return packet.copy(rssi = smoothedRssi.toInt())
    }
}
