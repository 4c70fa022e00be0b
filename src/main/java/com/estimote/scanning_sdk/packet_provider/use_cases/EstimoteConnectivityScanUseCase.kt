/*
 * Produces connectivity packets from scanner output. Results pass the recognizer, are parsed, and
 * get their RSSI replaced by a per-device smoothed value held in a shared expiring cache.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.EstimoteConnectivityPacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings

import io.reactivex.Observable

class EstimoteConnectivityScanUseCase(
    private val estimoteScanner: EstimoteScanner,
    private val recognizer: EstimoteScanResultRecognizer,
    private val parser: EstimoteScanResultParser<EstimoteConnectivityPacket>,
    private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>
) {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: ConnectivityScanSettings): Observable<EstimoteConnectivityPacket> {
        // Each scan result follows this order, so unrecognized results never reach the parser or
        // the smoother.
        return estimoteScanner.scan(scanSettings)
            .filter(recognizer::recognize)
            .map(parser::parse)
            .map(this::smoothRssi)
    }

    private fun smoothRssi(packet: EstimoteConnectivityPacket): EstimoteConnectivityPacket {
        // Looking up by MAC address keeps one smoother per device; the timestamp is divided by 1E9
        // into a Double before smoothing, and copy keeps every other field of the packet.
        return rssiSmootherCache[packet.macAddress.address]
            .smooth(packet.rssi, packet.timestamp / 1E9)
            .let { packet.copy(rssi = it.toInt()) }
    }

}
