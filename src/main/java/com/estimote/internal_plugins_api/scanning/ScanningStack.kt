/*
 * Discovers configurable devices through an RxJava Single, which emits one collection of
 * connectivity packets or an error.
 */
package com.estimote.internal_plugins_api.scanning

import io.reactivex.Single

interface ScanningStack {
    fun discoveryConfigurableDevices(): Single<Collection<EstimoteConnectivity>>
}
