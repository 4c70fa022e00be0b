/*
 * Produces nearable packets with smoothed RSSI. The scanner's results pass the recognizer and are
 * parsed, and smoothRssi then swaps in a smoothed rssi. Unlike the MAC-keyed use cases, smoothers
 * here are looked up by deviceId, so packets that share a deviceId share smoothing state in the
 * cache.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi

import com.estimote.scanning_plugin.packet_provider.EstimoteNearablePacket
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.NearableScanSettings

import io.reactivex.Observable

internal class EstimoteNearableScanUseCase(private val estimoteScanner: EstimoteScanner,
                                           private val recognizer: EstimoteScanResultRecognizer,
                                           private val parser: EstimoteScanResultParser<EstimoteNearablePacket>,
                                           private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>) {

    @TargetApi(21)
    fun run(scanSettings: NearableScanSettings): Observable<EstimoteNearablePacket> =
            estimoteScanner.scan(scanSettings).filter { recognizer.recognize(it) }
                    .map { parser.parse(it) }
                    .map { smoothRssi(it) }

    private fun smoothRssi(estimoteNearablePacket: EstimoteNearablePacket): EstimoteNearablePacket {
        val smoother = rssiSmootherCache.get(estimoteNearablePacket.deviceId)
        // Smoothing uses the timestamp scaled down by 10^9, so 1,000,000,000 gives 1.0. The result
        // is truncated by toInt, so -70.4 becomes -70.
        val smoothedRssi = smoother.smooth(estimoteNearablePacket.rssi,
                estimoteNearablePacket.timestamp.toDouble() / 1000000000)
        return estimoteNearablePacket.copy(rssi = smoothedRssi.toInt())
    }
}
