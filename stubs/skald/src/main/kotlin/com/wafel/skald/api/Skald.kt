// Stand-in for the skald logging library (com.wafel.skald.api), which is not available: only the
// members the sources call, writing to android.util.Log with the class name as tag.
package com.wafel.skald.api

import android.util.Log

class SkaldLogger internal constructor(private val tag: String) {
    fun debug(message: String) {
        Log.d(tag, message)
    }

    fun warn(message: String) {
        Log.w(tag, message)
    }

    fun error(message: String) {
        Log.e(tag, message)
    }
}

fun createLogger(clazz: Class<*>): SkaldLogger = SkaldLogger(clazz.simpleName)
