/*
 * Scans for nearable packets: raw scan results are filtered by the recognizer, parsed into
 * packets, and then given a smoothed RSSI from a per-device smoother held in an expiration cache.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.EstimoteNearablePacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.NearableScanSettings

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

class EstimoteNearableScanUseCase(
        private val estimoteScanner: EstimoteScanner,
        private val recognizer: EstimoteScanResultRecognizer,
        private val parser: EstimoteScanResultParser<EstimoteNearablePacket>,
        rssiSmootherCache: ExpirationCache<String, RssiSmoother>
) {

    /**
     * Holds smoother state between emissions; it comes from the caller, so any other holder of the
     * same cache sees the same smoothers.
     */
    private val rssiSmootherCache = rssiSmootherCache

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: NearableScanSettings): Observable<EstimoteNearablePacket> {
        return estimoteScanner
                .scan(scanSettings)
                .filter { recognizer.recognize(it) }
                .map { parser.parse(it) }
                .map { smoothRssi(it) }
    }

    private fun smoothRssi(packet: EstimoteNearablePacket): EstimoteNearablePacket {

        val rssiSmoother = rssiSmootherCache[packet.deviceId]

        return packet.copy(
                rssi = rssiSmoother.smooth(
                        packet.rssi,
                        packet.timestamp.toDouble() / TimeUnit.SECONDS.toNanos(1)
                ).toInt()
        )
    }
}
