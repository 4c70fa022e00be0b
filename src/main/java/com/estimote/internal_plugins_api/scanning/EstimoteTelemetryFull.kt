/*
 * Joins telemetry frames A and B into one view. It holds every value that either frame type
 * carries and adds identifier where the frames have shortId. AnalyticsCloud.postTelemetry uploads
 * it with a separate timestamp.
 */
package com.estimote.internal_plugins_api.scanning

/**
 * Represents characteristic values of decoded frames A & B of EstimoteTelemetry protocol.
 */
interface EstimoteTelemetryFull : Packet {

    val pressure: Double

    val acceleration: Acceleration

    val ambientLightInLux: Double

    val magnetometer: Magnetometer

    val batteryLevelPercentage: Int

    val batteryVoltageInMilliVolts: Int

    val temperatureInCelsiusDegrees: Double

    val motionState: Boolean

    val currentMotionDuration: Duration

    val previousMotionDuration: Duration

    val gpio: Gpio

    val uptime: Duration

    val identifier: String
}
