/*
 * Holds one integer correction value for a phone's antenna bias.
 */
package com.estimote.scanning_plugin.packet_provider.antenna_bias

data class AntennaBiasCorrection(val correction: Int)
