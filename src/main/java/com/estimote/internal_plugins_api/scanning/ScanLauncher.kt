package com.estimote.internal_plugins_api.scanning

/**
 * An interface which defines the behavior of the starting the scan.
 */
interface ScanLauncher {

    /**
     * Starts scanning for nearby beacons with the set parameters.
     */
    fun start(): ScanHandler

}
