/*
 * Wraps a connected BluetoothGatt as a DrakkarDevice. One command processor is shared by every
 * service handed out, so GATT operations from all services of the device run one at a time. The
 * MTU reported is the value fixed at construction. An unexpected disconnect and an explicit
 * disconnect both finish the command queue.
 */
package com.estimote.drakkar.internals

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import com.estimote.drakkar.api.DrakkarDevice
import com.estimote.drakkar.api.DrakkarException
import com.estimote.drakkar.api.DrakkarGattService
import com.estimote.drakkar.configuration.DrakkarConfiguration
import com.estimote.drakkar.gatt.GattEvents
import io.reactivex.Completable
import java.util.UUID

internal class EstimoteDrakkarDevice(private val bluetoothGatt: BluetoothGatt,
                                     private val gattEvents: GattEvents,
                                     private val negotiatedMtu: Int,
                                     private val configuration: DrakkarConfiguration) : DrakkarDevice {
    /**
     * One processor per device: each fromService call passes this same instance, so commands
     * queued through different services are serialized together.
     */
    private val commandProcessor = DrakkarSequencableCommandProcessor(configuration)

    override fun fromService(serviceUUID: UUID): DrakkarGattService = EstimoteDrakkarGattService(
            bluetoothGatt,
            gattEvents,
            { it.uuid == serviceUUID },
            commandProcessor,
            configuration)

    override val mtuValue: Int
        get() = negotiatedMtu

    override val discoveredServices: List<BluetoothGattService>
        get() = bluetoothGatt.services

    /**
     * Connected-state events are ignored. The first change to any other state finishes the command
     * queue and fails the Completable with that event's status and new state.
     */
    override fun onUnexpectedDisconnect(): Completable = gattEvents
            .allEventsStream()
            .filter { it is GattEvents.GattEvent.ConnectionStateChangeEvent }
            .map { it as GattEvents.GattEvent.ConnectionStateChangeEvent }
            .filter { it.newState != BluetoothProfile.STATE_CONNECTED }
            .flatMapCompletable {
                commandProcessor.finish()
                Completable.error(DrakkarException("Got connection state change event with status: ${it.status} and newState: ${it.newState}"))
            }

    override fun disconnect() {
        // The queue is finished and gattEvents is told the disconnect was user-requested before
        // the GATT link is dropped.
        commandProcessor.finish()
        gattEvents.userDisconnected()
        bluetoothGatt.disconnect()
        // Under Android's API, close releases the GATT client, so this bluetoothGatt cannot be
        // reused after disconnect.
        bluetoothGatt.close()
    }
}
