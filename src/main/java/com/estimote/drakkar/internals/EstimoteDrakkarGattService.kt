/*
 * Represents one GATT service, selected by a predicate rather than a resolved
 * BluetoothGattService, and creates characteristic objects for it. Every characteristic it creates
 * gets the device's shared command processor, so its work goes into the same queue as that of the
 * device's other services.
 */
package com.estimote.drakkar.internals

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import com.estimote.drakkar.api.DrakkarGattCharacteristic
import com.estimote.drakkar.api.DrakkarGattService
import com.estimote.drakkar.configuration.DrakkarConfiguration
import com.estimote.drakkar.gatt.GattEvents
import java.util.UUID

internal class EstimoteDrakkarGattService(private val bluetoothGatt: BluetoothGatt,
                                          private val gattEvents: GattEvents,
                                          private val servicePredicate: (BluetoothGattService) -> Boolean,
                                          private val commandProcessor: DrakkarSequencableCommandProcessor,
                                          private val configuration: DrakkarConfiguration) : DrakkarGattService {

    /**
     * Nothing is looked up here. Each call builds a new inner object with the service predicate
     * and a UUID match for the characteristic, then wraps it together with the shared
     * commandProcessor.
     */
    override fun fromCharacteristic(characteristicUUID: UUID): DrakkarGattCharacteristic = SequencedEstimoteDrakkarGattCharacteristic(
            EstimoteDrakkarGattCharacteristic(
                    bluetoothGatt,
                    gattEvents,
                    servicePredicate,
                    { it.uuid == characteristicUUID },
                    configuration
            ),
            commandProcessor
    )
}
