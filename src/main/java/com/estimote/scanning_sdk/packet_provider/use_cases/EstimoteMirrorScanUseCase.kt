/*
 * Produces mirror packets from scanner output. Recognized results are parsed, then each packet
 * gets an RSSI smoothed per device and a measured power shifted by the antenna bias correction.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.EstimoteMirrorPacket
import com.estimote.scanning_sdk.packet_provider.antenna_bias.AntennaBiasCorrection
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.MirrorScanSettings

import io.reactivex.Observable

class EstimoteMirrorScanUseCase(
    private val estimoteScanner: EstimoteScanner,
    private val recognizer: EstimoteScanResultRecognizer,
    private val parser: EstimoteScanResultParser<EstimoteMirrorPacket>,
    private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>,
    private val antennaBiasCorrection: AntennaBiasCorrection
) {


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: MirrorScanSettings): Observable<EstimoteMirrorPacket> {
        // The recognizer filter precedes parsing, so only accepted results are parsed; the
        // combined adjustment follows as the last step.
        return estimoteScanner.scan(scanSettings)
            .filter(recognizer::recognize)
            .map(parser::parse)
            .map(this::smoothRssiAndApplyAntennaBiasCorrection)
    }

    private fun smoothRssiAndApplyAntennaBiasCorrection(packet: EstimoteMirrorPacket): EstimoteMirrorPacket {
        // The smoother comes from the cache by MAC address string, so readings from different
        // devices never share state; the timestamp divided by 1E9 is passed as a Double.
        val smoothedRssi = rssiSmootherCache[packet.macAddress.address]
            .smooth(packet.rssi, packet.timestamp / 1E9)
            .toInt()

        // The correction is added without regard to the device, e.g. a measured power of -60 with
        // a correction of -3 becomes -63.
        val biasCorrectedTxPower = packet.measuredPower + antennaBiasCorrection.correction

        // The copy changes only rssi and measuredPower, leaving all other parsed fields as they
        // were.
        return packet.copy(rssi = smoothedRssi, measuredPower = biasCorrectedTxPower)
    }

}
