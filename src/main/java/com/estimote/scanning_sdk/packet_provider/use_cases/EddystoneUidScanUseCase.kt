/*
 * Turns scanner output into Eddystone UID packets: each result is checked by the recognizer,
 * parsed, and then given an RSSI smoothed per device through a shared smoother cache.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.EddystoneUidPacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.EddystoneScanSettings

import io.reactivex.Observable

class EddystoneUidScanUseCase(
    private val estimoteScanner: EstimoteScanner,
    private val recognizer: EstimoteScanResultRecognizer,
    private val parser: EstimoteScanResultParser<EddystoneUidPacket>,
    private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>
) {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: EddystoneScanSettings): Observable<EddystoneUidPacket> {
        // Filtering comes before parsing, so the parser only ever sees results the recognizer
        // accepted.
        return estimoteScanner.scan(scanSettings)
            .filter(recognizer::recognize)
            .map(parser::parse)
            .map(this::smoothRssi)
    }

    private fun smoothRssi(packet: EddystoneUidPacket): EddystoneUidPacket {
        // The key is the MAC address string, so each device keeps its own smoothing state; the
        // timestamp divided by 1E9 becomes a Double, e.g. 2_500_000_000 gives 2.5.
        return rssiSmootherCache[packet.macAddress.address]
            .smooth(packet.rssi, packet.timestamp / 1E9)
            .let { packet.copy(rssi = it.toInt()) }
    }

}
