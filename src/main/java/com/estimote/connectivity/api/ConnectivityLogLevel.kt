package com.estimote.connectivity.api

/**
 * Your android-sdk will log messages with given log level and above.
 */
enum class ConnectivityLogLevel {
    /**
     * Declaration order fixes ordinals and compareTo, so keep entries in this order.
     */
    NONE,
    WTF,
    ERROR,
    WARN,
    INFO,
    DEBUG
}
