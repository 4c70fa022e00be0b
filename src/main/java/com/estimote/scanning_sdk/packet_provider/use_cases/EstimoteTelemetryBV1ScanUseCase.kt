package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi

import com.estimote.scanning_sdk.packet_provider.EstimoteTelemetryFrameBPacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings

import io.reactivex.Observable

/**
 * This class provide infinity stream of EstimoteTelemetryFrameBPacket.
 * It handles scan, recognize and parsing, also request smoothed RSSIs.
 */
internal class EstimoteTelemetryBV1ScanUseCase(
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
        // Filter runs before parse, so the parser only sees results the recognizer accepted.
        // Swapping them would hand it unrelated advertisements.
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

        // The timestamp is divided by 1E09 before smoothing, e.g. 2_500_000_000 becomes 2.5.
        val smoothedRssi = deviceSmoother.smooth(
                packet.rssi,
                packet.timestamp / 1E09
        )

        // toInt truncates toward zero, so -67.8 becomes -67. copy keeps every other field
        // unchanged.
        return packet.copy(rssi = smoothedRssi.toInt())
    }

    init {
        // The cast is unchecked and erased at runtime, so it never throws here.
        this.rssiSmootherCache = rssiSmootherCache as ExpirationCache<String, RssiSmoother>
    }
}
