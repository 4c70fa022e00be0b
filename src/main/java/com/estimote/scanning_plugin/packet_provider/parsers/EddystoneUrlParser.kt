/*
 * Fills the shared scan-result parser contract for Eddystone URL packets, mapping an
 * EstimoteScanResult to an EddystoneUrl.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import com.estimote.internal_plugins_api.scanning.EddystoneUrl
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser

class EddystoneUrlParser : EstimoteScanResultParser<EddystoneUrl> {

    override fun parse(result: EstimoteScanResult): EddystoneUrl {
        TODO("not implemented")
    }
}
