/*
 * A connected device: it exposes its discovered services and MTU value, reaches characteristics
 * through services, and reports unexpected disconnection as a Completable.
 */
package com.estimote.drakkar.api

import android.bluetooth.BluetoothGattService

import io.reactivex.Completable

import java.util.UUID

interface DrakkarDevice {
    val discoveredServices: List<BluetoothGattService>
    val mtuValue: Int
    fun disconnect()
    fun fromService(serviceUUID: UUID): DrakkarGattService
    fun onUnexpectedDisconnect(): Completable
}
