/*
 * Produces location packets from scanner output: recognized results are parsed, their RSSI is
 * smoothed per device, and their measured power is shifted by an antenna bias correction before
 * emission.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.EstimoteLocationPacket
import com.estimote.scanning_sdk.packet_provider.antenna_bias.AntennaBiasCorrection
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings

import io.reactivex.Observable

class EstimoteLocationScanUseCase(
    private val estimoteScanner: EstimoteScanner,
    private val recognizer: EstimoteScanResultRecognizer,
    private val parser: EstimoteScanResultParser<EstimoteLocationPacket>,
    private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>,
    private val antennaBiasCorrection: AntennaBiasCorrection
) {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: EstimoteLocationScanSettings): Observable<EstimoteLocationPacket> {
        // Both adjustments happen in one map step, after parsing, so every emitted packet carries
        // both the smoothed RSSI and the corrected power.
        return estimoteScanner.scan(scanSettings)
            .filter(recognizer::recognize)
            .map(parser::parse)
            .map(this::smoothRssiAndApplyAntennaBiasCorrection)
    }

    private fun smoothRssiAndApplyAntennaBiasCorrection(packet: EstimoteLocationPacket): EstimoteLocationPacket {
        // The smoother is chosen by MAC address string and fed the timestamp divided by 1E9; its
        // result is converted with toInt to fit the packet field.
        val smoothedRssi = rssiSmootherCache[packet.macAddress.address]
            .smooth(packet.rssi, packet.timestamp / 1E9)
            .toInt()

        // The same correction is added to every packet whatever the device, e.g. a measured power
        // of -59 with a correction of 2 gives -57.
        val biasCorrectedTxPower = packet.measuredPower + antennaBiasCorrection.correction

        // Only rssi and measuredPower change in the copy; the parsed packet itself is not
        // modified.
        return packet.copy(rssi = smoothedRssi, measuredPower = biasCorrectedTxPower)
    }

}
