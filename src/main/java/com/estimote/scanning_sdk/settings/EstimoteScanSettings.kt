/*
 * Defines the power and callback modes that every scan settings type must expose, on top of
 * visitor acceptance.
 */
package com.estimote.scanning_sdk.settings

interface EstimoteScanSettings: VisitableScanSettings {
    enum class ScanPowerMode {
        LOW_POWER,
        BALANCED,
        LOW_LATENCY
    }

    enum class ScanCallbackMode {
        ALL_MATCH,
        FIRST_MATCH
    }

    val powerMode: ScanPowerMode

    val callbackMode: ScanCallbackMode
}
