package com.estimote.scanning_sdk.api.use_cases

import com.estimote.scanning_sdk.packet_provider.PacketProvider
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * The most general scanning facility.
 *
 * Scans for packets according to settings, applies the timeout
 * and notifies about found packets and errors.
 *
 * @param SETTINGS_TYPE Settings type provided by the user.
 * @param PACKET_TYPE Packets to be scanned for.*/
class ScanUseCase<SETTINGS_TYPE, out PACKET_TYPE>(
    private val loadPacketProvider: () -> Observable<PacketProvider>,
    private val startScan: (packetProvider: PacketProvider, settings: SETTINGS_TYPE) -> Observable<out PACKET_TYPE>
) {

    /**
     * Runs the use case.
     * @param timeoutValue Timeout value, 0 for no timeout.
     * @param timeUnit Timeout time unit.
     * @param settings Scanning settings, domain specific.
     * @param onPacketFound Callback for found packets.
     * @param onErrorOccurred Callback for all errors.
     *
     * @return The handler for the ongoing scan.
     */
    fun run(
        timeoutValue: Long,
        timeUnit: TimeUnit,
        settings: SETTINGS_TYPE,
        onPacketFound: (PACKET_TYPE) -> Unit,
        onErrorOccurred: (Throwable) -> Unit
    ): RxScanHandler =
        loadPacketProvider()
            .scanForPacketsAccordingToSettings(settings)
            .applyUserTimeout(timeoutValue, timeUnit)
            .notifyUserCallbacks(onPacketFound, onErrorOccurred)
            .createHandlerForThisScanRequest()

    /**
     * Zero leaves the stream unbounded. Any other value ends the scan with a TimeoutException,
     * reported to onErrorOccurred, when no packet arrives within that span, for example 10 seconds
     * with no packet.
     */
    private fun Observable<PACKET_TYPE>.applyUserTimeout(timeoutValue: Long, timeUnit: TimeUnit) =
        if (timeoutValue == 0L) {
            this
        } else {
            timeout(timeoutValue, timeUnit)
        }

    /**
     * Each emitted provider starts its own scan with the same settings, and flatMap merges their
     * packets into one stream.
     */
    private fun Observable<PacketProvider>.scanForPacketsAccordingToSettings(settings: SETTINGS_TYPE) =
        this.flatMap { startScan(it, settings) }

    private fun Disposable.createHandlerForThisScanRequest(): RxScanHandler =
        RxScanHandler(this)

    /**
     * Subscribing here starts the whole chain. The returned Disposable is what the handler stops,
     * and any error ends the scan.
     */
    private fun Observable<PACKET_TYPE>.notifyUserCallbacks(
        onPacketFound: (PACKET_TYPE) -> Unit,
        onErrorOccurred: (Throwable) -> Unit
    ) = this
        .subscribe(
            { packet ->
                onPacketFound(packet)
            },
            { throwable ->
                onErrorOccurred(throwable)
            }
        )

}
