/*
 * Declares a parser from EstimoteScanResult to EddystoneUrl under the EstimoteScanResultParser
 * contract, so it fits wherever that parser type is taken.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import com.estimote.internal_plugins_api.scanning.EddystoneUrl
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser

class EddystoneUrlParser : EstimoteScanResultParser<EddystoneUrl> {

    override fun parse(result: EstimoteScanResult): EddystoneUrl {
        TODO("not implemented")
    }

}
