/*
 * Logging sink with one method for each level in DrakkarLogLevel except NONE.
 */
package com.estimote.drakkar.api

interface DrakkarLogger {
    fun wtf(message: String)
    fun error(message: String)
    fun warn(message: String)
    fun info(message: String)
    fun debug(message: String)
}
