/*
 * Immutable value holding four GPIO pin states as booleans, exposed through the Gpio interface.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.Gpio

data class EstimoteGpio(override val pin0: Boolean,
                        override val pin1: Boolean,
                        override val pin2: Boolean,
                        override val pin3: Boolean) : Gpio
