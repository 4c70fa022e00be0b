package com.estimote.scanning_sdk.api.use_cases

import com.estimote.internal_plugins_api.scanning.ScanHandler
import io.reactivex.disposables.Disposable

/**
 * Used to stop scanning for packets.
 */
class RxScanHandler(private val disposable: Disposable) : ScanHandler {

    /**
     * Stops scanning for packets.
     */
    override fun stop() {
        // Disposing ends the subscription and the scan, and repeated calls have no further effect.
        disposable.dispose()
    }

}
