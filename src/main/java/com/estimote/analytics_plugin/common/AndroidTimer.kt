/*
 * Implements Timer with the system wall clock, in epoch milliseconds.
 */
package com.estimote.analytics_plugin.common

import com.estimote.internal_plugins_api.common.Timer

internal class AndroidTimer : Timer {
    override fun getCurrentEpochTimeInMillis(): Long = System.currentTimeMillis()
}
