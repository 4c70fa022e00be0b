package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi

import com.estimote.scanning_sdk.packet_provider.BeaconPacket
import com.estimote.scanning_sdk.packet_provider.antenna_bias.AntennaBiasCorrection
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.IBeaconScanSettings

import io.reactivex.Observable

/**
 * This class provide infinity stream of BeaconPacket.
 * It handles scan, recognize and parsing, also request smoothed RSSIs and antenna bias correction.
 */
internal class IBeaconScanUseCase(
        private val estimoteScanner: EstimoteScanner,
        private val recognizer: EstimoteScanResultRecognizer,
        private val parser: EstimoteScanResultParser<BeaconPacket>,
        rssiSmootherCache: ExpirationCache<in String, RssiSmoother>,
        private val antennaBiasCorrection: AntennaBiasCorrection) {

    // Cache narrowed to String keys for smoother lookups.
    private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>

    /**
     * This method starts handle of packet's scan. It depends on provided settings.
     *
     * @param scanSettings scan settings instance.
     */
    @TargetApi(21)
    fun run(scanSettings: IBeaconScanSettings): Observable<BeaconPacket> {
        // Recognition precedes parsing so the parser only sees accepted results. Smoothing and
        // bias correction happen together in one step.
        return estimoteScanner
                .scan(scanSettings)
                .filter { recognizer.recognize(it) }
                .map { parser.parse(it) }
                .map { smoothRssiAndApplyAntennaBiasCorrection(it) }
    }

    /**
     * This method set smoothed rssi and apply antenna bias.
     * Smoothing algorithm are internal.
     *
     * @param packet potentially "from air" packet.
     *
     * @return BeaconPacket properly smoothed and antenna correction applied.
     */
    private fun smoothRssiAndApplyAntennaBiasCorrection(packet: BeaconPacket): BeaconPacket {
        // Getting device smoother.
        val deviceSmoother = rssiSmootherCache.get(packet.macAddress.address)

        // The correction is added to measuredPower only, never to rssi, e.g. -59 + 3 = -56.
        val correctedMeasuredPower = packet.measuredPower + antennaBiasCorrection.correction

        // The raw rssi is smoothed per MAC address, with time as timestamp / 1E09. The result is
        // truncated toward zero, e.g. -72.4 becomes -72.
        val smoothedRssi = deviceSmoother.smooth(
                packet.rssi,
                packet.timestamp / 1E09
        ).toInt()

        // Both changed fields are set in one copy. All other fields keep their parsed values.
        return packet.copy(
                measuredPower = correctedMeasuredPower,
                rssi = smoothedRssi
        )
    }

    init {
        // The cast is unchecked and erased at runtime, so it never throws here.
        this.rssiSmootherCache = rssiSmootherCache as ExpirationCache<String, RssiSmoother>
    }
}
