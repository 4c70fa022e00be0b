/*
 * Logging contract with one method per severity, matching the ConnectivityLogLevel names other
 * than NONE.
 */
package com.estimote.connectivity.api

interface ConnectivityLogger {
    fun wtf(message: String)
    fun error(message: String)
    fun warn(message: String)
    fun info(message: String)
    fun debug(message: String)
}
