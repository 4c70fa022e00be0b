package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi

import com.estimote.scanning_sdk.packet_provider.EstimoteTelemetryFrameBPacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings

import io.reactivex.Observable

/**
 * Scan use case for version 2 of b frame.
 *
 * This class provide infinity stream of EstimoteTelemetryFrameBPacket.
 * It handles scan, recognize and parsing, also request smoothed RSSIs.
 */
internal class EstimoteTelemetryBV2ScanUseCase(
        private val estimoteScanner: EstimoteScanner,
        private val recognizer: EstimoteScanResultRecognizer,
        private val parser: EstimoteScanResultParser<EstimoteTelemetryFrameBPacket>,
        rssiSmootherCache: ExpirationCache<in String, RssiSmoother>) {

    // Cache narrowed to String keys for smoother lookups.
    private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>

    /**
     * This method starts handle packet scan. Scan depends on provided settings.
     *
     * @param scanSettings scan settings instance.
     */
    @TargetApi(21)
    fun run(scanSettings: EstimoteTelemetryScanSettings): Observable<EstimoteTelemetryFrameBPacket> {
        // Recognition must precede parsing. Only results the recognizer accepts reach the parser
        // and the smoother.
        return estimoteScanner
                .scan(scanSettings)
                .filter { recognizer.recognize(it) }
                .map { parser.parse(it) }
                .map { smoothRssi(it) }
    }

    /**
     * This method set smoothed rssi.
     * Smoothing algorithm are internal.
     *
     * @param packet instance of EstimoteTelemetryFrameBPacket
     *
     * @return EstimoteTelemetryFrameBPacket with smoothed rssi.
     */
    private fun smoothRssi(packet: EstimoteTelemetryFrameBPacket): EstimoteTelemetryFrameBPacket {
        // Getting device smoother.
        val deviceSmoother = rssiSmootherCache.get(packet.shortId)

        // Smoothers are looked up by shortId, so packets sharing a shortId share one smoothing
        // history. The time passed in is timestamp / 1E09, e.g. 1_000_000_000 gives 1.0.
        val smoothedRssi = deviceSmoother.smooth(
                packet.rssi,
                packet.timestamp / 1E09
        )

        // The smoothed value is truncated toward zero, e.g. -70.9 becomes -70.
        return packet.copy(rssi = smoothedRssi.toInt())
    }

    init {
        // An unchecked cast that is erased at runtime, so it never fails at construction.
        this.rssiSmootherCache = rssiSmootherCache as ExpirationCache<String, RssiSmoother>
    }
}
