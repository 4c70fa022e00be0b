package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi

import com.estimote.scanning_sdk.packet_provider.EstimoteUwbPacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.UwbScanSettings

import io.reactivex.Observable

/**
 * Scan use case for Estimote UWB packet.
 *
 * This class provide infinity stream of EstimoteUwbPacket.
 * It handles scan, recognize and parsing, also request smoothed RSSIs.
 */
internal class EstimoteUwbScanUseCase(
        private val estimoteScanner: EstimoteScanner,
        private val recognizer: EstimoteScanResultRecognizer,
        private val parser: EstimoteScanResultParser<EstimoteUwbPacket>,
        rssiSmootherCache: ExpirationCache<in String, RssiSmoother>) {

    // Cache narrowed to String keys for smoother lookups.
    private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>

    /**
     * This method starts handle packet scan. Scan depends on provided settings.
     *
     * @param scanSettings scan settings instance.
     */
    @TargetApi(21)
    fun run(scanSettings: UwbScanSettings): Observable<EstimoteUwbPacket> {
        // Only recognized results are parsed, and every parsed packet then passes through
        // smoothRssi before it is emitted.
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
     * @param packet potentially "from air" packet.
     *
     * @return EstimoteUwbPacket with smoothed rssi.
     */
    private fun smoothRssi(packet: EstimoteUwbPacket): EstimoteUwbPacket {
        // Getting device smoother.
        val deviceSmoother = rssiSmootherCache.get(packet.macAddress.address)

        // Smoothers are keyed by MAC address, so each device keeps its own history. Time is
        // timestamp / 1E09, e.g. 3_000_000_000 gives 3.0.
        val smoothedRssi = deviceSmoother.smooth(
                packet.rssi,
                packet.timestamp / 1E09
        )

        // toInt drops the fraction toward zero, so -58.6 becomes -58. Other fields are copied as
        // they are.
        return packet.copy(rssi = smoothedRssi.toInt())
    }

    init {
        // An unchecked cast, erased at runtime, so it never throws here.
        this.rssiSmootherCache = rssiSmootherCache as ExpirationCache<String, RssiSmoother>
    }
}
