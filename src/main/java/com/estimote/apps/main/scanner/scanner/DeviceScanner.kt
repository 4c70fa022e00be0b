/*
 * Merges the beacon, mirror and nearable scan streams into one, keeps a rolling 10-second buffer
 * of what was seen, and removes devices whose deviceId repeats within it. At most one list per
 * second reaches the listener. Injection in init must finish before onScanStart subscribes, and
 * onScanStop disposes that subscription. lastScannedDevices keeps the latest list sent, so
 * getLastScanDevices can return it between updates.
 */
package com.estimote.apps.main.scanner.scanner

import android.content.Context
import com.estimote.android_ketchup.rx_goodness.rollingBuffer
import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.domain.scanner.ScanBeaconUseCase
import com.estimote.apps.main.domain.scanner.ScanMirrorUseCase
import com.estimote.apps.main.domain.scanner.ScanNearableUseCase
import com.estimote.apps.main.scanner.OnDevicesDiscoveredListener
import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class DeviceScanner(context: Context) : Scanner {

    @Inject
    internal lateinit var scanBeaconUseCase: ScanBeaconUseCase

    @Inject
    internal lateinit var scanNearableUseCase: ScanNearableUseCase

    @Inject
    internal lateinit var scanMirrorUseCase: ScanMirrorUseCase

    private val subscriptions = CompositeDisposable()

    private var lastScannedDevices: List<ConfigurableDevice> = ArrayList()
    private var devicesDiscoveredListener: OnDevicesDiscoveredListener<ConfigurableDevice>? = null

    @Suppress("UNCHECKED_CAST")
    override fun setOnDeviceDiscoveredListener(deviceDiscoveredListener: OnDevicesDiscoveredListener<*>) {
        // The cast is unchecked because of type erasure, so a listener for another element type
        // only fails when it receives a list.
        this.devicesDiscoveredListener = deviceDiscoveredListener as OnDevicesDiscoveredListener<ConfigurableDevice>
    }

    init {
        // The three use cases are lateinit, so they must be injected here before onScanStart runs
        // or it throws UninitializedPropertyAccessException.
        EstimoteApplication.getEstimoteApplicationComponent(context).inject(this)
    }

    override fun onScanStart() {
        EstimoteAppLogger.i("Device scanner started!")

        subscriptions.add(scanBeaconUseCase.findBeacons()
                .mergeWith(scanMirrorUseCase.findMirrors())
                .mergeWith(scanNearableUseCase.findNearables())
                .rollingBuffer(10, TimeUnit.SECONDS)
                .map { devices ->
                    val seen = HashSet<Any>()
                    val filteredDevices = ArrayList<ConfigurableDevice>()

                    for (device in devices) {
                        // HashSet.add returns false for an id already seen, so only the first
                        // entry per id is kept: [A(id1), B(id2), C(id1)] becomes [A, B].
                        if (seen.add(device.deviceId)) {
                            filteredDevices.add(device)
                        }
                    }

                    filteredDevices
                }
                .sample(1, TimeUnit.SECONDS)
                .subscribe(Consumer {
                    // Stored before the listener is called, so getLastScanDevices returns the list
                    // the listener was just given.
                    lastScannedDevices = it
                    devicesDiscoveredListener?.onDevicesDiscovered(lastScannedDevices)
                }, Consumer { devicesDiscoveredListener?.onDiscoveryError(it) }))

    }

    override fun onScanStop() {
        // clear() disposes the subscription but keeps the container usable, so a later onScanStart
        // can subscribe again; lastScannedDevices is not reset.
        subscriptions.clear()
        EstimoteAppLogger.i("Device scanner stopped!")
    }

    override fun clear() {
        // do nothing
    }

    override fun getLastScanDevices(): List<ConfigurableDevice> {
        return lastScannedDevices
    }

}
