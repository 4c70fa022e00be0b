/*
 * Three-axis magnetometer reading, carried by telemetry frame B and by full telemetry packets.
 */
package com.estimote.internal_plugins_api.scanning

/**
 * Represents magnetometer values.
 */
interface Magnetometer {
    val xAxis: Double
    val yAxis: Double
    val zAxis: Double
}
