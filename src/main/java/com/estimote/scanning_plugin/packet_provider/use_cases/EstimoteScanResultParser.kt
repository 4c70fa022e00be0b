/*
 * Turns one scan result into a typed packet; out makes it covariant.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult

interface EstimoteScanResultParser<out PACKET_TYPE> {
    fun parse(result: EstimoteScanResult): PACKET_TYPE
}
