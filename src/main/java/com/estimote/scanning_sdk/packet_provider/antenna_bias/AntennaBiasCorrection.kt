/*
 * Holds one integer correction, built per device by AntennaBiasCorrectionFactory.
 */
package com.estimote.scanning_sdk.packet_provider.antenna_bias

data class AntennaBiasCorrection(val correction: Int)
