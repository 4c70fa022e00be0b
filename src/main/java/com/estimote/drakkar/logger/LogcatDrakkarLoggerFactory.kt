/*
 * Builds loggers that write to Android Logcat under one fixed tag. Each logger keeps the level it
 * was created with.
 */
package com.estimote.drakkar.logger

import android.util.Log
import com.estimote.drakkar.api.DrakkarLogLevel
import com.estimote.drakkar.api.DrakkarLogger
import com.estimote.drakkar.api.DrakkarLoggerFactory

class LogcatDrakkarLoggerFactory(private val tag: String) : DrakkarLoggerFactory {
    /**
     * Each method logs only when the captured level is at or above that method's level, in
     * DrakkarLogLevel's order. Otherwise the message is dropped silently.
     */
    override fun create(level: DrakkarLogLevel): DrakkarLogger = object : DrakkarLogger {
        override fun debug(message: String) {
            if (level >= DrakkarLogLevel.DEBUG) Log.d(tag, message)
        }

        override fun info(message: String) {
            if (level >= DrakkarLogLevel.INFO) Log.i(tag, message)
        }

        override fun warn(message: String) {
            if (level >= DrakkarLogLevel.WARN) Log.w(tag, message)
        }

        override fun error(message: String) {
            if (level >= DrakkarLogLevel.ERROR) Log.e(tag, message)
        }

        override fun wtf(message: String) {
            if (level >= DrakkarLogLevel.WTF) Log.wtf(tag, message)
        }
    }
}
