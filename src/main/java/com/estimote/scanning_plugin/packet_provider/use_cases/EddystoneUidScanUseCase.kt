/*
 * Keeps the scanner's raw results that the recognizer accepts and parses them into Eddystone UID
 * packets. It then replaces each packet's rssi with a value from a per-device smoother held in the
 * shared cache.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_plugin.packet_provider.EddystoneUidPacket
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.EddystoneScanSettings

import io.reactivex.Observable

internal class EddystoneUidScanUseCase(
        private val estimoteScanner: EstimoteScanner,
        private val recognizer: EstimoteScanResultRecognizer,
        private val parser: EstimoteScanResultParser<EddystoneUidPacket>,
        private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>
) {

    /**
     * Filtering before parsing means the parser only receives accepted results.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: EddystoneScanSettings): Observable<EddystoneUidPacket> =
            estimoteScanner.scan(scanSettings)
                    .filter { recognizer.recognize(it) }
                    .map { parser.parse(it) }
                    .map { smoothRssi(it) }

    /**
     * The timestamp is divided by 1e9, so 2,500,000,000 becomes 2.5. The smoothed double is then
     * truncated by toInt, so -67.8 becomes -67.
     */
    private fun smoothRssi(packet: EddystoneUidPacket): EddystoneUidPacket {
        // The cache is keyed by MAC address, so all readings from one device feed the same
        // smoother.
        val rssiSmoother: RssiSmoother = rssiSmootherCache[packet.macAddress.address]

        // timestamp is passed to the smoother in seconds
        return packet.copy(
                rssi = rssiSmoother.smooth(packet.rssi, packet.timestamp.toDouble() / 1000000000).toInt()
        )
    }
}
