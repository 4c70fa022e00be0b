/*
 * Emits rescue packets with smoothed RSSI by chaining the scanner's stream through the recognizer
 * filter, the parser and smoothRssi. Each packet's MAC address string picks its smoother from the
 * shared cache, so readings from one device are smoothed together across packets.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi

import com.estimote.scanning_plugin.packet_provider.EstimoteRescuePacket
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.EstimoteRescueScanSettings

import io.reactivex.Observable

internal class EstimoteRescueScanUseCase(private val estimoteScanner: EstimoteScanner,
                                         private val recognizer: EstimoteScanResultRecognizer,
                                         private val parser: EstimoteScanResultParser<EstimoteRescuePacket>,
                                         private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>) {

    @TargetApi(21)
    fun run(scanSettings: EstimoteRescueScanSettings): Observable<EstimoteRescuePacket> =
            estimoteScanner.scan(scanSettings)
                    .filter { recognizer.recognize(it) }
                    .map { parser.parse(it) }
                    .map { smoothRssi(it) }

    /**
     * Returns a copy with only rssi replaced. The timestamp is divided by 10^9 first, so
     * 3,000,000,000 gives 3.0. The smoothed double is then truncated, so -80.9 becomes -80.
     */
    private fun smoothRssi(estimoteRescuePacket: EstimoteRescuePacket): EstimoteRescuePacket {
        val smoother = rssiSmootherCache.get(estimoteRescuePacket.macAddress.address)
        val smoothedRssi = smoother.smooth(estimoteRescuePacket.rssi,
                estimoteRescuePacket.timestamp.toDouble() / 1000000000)
        return estimoteRescuePacket.copy(rssi = smoothedRssi.toInt())
    }
}
