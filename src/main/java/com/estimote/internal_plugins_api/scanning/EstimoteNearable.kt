/*
 * Nearable packet data: identity and versions, temperature, battery voltage, a motion flag with
 * per-axis acceleration, and the current and previous motion state durations in seconds.
 */
package com.estimote.internal_plugins_api.scanning

/**
 * Represents packet decoded according to Nearable protocol specification.
 */
interface EstimoteNearable : Packet {
    val deviceId: String
    val hardwareVersion: String
    val softwareVersion: String
    val temperature: Double
    val batteryVoltage: Double
    val isMoving: Boolean
    val xAcceleration: Double
    val yAcceleration: Double
    val zAcceleration: Double
    val currentMotionStateSeconds: Int
    val previousMotionStateSeconds: Int
    /**
     * Kotlin Byte is signed, so this and advertisingChannel range from -128 to 127.
     */
    val txPower: Byte
    val advertisingChannel: Byte
}
