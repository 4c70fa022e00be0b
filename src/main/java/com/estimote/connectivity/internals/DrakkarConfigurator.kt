/*
 * Applies fixed settings to a DrakkarBuilder and builds the Drakkar instance.
 */
package com.estimote.connectivity.internals

import com.estimote.drakkar.api.Drakkar
import com.estimote.drakkar.api.DrakkarBuilder
import com.estimote.drakkar.api.DrakkarLogLevel
import com.estimote.drakkar.logger.LogcatDrakkarLoggerFactory

internal class DrakkarConfigurator(
    private val drakkarBuilder: DrakkarBuilder
) {
    /**
     * The getter runs the whole builder chain and build again on every read: high priority, MTU
     * 512, DEBUG logcat logging.
     */
    val configured: Drakkar
        get() = drakkarBuilder.withConnectionPriority(DrakkarBuilder.ConnectionPriority.HIGH)
            .withMtuSize(512)
            .withLogger(LogcatDrakkarLoggerFactory("DRAKKAR"), DrakkarLogLevel.DEBUG)
            .build()
}
