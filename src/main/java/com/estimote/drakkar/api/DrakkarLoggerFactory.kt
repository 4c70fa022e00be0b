/*
 * Creates a logger for a given level; DrakkarBuilder.withLogger calls it.
 */
package com.estimote.drakkar.api

interface DrakkarLoggerFactory {
    fun create(level: DrakkarLogLevel): DrakkarLogger
}
