/*
 * Exposes one GATT characteristic as a stream of incoming frames and lets the caller acknowledge
 * each frame by writing a one-byte status to that same characteristic.
 */
package com.estimote.connectivity.protocol.rexio.reader

import com.estimote.drakkar.api.DrakkarDevice
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.UUID

class RexIoReader(
    private val estimoteService: UUID,
    private val rxGattCharacteristic: UUID,
    private val drakkarDevice: DrakkarDevice
) {

    fun deviceDataStream(): Observable<ByteArray> =
        drakkarDevice.fromService(estimoteService)
            .fromCharacteristic(rxGattCharacteristic)
            .notificationStream()

    /**
     * A zero byte reports success, while notifyFrameFailed writes 0x01 instead, and each call
     * looks up the service and characteristic anew.
     */
    fun notifyFrameSuccess(): Completable =
        drakkarDevice.fromService(estimoteService)
            .fromCharacteristic(rxGattCharacteristic)
            .write(byteArrayOf(0x00))

    fun notifyFrameFailed(): Completable =
        drakkarDevice.fromService(estimoteService)
            .fromCharacteristic(rxGattCharacteristic)
            .write(byteArrayOf(0x01))
}
