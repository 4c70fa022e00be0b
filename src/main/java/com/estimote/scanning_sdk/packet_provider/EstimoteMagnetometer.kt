/*
 * Immutable x, y and z axis readings exposed through the Magnetometer interface; copy() replaces
 * single axes.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.Magnetometer

data class EstimoteMagnetometer(override val xAxis: Double,
                                override val yAxis: Double,
                                override val zAxis: Double) : Magnetometer
