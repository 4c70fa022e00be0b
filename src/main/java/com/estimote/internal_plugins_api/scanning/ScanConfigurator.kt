package com.estimote.internal_plugins_api.scanning

/**
 * This interface defines universal BLE scanning options.
 */
interface ScanConfigurator<PACKET_TYPE, out COMBINER_TYPE : ScanConfigurator<PACKET_TYPE, COMBINER_TYPE>> {

    /**
     * Causes the scan to result to be more reliable but use more power.
     */
    fun withLowLatencyPowerMode(): COMBINER_TYPE

    /**
     * Causes the scan to be balanced in power and reliability.
     */
    fun withBalancedPowerMode(): COMBINER_TYPE

    /**
     * Causes the scan to use less power, at the cost of fewer discoveries.
     */
    fun withLowPowerMode(): COMBINER_TYPE

}
