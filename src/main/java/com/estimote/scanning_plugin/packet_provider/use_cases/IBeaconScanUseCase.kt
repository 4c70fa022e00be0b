/*
 * Turns raw scan results into iBeacon packets. The pipeline filters results with the recognizer,
 * parses them, and then adjusts each packet twice. Its RSSI is smoothed with a smoother taken from
 * the shared expiration cache by MAC address. Its measured power is shifted by the antenna bias
 * correction.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi

import com.estimote.scanning_plugin.packet_provider.BeaconPacket
import com.estimote.scanning_plugin.packet_provider.antenna_bias.AntennaBiasCorrection
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.IBeaconScanSettings

import io.reactivex.Observable

internal class IBeaconScanUseCase(private val estimoteScanner: EstimoteScanner,
                                  private val recognizer: EstimoteScanResultRecognizer,
                                  private val parser: EstimoteScanResultParser<BeaconPacket>,
                                  rssiSmootherCache: ExpirationCache<String, RssiSmoother>,
                                  private val antennaBiasCorrection: AntennaBiasCorrection) {
    private val rssiSmootherCache = rssiSmootherCache

    @TargetApi(21)
    fun run(scanSettings: IBeaconScanSettings): Observable<BeaconPacket> {
        return estimoteScanner
                .scan(scanSettings)
                .filter { scanResult -> recognizer.recognize(scanResult) }
                .map { scanResult -> parser.parse(scanResult) }
                .map { beaconPacket -> smoothRssiAndApplyAntennaBiasCorrection(beaconPacket) }
    }

    /**
     * Both adjustments go into one copy of the packet, and all other fields keep their parsed
     * values.
     */
    private fun smoothRssiAndApplyAntennaBiasCorrection(beaconPacket: BeaconPacket): BeaconPacket {
        val smoother = rssiSmootherCache[beaconPacket.macAddress.address]
        // Timestamp is converted from nanoseconds to seconds
        val smoothedRssi = smoother.smooth(
                beaconPacket.rssi,
                beaconPacket.timestamp.toDouble() / 1e9).toInt()

        // The correction is added to every packet whatever its smoothed RSSI. For example, a
        // measuredPower of -59 with a correction of 2 gives -57.
        val correctedMeasuredPower = beaconPacket.measuredPower + antennaBiasCorrection.correction

        return beaconPacket.copy(rssi = smoothedRssi, measuredPower = correctedMeasuredPower)
    }
}
