/*
 * Builds Logcat-backed loggers. create captures the requested level and the factory's tag in an
 * anonymous ConnectivityLogger, and each of its five methods forwards the message to the matching
 * Log call only when the captured level passes that method's check.
 */
package com.estimote.connectivity.logger

import android.util.Log
import com.estimote.connectivity.api.ConnectivityLogLevel
import com.estimote.connectivity.api.ConnectivityLogLevel.*
import com.estimote.connectivity.api.ConnectivityLogger
import com.estimote.connectivity.api.ConnectivityLoggerFactory

/**
 * A [ConnectivityLoggerFactory] which creates connectivity loggers using [Log]cat functionality.
 *
 * @param tag A tag which should be used when communicating with Logcat.
 */
class LogcatConnectivityLoggerFactory(private val tag: String) : ConnectivityLoggerFactory {

    override fun create(level: ConnectivityLogLevel): ConnectivityLogger = object : ConnectivityLogger {

        override fun debug(message: String) {
            // Enums compare by declaration order, so this passes when the configured level is
            // declared at or after DEBUG. Each method below makes the same check against its own
            // constant.
            if (level >= DEBUG) {
                Log.d(tag, message)
            }
        }

        override fun info(message: String) {
            if (level >= INFO) {
                Log.i(tag, message)
            }
        }

        override fun warn(message: String) {
            if (level >= WARN) {
                Log.w(tag, message)
            }
        }

        override fun error(message: String) {
            if (level >= ERROR) {
                Log.e(tag, message)
            }
        }

        override fun wtf(message: String) {
            if (level >= WTF) {
                Log.wtf(tag, message)
            }
        }

    }

}
