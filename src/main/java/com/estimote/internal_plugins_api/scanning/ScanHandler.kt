package com.estimote.internal_plugins_api.scanning

/**
 * Interface for scan instances under control.
 */
interface ScanHandler {

    /**
     * Stops the scan. Does nothing by default.
     */
    fun stop() {}
}
