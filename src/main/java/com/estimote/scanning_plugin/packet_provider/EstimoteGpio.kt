/*
 * Immutable value holding four boolean pin states, exposed only through the Gpio interface.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.Gpio

internal data class EstimoteGpio(
    override val pin0: Boolean,
    override val pin1: Boolean,
    override val pin2: Boolean,
    override val pin3: Boolean
) : Gpio
