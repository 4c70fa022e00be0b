package com.estimote.scanning_plugin.packet_provider.scanner

import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner

/**
 * Builds the right EstimoteScanner for the current Android device
 */
interface ScannerFactory {

    /**
     * @param androidVersion The android api level of the running Android device
     * @return an EstimoteScanner
     */
    fun create(androidVersion: Int): EstimoteScanner

}
