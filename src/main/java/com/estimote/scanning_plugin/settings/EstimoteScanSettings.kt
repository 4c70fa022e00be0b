package com.estimote.scanning_plugin.settings

/**
 * All basic settings available for _ALL_ beacons.
 */
interface EstimoteScanSettings : VisitableScanSettings {
    /**
     * Determines how often scan chips will be used.
     */
    val powerMode: ScanPowerMode

    /**
     * Controls how frequently scan callback will be triggered.
     * Set FIRST_MATCH if you'd like to process only the very first callback for each packet of each particular beacon in the range. Watch out for not missing any data though!
     * Set ALL_MATCH if you want the callback to be called every time a packet from any of beacons in range is received.
     */
    val callbackMode: ScanCallbackMode

    /**
     * Power mode determines how often chips will be used. Higher power mode results in
     * more power consumption.
     */
    enum class ScanPowerMode {
        /**
         * Perform Bluetooth scan in low power mode to save more power at the cost of
         * delivering less information.
         */
        LOW_POWER,

        /**
         * Perform Bluetooth scan in balanced power mode to give best balance between
         * scan results and power consumption.
         */
        BALANCED,

        /**
         * Scan using a higher duty cycle.
         */
        LOW_LATENCY
    }

    /**
     * Callback mode determines how often your scan callback will be called
     */
    enum class ScanCallbackMode {
        /**
         * Triggers a callback for every beacon advertisement that's found.
         */
        ALL_MATCH,

        /**
         * Triggers a callback only for the first advertisement found for each beacon.
         */
        FIRST_MATCH,
    }
}
