/*
 * Wraps an address string as a MacAddress, compared by exact text.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.MacAddress

data class EstimoteMacAddress(override val address: String) : MacAddress
