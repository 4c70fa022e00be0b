/*
 * Pairs an integer amount with its TimeUnit as a Duration value.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.Duration
import java.util.concurrent.TimeUnit

internal data class EstimoteMotionDuration(override val value: Int, override val timeUnit: TimeUnit) : Duration
