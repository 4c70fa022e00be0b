/*
 * Keeps raw scan results the recognizer accepts and parses them into location packets. Each packet
 * is then adjusted twice: its rssi is replaced by a smoothed value from the smoother cached for
 * its MAC address, and its measuredPower is shifted by the antenna bias correction.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_plugin.packet_provider.EstimoteLocationPacket
import com.estimote.scanning_plugin.packet_provider.antenna_bias.AntennaBiasCorrection
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.EstimoteLocationScanSettings

import io.reactivex.Observable

internal class EstimoteLocationScanUseCase(
        private val estimoteScanner: EstimoteScanner,
        private val recognizer: EstimoteScanResultRecognizer,
        private val parser: EstimoteScanResultParser<EstimoteLocationPacket>,
        private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>,
        private val antennaBiasCorrection: AntennaBiasCorrection
) {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: EstimoteLocationScanSettings): Observable<EstimoteLocationPacket> =
            estimoteScanner.scan(scanSettings)
                    .filter { recognizer.recognize(it) }
                    .map { parser.parse(it) }
                    .map { smoothRssiAndApplyAntennaBiasCorrection(it) }

    /**
     * Both fields are set in a single copy. For example, a measuredPower of -60 with a correction
     * of 3 gives -57, while rssi goes through smoothing and then toInt truncation.
     */
    private fun smoothRssiAndApplyAntennaBiasCorrection(packet: EstimoteLocationPacket): EstimoteLocationPacket {
        // The cache is keyed by MAC address, so each device keeps its own smoothing state.
        val rssiSmoother: RssiSmoother = rssiSmootherCache[packet.macAddress.address]

        // timestamp is passed to the smoother in seconds
        return packet.copy(
                rssi = rssiSmoother.smooth(packet.rssi, packet.timestamp.toDouble() / 1000000000).toInt(),
                measuredPower = packet.measuredPower + antennaBiasCorrection.correction
        )
    }
}
