/*
 * Turns scanner output into mesh packets: results pass the recognizer, are parsed, and have their
 * RSSI replaced by a value smoothed per device through a shared smoother cache.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.EstimoteMeshPacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings

import io.reactivex.Observable

class EstimoteMeshScanUseCase(
    private val estimoteScanner: EstimoteScanner,
    private val recognizer: EstimoteScanResultRecognizer,
    private val parser: EstimoteScanResultParser<EstimoteMeshPacket>,
    private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>
) {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: EstimoteMeshScanSettings): Observable<EstimoteMeshPacket> {
        // Recognition runs first, so the parser is only given results that were accepted.
        return estimoteScanner.scan(scanSettings)
            .filter(recognizer::recognize)
            .map(parser::parse)
            .map(this::smoothRssi)
    }

    private fun smoothRssi(packet: EstimoteMeshPacket): EstimoteMeshPacket {
        // Each MAC address string keys its own smoother; the timestamp divided by 1E9 becomes a
        // Double, so 1_000_000_000 gives 1.0, and the result replaces rssi in a copy.
        return rssiSmootherCache[packet.macAddress.address]
            .smooth(packet.rssi, packet.timestamp / 1E9)
            .let { packet.copy(rssi = it.toInt()) }
    }

}
