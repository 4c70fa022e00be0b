/*
 * Contract that creates a ConnectivityLogger configured for the given ConnectivityLogLevel.
 */
package com.estimote.connectivity.api

interface ConnectivityLoggerFactory {
    fun create(level: ConnectivityLogLevel): ConnectivityLogger
}
