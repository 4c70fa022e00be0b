package com.estimote.internal_plugins_api.scanning

/**
 * Represents characteristic values of decoded frame type B of EstimoteTelemetry protocol.
 */
interface EstimoteTelemetryFrameB : Packet {

    val ambientLightInLux: Double

    val magnetometer: Magnetometer

    val batteryLevelPercentage: Int

    val batteryVoltageInMilliVolts: Int

    val temperatureInCelsiusDegrees: Double

    /**
     * Uptime is a Duration, so read value with timeUnit, unlike EddystoneTlm.uptimeMillis.
     */
    val uptime: Duration

    val shortId: String
}
