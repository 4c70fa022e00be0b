/*
 * Chains the scanner, recognizer, parser and a cache of RSSI smoothers into one stream. Results
 * that fail recognize() are dropped before parse() sees them. Each parsed packet is then replaced
 * by a copy that carries the smoothed RSSI.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi

import com.estimote.scanning_plugin.packet_provider.EstimoteRemoteLocationPacket
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.RemoteLocationScanSettings

import io.reactivex.Observable

/**
 * Emits remote location packets from recognized scan results, with RSSI smoothed per MAC address.
 */
internal class EstimoteRemoteLocationScanUseCase(private val estimoteScanner: EstimoteScanner,
                                                 private val recognizer: EstimoteScanResultRecognizer,
                                                 private val parser: EstimoteScanResultParser<EstimoteRemoteLocationPacket>,
                                                 private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>) {

    /**
     * Subscription and threading are those of estimoteScanner.scan(). If parse() or the smoother
     * throws, the stream ends with that error.
     */
    @TargetApi(21)
    fun run(scanSettings: RemoteLocationScanSettings): Observable<EstimoteRemoteLocationPacket> =
            estimoteScanner.scan(scanSettings)
                    .filter { recognizer.recognize(it) }
                    .map { parser.parse(it) }
                    .map { smoothRssi(it) }

    /**
     * Each MAC address string keeps its own smoother and history. A timestamp of 2_500_000_000 ns
     * is passed as 2.5 s, and toInt() truncates the result toward zero, so -67.8 becomes -67.
     */
    private fun smoothRssi(packet: EstimoteRemoteLocationPacket): EstimoteRemoteLocationPacket {
        val smoother = rssiSmootherCache[packet.macAddress.address]
        // The smoother takes seconds; the timestamp is in nanoseconds.
        return packet.copy(rssi = smoother.smooth(packet.rssi, packet.timestamp.toDouble() / 1e9).toInt())
    }
}
