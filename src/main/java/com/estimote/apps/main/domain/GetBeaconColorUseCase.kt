package com.estimote.apps.main.domain

import android.net.ConnectivityManager

import com.estimote.apps.main.cache.DeviceCache
import com.estimote.apps.main.scanner.DeviceColorManager
import com.estimote.apps.main.scanner.model.ScannerDeviceModel
import com.estimote.coresdk.cloud.model.Color
import com.estimote.coresdk.recognition.packets.DeviceType

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class GetBeaconColorUseCase(
        private val deviceCache: DeviceCache,
        private val connectivityManager: ConnectivityManager,
        private val deviceColorManager: DeviceColorManager
) {

    /**
     * Emits the cached colour at once. When none is cached and a network is up, the colour is
     * requested through DeviceColorManager and emitted once the cache holds it; offline, the
     * cache's Unknown colour is emitted instead.
     */
    fun getBeaconColor(deviceId: String): Observable<Color> =
            if (deviceCache.isDeviceColorCached(deviceId) || !isOnline()) {
                Observable.just(deviceCache.getDeviceColor(deviceId))
            } else {
                fetchBeaconColor(deviceId)
                        .observeOn(AndroidSchedulers.mainThread())
            }

    private fun fetchBeaconColor(deviceId: String): Observable<Color> =
            Observable.create<Color> { sb ->
                deviceColorManager.registerOnDeviceCacheCallback {
                    if (deviceCache.isDeviceColorCached(deviceId)) {
                        sb.onNext(deviceCache.getDeviceColor(deviceId))
                        sb.onComplete()
                    }
                }
                // The manager keeps a single listener, so it is released when this stream ends.
                sb.setCancellable { deviceColorManager.unregisterOnDeviceCacheCallback() }
                deviceColorManager.fetchDevicesColor(listOf(
                        ScannerDeviceModel(deviceId, Color.UNKNOWN, 0.0, DeviceType.LOCATION_BEACON)))
            }

    private fun isOnline(): Boolean {
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
