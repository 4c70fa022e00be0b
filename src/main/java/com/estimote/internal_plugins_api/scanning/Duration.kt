package com.estimote.internal_plugins_api.scanning

import java.util.concurrent.TimeUnit

/**
 * Represents duration of given event.
 */
interface Duration {
    /**
     * Read value together with timeUnit: 90 with SECONDS is 1.5 minutes.
     */
    val value: Int
    val timeUnit: TimeUnit
}
