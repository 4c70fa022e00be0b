/*
 * Clock abstraction that returns the current epoch time in milliseconds, so different
 * implementations can be swapped in.
 */
package com.estimote.internal_plugins_api.common

interface Timer {
    fun getCurrentEpochTimeInMillis(): Long
}
