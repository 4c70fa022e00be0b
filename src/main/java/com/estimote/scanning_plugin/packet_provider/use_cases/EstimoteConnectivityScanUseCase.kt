/*
 * Turns raw scan results into connectivity packets. The recognizer drops results it does not
 * accept, the parser converts the rest, and smoothRssi swaps in a smoothed rssi from the smoother
 * the shared cache holds for the packet's MAC address.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_plugin.packet_provider.EstimoteConnectivityPacket
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.ConnectivityScanSettings

import io.reactivex.Observable

internal class EstimoteConnectivityScanUseCase(
        private val estimoteScanner: EstimoteScanner,
        private val recognizer: EstimoteScanResultRecognizer,
        private val parser: EstimoteScanResultParser<EstimoteConnectivityPacket>,
        private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>
) {

    /**
     * Parsing is only reached for results that passed the recognizer.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: ConnectivityScanSettings): Observable<EstimoteConnectivityPacket> =
            estimoteScanner.scan(scanSettings)
                    .filter { recognizer.recognize(it) }
                    .map { parser.parse(it) }
                    .map { smoothRssi(it) }

    /**
     * Timestamps are divided by 1e9 before smoothing, so 1,000,000,000 becomes 1.0. Every other
     * field is copied unchanged.
     */
    private fun smoothRssi(packet: EstimoteConnectivityPacket): EstimoteConnectivityPacket {
        val rssiSmoother: RssiSmoother = rssiSmootherCache[packet.macAddress.address]

        // timestamp is passed to the smoother in seconds
        return packet.copy(
                rssi = rssiSmoother.smooth(packet.rssi, packet.timestamp.toDouble() / 1000000000).toInt()
        )
    }
}
