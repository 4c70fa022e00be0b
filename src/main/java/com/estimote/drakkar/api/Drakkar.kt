/*
 * Connects to a device by MAC address, yielding it through a Single.
 */
package com.estimote.drakkar.api

import io.reactivex.Single

interface Drakkar {
    fun connect(macAddress: String): Single<out DrakkarDevice>
}
