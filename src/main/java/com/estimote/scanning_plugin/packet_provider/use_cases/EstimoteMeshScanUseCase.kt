/*
 * Turns raw scan results into mesh packets with smoothed RSSI. run passes the scanner's stream
 * through the recognizer, parses each accepted result, and then smoothRssi swaps in the value from
 * a smoother looked up by MAC address. The smoother cache is shared state, so successive packets
 * from one address feed the same smoother.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi

import com.estimote.scanning_plugin.packet_provider.EstimoteMeshPacket
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.EstimoteMeshScanSettings

import io.reactivex.Observable

internal class EstimoteMeshScanUseCase(private val estimoteScanner: EstimoteScanner,
                                       private val recognizer: EstimoteScanResultRecognizer,
                                       private val parser: EstimoteScanResultParser<EstimoteMeshPacket>,
                                       private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>) {

    @TargetApi(21)
    fun run(scanSettings: EstimoteMeshScanSettings): Observable<EstimoteMeshPacket> =
            estimoteScanner.scan(scanSettings).filter { recognizer.recognize(it) }
                    .map { parser.parse(it) }
                    .map { smoothRssi(it) }

    private fun smoothRssi(estimoteMeshPacket: EstimoteMeshPacket): EstimoteMeshPacket {
        val smoother = rssiSmootherCache.get(estimoteMeshPacket.macAddress.address)
        // The timestamp is divided by 10^9 before smoothing, so 2,500,000,000 becomes 2.5.
        val smoothedRssi = smoother.smooth(estimoteMeshPacket.rssi,
                estimoteMeshPacket.timestamp.toDouble() / 1000000000)
        return estimoteMeshPacket.copy(rssi = smoothedRssi.toInt())
    }
}
