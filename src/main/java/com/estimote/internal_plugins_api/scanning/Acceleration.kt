package com.estimote.internal_plugins_api.scanning

/**
 * Represents acceleration.
 * Each component represents acceleration in corresponding axis.
 */
interface Acceleration {
    /**
     * Magnitude is not stored; for axis values 3, 4 and 0 it is 5.
     */
    val xAxis: Double
    val yAxis: Double
    val zAxis: Double
}
