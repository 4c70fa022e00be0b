/*
 * Contract that yields one ConnectivityDevice for a MacAddress, asynchronously through a
 * single-result RxJava Single.
 */
package com.estimote.connectivity.api

import com.estimote.internal_plugins_api.scanning.MacAddress
import io.reactivex.Single

interface ConnectivityFactory {
    fun getDevice(device: MacAddress): Single<ConnectivityDevice>
}
