/*
 * Wraps an address string as MacAddress; equality compares the string as-is, case included.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.MacAddress

internal data class EstimoteMacAddress(
    override val address: String
) : MacAddress
