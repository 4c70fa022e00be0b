/*
 * Answers yes or no for whether a scan result should be kept.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult

interface EstimoteScanResultRecognizer {
    fun recognize(result: EstimoteScanResult): Boolean
}
