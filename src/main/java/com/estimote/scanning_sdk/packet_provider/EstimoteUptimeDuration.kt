/*
 * Implements Duration as an integer amount plus its TimeUnit, equal only when both match.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.Duration
import java.util.concurrent.TimeUnit

internal data class EstimoteUptimeDuration(override val value: Int, override val timeUnit: TimeUnit) : Duration
