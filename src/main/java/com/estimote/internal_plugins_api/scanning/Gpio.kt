package com.estimote.internal_plugins_api.scanning

/**
 * Represents state of GPIO pins in a telemetry packet
 */
interface Gpio {
    /**
     * There are only four pins, pin0 to pin3, and each is just true or false.
     */
    val pin0: Boolean
    val pin1: Boolean
    val pin2: Boolean
    val pin3: Boolean
}
