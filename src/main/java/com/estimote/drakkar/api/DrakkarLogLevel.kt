/*
 * Log levels, declared from NONE through WTF, ERROR, WARN, INFO to DEBUG.
 */
package com.estimote.drakkar.api

enum class DrakkarLogLevel {
    NONE, WTF, ERROR, WARN, INFO, DEBUG
}
