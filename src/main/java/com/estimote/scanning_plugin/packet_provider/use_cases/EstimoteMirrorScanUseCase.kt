/*
 * Builds a stream of mirror packets from scan results. The results are filtered by the recognizer
 * and parsed. Each packet then gets a smoothed RSSI from a per-MAC smoother taken from the shared
 * cache, and a measuredPower shifted by the antenna bias correction. Filtering runs before
 * parsing, so the parser only receives results the recognizer accepted.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi

import com.estimote.scanning_plugin.packet_provider.EstimoteMirrorPacket
import com.estimote.scanning_plugin.packet_provider.antenna_bias.AntennaBiasCorrection
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.MirrorScanSettings

import io.reactivex.Observable

internal class EstimoteMirrorScanUseCase(private val estimoteScanner: EstimoteScanner,
                                         private val recognizer: EstimoteScanResultRecognizer,
                                         private val parser: EstimoteScanResultParser<EstimoteMirrorPacket>,
                                         private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>,
                                         private val antennaBiasCorrection: AntennaBiasCorrection) {

    @TargetApi(21)
    fun run(scanSettings: MirrorScanSettings): Observable<EstimoteMirrorPacket> =
            estimoteScanner.scan(scanSettings).filter { recognizer.recognize(it) }
                    .map { parser.parse(it) }
                    .map { smoothRssiAndApplyAntennaBiasCorrection(it) }

    private fun smoothRssiAndApplyAntennaBiasCorrection(estimoteMirrorPacket: EstimoteMirrorPacket): EstimoteMirrorPacket {
        val smoother = rssiSmootherCache.get(estimoteMirrorPacket.macAddress.address)
        val smoothedRssi = smoother.smooth(estimoteMirrorPacket.rssi,
                estimoteMirrorPacket.timestamp.toDouble() / 1000000000)
        // toInt truncates toward zero, so a smoothed -67.8 becomes -67. measuredPower simply gains
        // the correction, so -60 with a correction of 3 gives -57. copy keeps every other field.
        return estimoteMirrorPacket.copy(rssi = smoothedRssi.toInt(),
                measuredPower = estimoteMirrorPacket.measuredPower + antennaBiasCorrection.correction)
    }
}
