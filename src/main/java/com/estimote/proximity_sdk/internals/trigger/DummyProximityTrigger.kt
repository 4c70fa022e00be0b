/*
 * Fallback trigger: start only logs a warning naming the current SDK level and returns a handler
 * whose stop does nothing, so callers can always call stop.
 */
package com.estimote.proximity_sdk.internals.trigger

import android.os.Build
import com.estimote.proximity_sdk.api.ProximityTrigger
import com.wafel.skald.api.createLogger

class DummyProximityTrigger : ProximityTrigger {
    private val logger = createLogger(javaClass)

    override fun start(): ProximityTrigger.Handler {
        logger.warn("ProximityTrigger is only supported on devices with Android API 26 or greater. Current API = ${Build.VERSION.SDK_INT}")
        return object : ProximityTrigger.Handler {
            override fun stop() { }
        }
    }
}
