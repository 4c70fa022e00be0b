/*
 * Supplies secure packets whose rssi has been smoothed. Scan results are kept only when the
 * recognizer accepts them, then parsed, then passed to smoothRssi. Smoothing state lives in the
 * shared cache under each packet's MAC address string, so every packet from that address updates
 * the same smoother.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi

import com.estimote.scanning_plugin.packet_provider.EstimoteSecurePacket
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.EstimoteSecureScanSettings

import io.reactivex.Observable

internal class EstimoteSecureScanUseCase(private val estimoteScanner: EstimoteScanner,
                                         private val recognizer: EstimoteScanResultRecognizer,
                                         private val parser: EstimoteScanResultParser<EstimoteSecurePacket>,
                                         private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>) {

    /**
     * TargetApi(21) tells lint that run is used only on API level 21 or later. recognize runs
     * before parse, so unrecognized results never reach the parser.
     */
    @TargetApi(21)
    fun run(scanSettings: EstimoteSecureScanSettings): Observable<EstimoteSecurePacket> =
            estimoteScanner.scan(scanSettings)
                    .filter { recognizer.recognize(it) }
                    .map { parser.parse(it) }
                    .map { smoothRssi(it) }

    private fun smoothRssi(estimoteSecurePacket: EstimoteSecurePacket): EstimoteSecurePacket {
        val smoother = rssiSmootherCache.get(estimoteSecurePacket.macAddress.address)
        val smoothedRssi = smoother.smooth(estimoteSecurePacket.rssi,
                estimoteSecurePacket.timestamp.toDouble() / 1000000000)
        return estimoteSecurePacket.copy(rssi = smoothedRssi.toInt())
    }
}
