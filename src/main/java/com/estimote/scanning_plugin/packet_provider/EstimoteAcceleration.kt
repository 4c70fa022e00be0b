/*
 * Immutable three-axis value implementing Acceleration, each axis a Double, with equality
 * comparing all three.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.Acceleration

data class EstimoteAcceleration(
    override val xAxis: Double,
    override val yAxis: Double,
    override val zAxis: Double
): Acceleration
