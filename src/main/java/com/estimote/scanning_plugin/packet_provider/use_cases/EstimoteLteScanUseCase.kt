/*
 * Filters the scanner's raw results with the recognizer and parses the accepted ones into LTE
 * beacon packets. Each packet's rssi is then replaced with the output of the smoother the shared
 * cache holds for its MAC address.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_plugin.packet_provider.EstimoteLteBeaconPacket
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.LteBeaconScanSettings

import io.reactivex.Observable

internal class EstimoteLteScanUseCase(
        private val estimoteScanner: EstimoteScanner,
        private val recognizer: EstimoteScanResultRecognizer,
        private val parser: EstimoteScanResultParser<EstimoteLteBeaconPacket>,
        private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>
) {

    /**
     * A result the recognizer rejects emits nothing and never reaches the parser or the smoother.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: LteBeaconScanSettings): Observable<EstimoteLteBeaconPacket> =
            estimoteScanner.scan(scanSettings)
                    .filter { recognizer.recognize(it) }
                    .map { parser.parse(it) }
                    .map { smoothRssi(it) }

    /**
     * Only rssi changes in the copy. A timestamp of 500,000,000 reaches the smoother as 0.5.
     */
    private fun smoothRssi(packet: EstimoteLteBeaconPacket): EstimoteLteBeaconPacket {
        val rssiSmoother: RssiSmoother = rssiSmootherCache[packet.macAddress.address]

        // timestamp is passed to the smoother in seconds
        return packet.copy(
                rssi = rssiSmoother.smooth(packet.rssi, packet.timestamp.toDouble() / 1000000000).toInt()
        )
    }
}
