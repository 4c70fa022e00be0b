/*
 * Produces connectivity packets from raw scan results for the given settings. Results pass through
 * iBeaconRecognizer, accepted ones are parsed, and each packet's rssi is replaced by the output of
 * the smoother cached for its MAC address.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_plugin.packet_provider.EstimoteConnectivityPacket
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.ConnectivityScanSettings

import io.reactivex.Observable

internal class EstimoteConnectivityIBeaconScanUseCase(private val estimoteScanner: EstimoteScanner,
                                                      private val iBeaconRecognizer: EstimoteScanResultRecognizer,
                                                      private val parser: EstimoteScanResultParser<EstimoteConnectivityPacket>,
                                                      private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>) {

    /**
     * Each emitted result goes through these steps in order, so a result the recognizer rejects is
     * dropped before it can be parsed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: ConnectivityScanSettings): Observable<EstimoteConnectivityPacket> =
            estimoteScanner.scan(scanSettings)
                    .filter { iBeaconRecognizer.recognize(it) }
                    .map { parser.parse(it) }
                    .map { smoothRssi(it) }

    /**
     * copy keeps every field except rssi. The smoothed double is cut to an Int by truncation
     * toward zero.
     */
    private fun smoothRssi(packet: EstimoteConnectivityPacket): EstimoteConnectivityPacket {
        // There is one smoother per MAC address string, so smoothing state carries over between
        // packets from the same device.
        val rssiSmoother: RssiSmoother = rssiSmootherCache[packet.macAddress.address]

        // timestamp is passed to the smoother in seconds
        return packet.copy(
                rssi = rssiSmoother.smooth(packet.rssi, packet.timestamp.toDouble() / 1000000000).toInt()
        )
    }
}
