package com.estimote.internal_plugins_api.scanning

/**
 * Represents characteristic values of decoded frame type A of EstimoteTelemetry protocol.
 */
interface EstimoteTelemetryFrameA : Packet {

    val pressure: Double

    val acceleration: Acceleration

    val motionState: Boolean

    val currentMotionDuration: Duration

    val previousMotionDuration: Duration

    val gpio: Gpio

    /**
     * shortId also appears on EstimoteTelemetryFrameB, which lets frames A and B be paired.
     */
    val shortId: String

}
