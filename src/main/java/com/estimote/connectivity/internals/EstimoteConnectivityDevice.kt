/*
 * Adapts a connected DrakkarDevice and its Protocol to the ConnectivityDevice interface: writes
 * and notifications go through the protocol, while disconnecting and the unexpected-disconnect
 * signal go straight to the BLE device.
 */
package com.estimote.connectivity.internals

import com.estimote.connectivity.api.ConnectivityDevice
import com.estimote.connectivity.protocol.Protocol
import com.estimote.drakkar.api.DrakkarDevice
import io.reactivex.Completable
import io.reactivex.Observable

class EstimoteConnectivityDevice(
    private val drakkarDevice: DrakkarDevice,
    private val protocol: Protocol
) : ConnectivityDevice {
    override fun writeData(data: ByteArray): Completable =
        protocol.writeData(data)

    override fun notificationStream(): Observable<ByteArray> =
        protocol.dataPushedFromDevice()

    /**
     * Only disconnects the BLE link; the protocol is left as it is.
     */
    override fun finish() {
        drakkarDevice.disconnect()
    }

    override fun onUnexpectedDisconnect(): Completable =
        drakkarDevice.onUnexpectedDisconnect()
}
