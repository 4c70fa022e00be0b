/*
 * Immutable three-axis Double reading exposed as Magnetometer and compared by value on all axes.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.Magnetometer

internal data class EstimoteMagnetometer(
    override val xAxis: Double,
    override val yAxis: Double,
    override val zAxis: Double
) : Magnetometer
