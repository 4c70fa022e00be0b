/*
 * Turns a packet-provider loader and a scan function into one subscribed Rx chain, and returns a
 * handle that stops it. run builds the chain in a fixed order: wait for the provider, flatMap it
 * into a scan with the given settings, optionally add a timeout, subscribe the caller's two
 * callbacks, then wrap the resulting Disposable. The two constructor lambdas hold all
 * Bluetooth-specific work, so the same flow serves any settings and packet types. Each call to run
 * makes its own separate subscription and handler.
 */
package com.estimote.scanning_plugin.api.use_cases

import com.estimote.scanning_plugin.packet_provider.PacketProvider
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class ScanUseCase<SETTINGS_TYPE, PACKET_TYPE>(
        private val loadPacketProvider: () -> Observable<PacketProvider>,
        private val startScan: (PacketProvider, SETTINGS_TYPE) -> Observable<out PACKET_TYPE>
) {

    /**
     * Executes the scanning flow:
     * 1. Waits until the packet provider is loaded.
     * 2. Starts scanning with that packet provider according to the given settings.
     * 3. Each packet is then passed to onPacketFound callback.
     * 4. Loop continues until the user calls stop() or timeout happens (a timeout of 0 means none).
     */
    fun run(timeoutValue: Long,
            timeUnit: TimeUnit,
            settings: SETTINGS_TYPE,
            onPacketFound: (packet: PACKET_TYPE) -> Unit,
            onErrorOccurred: (Throwable) -> Unit): RxScanHandler {

        return whenPacketProviderGetsReady()
                .let { scanForPacketsAccordingToSettings(it, settings) }
                .let { applyUserTimeout(it, timeoutValue, timeUnit) }
                .let { notifyUserCallbacks(it, onPacketFound, onErrorOccurred) }
                .let { createHandlerForThisScanRequest(it) }
    }

    private fun whenPacketProviderGetsReady(): Observable<PacketProvider> {
        return loadPacketProvider()
    }

    private fun scanForPacketsAccordingToSettings(observable: Observable<PacketProvider>,
                                                  settings: SETTINGS_TYPE): Observable<PACKET_TYPE> {
        // flatMap starts one scan for every provider the loader emits; if the loader emitted
        // twice, both scans would merge into one packet stream.
        return observable.flatMap { startScan(it, settings) }
    }

    private fun applyUserTimeout(observable: Observable<PACKET_TYPE>,
                                 timeoutValue: Long,
                                 timeUnit: TimeUnit): Observable<PACKET_TYPE> {
        // Only exactly zero disables the timeout; with, say, 5 SECONDS, Rx timeout errors with a
        // TimeoutException when the wait before the first packet or between two packets exceeds
        // five seconds, and that error reaches onErrorOccurred.
        return if (timeoutValue != 0L) {
            observable.timeout(timeoutValue, timeUnit)
        } else {
            observable
        }
    }

    private fun notifyUserCallbacks(observable: Observable<PACKET_TYPE>,
                                    onPacketFound: (packet: PACKET_TYPE) -> Unit,
                                    onErrorOccurred: (Throwable) -> Unit): Disposable {
        // Subscribing here is what starts the whole chain; an error, including a timeout, ends the
        // stream, so no packets follow it.
        return observable.subscribe({ onPacketFound(it) }, { onErrorOccurred(it) })
    }

    private fun createHandlerForThisScanRequest(disposable: Disposable): RxScanHandler {
        return RxScanHandler(disposable)
    }
}
