/*
 * Wraps one GATT characteristic of a remote device as Rx operations: a single read, a write,
 * enabling notifications, and a stream of notified values. Each public chain starts from a
 * one-item Observable that only logs. It then waits for gattEvents to report the connection and
 * picks the first service and characteristic matching the two predicates. Next it issues the
 * platform request on bluetoothGatt and waits in gattEvents.allEventsStream() for the matching
 * callback event. Rejected requests and error statuses are thrown as DrakkarException subclasses,
 * which Rx delivers as error signals. Read, write and enable are bounded by timeouts from
 * configuration, and nothing runs until a subscriber arrives.
 */
package com.estimote.drakkar.internals

import android.annotation.TargetApi
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.os.Build

import com.estimote.android_ketchup.kotlin_goodness.toHumanFriendlyHexString
import com.estimote.drakkar.api.DrakkarException.ConfigurationDescriptorLocalWriteFailedDrakkarException
import com.estimote.drakkar.api.DrakkarException.ConfigurationDescriptorRemoteWriteFailedDrakkarException
import com.estimote.drakkar.api.DrakkarException.GattCharacteristicNotFoundDrakkarException
import com.estimote.drakkar.api.DrakkarException.GattServiceNotFoundDrakkarException
import com.estimote.drakkar.api.DrakkarException.InitCharacteristicNotificationDrakkarException
import com.estimote.drakkar.api.DrakkarException.InitReadCharacteristicDrakkarException
import com.estimote.drakkar.api.DrakkarException.InitWriteCharacteristicDrakkarException
import com.estimote.drakkar.api.DrakkarException.NoConfigurationDescriptorDrakkarException
import com.estimote.drakkar.api.DrakkarException.ReadCharacteristicFailedDrakkarException
import com.estimote.drakkar.api.DrakkarException.WriteCharacteristicFailedDrakkarException
import com.estimote.drakkar.api.DrakkarGattCharacteristic
import com.estimote.drakkar.configuration.DrakkarConfiguration
import com.estimote.drakkar.gatt.GattEvents
import com.estimote.drakkar.gatt.GattEvents.GattEvent.CharacteristicChangedEvent
import com.estimote.drakkar.gatt.GattEvents.GattEvent.CharacteristicReadEvent
import com.estimote.drakkar.gatt.GattEvents.GattEvent.CharacteristicWriteEvent
import com.estimote.drakkar.gatt.GattEvents.GattEvent.ConnectionStateChangeEvent
import com.estimote.drakkar.gatt.GattEvents.GattEvent.DescriptorWriteEvent

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Observable.just

import java.util.UUID

/**
 * Keeps no mutable state of its own: on every call the characteristic is looked up again from the
 * services of the gatt carried by the connection event, and all results come back through the
 * shared gattEvents streams.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class EstimoteDrakkarGattCharacteristic(
        private val bluetoothGatt: BluetoothGatt,
        private val gattEvents: GattEvents,
        private val servicePredicate: (BluetoothGattService) -> Boolean,
        private val characteristicPredicate: (BluetoothGattCharacteristic) -> Boolean,
        private val configuration: DrakkarConfiguration) : DrakkarGattCharacteristic {

    /**
     * The descriptor that requestToEnableRemoteCharacteristicNotification looks up on the
     * characteristic and writes ENABLE_NOTIFICATION_VALUE into, so the remote side starts sending
     * notifications.
     */
    private val CONFIGURATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")
    private val logger = configuration.logger

    /**
     * Yields a Single of the bytes held in the characteristic of the first CharacteristicReadEvent
     * that arrives after the request is accepted; no check is made of which characteristic that
     * event belongs to.
     */
    override fun read() = onRequestToReadCharacteristic()
            .ifGattConnectionIsEstablished()
            .andIfRequestedCharacteristicIsDiscoveredOnRemoteDevice()
            .requestRemoteCharacteristicRead()
            .waitForReadDataToBeDeliveredFromRemoteDevice()
            .emitOnce()

    /**
     * Yields a Completable that completes only once a CharacteristicWriteEvent with GATT_SUCCESS
     * arrives. withResponse picks the platform write type, so false sends a write without a remote
     * acknowledgement.
     */
    override fun write(data: ByteArray, withResponse: Boolean) =
            onRequestToWriteCharacteristic(data)
            .ifGattConnectionIsEstablished()
            .andIfRequestedCharacteristicIsDiscoveredOnRemoteDevice()
            .writeToCharacteristic(data, withResponse)
            .waitForWriteConfirmationToBeDeliveredFromRemoteDevice()
            .notifyResult()

    /**
     * Both halves are needed: the local flag lets the platform deliver change callbacks, and the
     * descriptor write asks the remote device to send them. The Completable finishes on the first
     * DescriptorWriteEvent with GATT_SUCCESS.
     */
    override fun enableNotification() = onRequestToEnableNotifications()
            .ifGattConnectionIsEstablished()
            .andIfRequestedCharacteristicIsDiscoveredOnRemoteDevice()
            .enableLocalCharacteristicNotification()
            .requestToEnableRemoteCharacteristicNotification()
            .enableNotificationOnRemoteCharacteristic()

    /**
     * Gives an endless Observable of notified byte arrays for this characteristic;
     * enableNotification has to succeed separately for any values to appear.
     */
    override fun notificationStream() = onRequestToGetCharacteristicNotificationsStream()
            .ifGattConnectionIsEstablished()
            .andIfRequestedCharacteristicIsDiscoveredOnRemoteDevice()
            .obtainNotificationDataStream()

    /**
     * The emitted 1 is never used; it only triggers the chain so that the log line and every later
     * step run at subscription time, not when the chain is built.
     */
    private fun onRequestToEnableNotifications() =
            just(1)
                    .doOnNext { logger.debug("Enabling Characteristic notification...") }

    private fun onRequestToWriteCharacteristic(data: ByteArray) = Observable
            .just(1)
            .doOnNext { logger.debug("Starting Characteristic write operation; data to be written: ${data.toHumanFriendlyHexString()}") }

    private fun onRequestToReadCharacteristic() =
            just(1)
                    .doOnNext { logger.debug("Starting Characteristic read operation...") }

    private fun onRequestToGetCharacteristicNotificationsStream() =
            just(1)
                    .doOnNext { logger.debug("Attempting to build notification stream...") }


    /**
     * Each ConnectionStateChangeEvent emitted here carries the gatt whose services are searched in
     * the next step, so that search runs against the gatt reported by the event.
     */
    private fun Observable<Int>.ifGattConnectionIsEstablished() =
            flatMap { gattEvents.connectedEventOrErrorEventsStream() }
                    .doOnNext { logger.debug("GATT connected") }

    /**
     * If several services or characteristics match, the first in list order wins. A throw inside
     * map becomes an onError of the chain, so no platform request is made when nothing matches.
     */
    private fun Observable<ConnectionStateChangeEvent>.andIfRequestedCharacteristicIsDiscoveredOnRemoteDevice() =
            map { it
                    .gatt
                    .services
                    .firstOrNull(servicePredicate)
                    ?: throw GattServiceNotFoundDrakkarException("Requested service is not available on device")
            }
                    .map { it
                            .characteristics
                            .firstOrNull(characteristicPredicate)
                            ?: throw GattCharacteristicNotFoundDrakkarException("Requested service is not available on device")
                    }

    /**
     * readCharacteristic returns false when the platform cannot start the request. That false is
     * turned into InitReadCharacteristicDrakkarException, so no wait for a read event follows. A
     * true value then only acts as the trigger for waiting.
     */
    private fun Observable<BluetoothGattCharacteristic>.requestRemoteCharacteristicRead() =
            doOnNext { logger.debug("Attempting to read from characteristic ${it.uuid}") }
                    .map { bluetoothGatt.readCharacteristic(it) }
                    .doOnNext { logger.debug("RemoteCharacteristic read request status: $it") }
                    .doOnNext {
                        if (!it) {
                            throw InitReadCharacteristicDrakkarException("Request to read from remote characteristic returned 'false'")
                        }
                    }

    /**
     * Data and write type are set on the characteristic object before writeCharacteristic, because
     * that call sends whatever value and type the object holds at that moment.
     */
    private fun Observable<BluetoothGattCharacteristic>.writeToCharacteristic(data: ByteArray, withResponse: Boolean) =
            doOnNext { logger.debug("Attempting to write to characteristic ${it.uuid}") }
                    .doOnNext {
                        characteristic ->
                        characteristic.value = data
                        characteristic.writeType = if (withResponse) {
                            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        } else {
                            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        }
                    }
                    .map { bluetoothGatt.writeCharacteristic(it) }
                    .doOnNext { logger.debug("Write to characteristic request status: $it") }
                    .doOnNext {
                        if (!it) {
                            throw InitWriteCharacteristicDrakkarException("Request to write to remote characteristic returned 'false'")
                        }
                    }

    /**
     * The event stream is subscribed only after the write request was accepted. The timeout sits
     * after the filter, so unrelated GATT events do not restart the timer; only a
     * CharacteristicWriteEvent counts.
     */
    private fun Observable<Boolean>.waitForWriteConfirmationToBeDeliveredFromRemoteDevice() =
            flatMap { gattEvents.allEventsStream() }
                    .doOnNext { logger.debug("Got bluetooth event while waiting for characteristic write event: $it") }
                    .filter { it is CharacteristicWriteEvent }
                    .map { it as CharacteristicWriteEvent }
                    .doOnNext { logger.debug("Got bluetooth characteristic write event: $it") }
                    .timeout(configuration.writeCharacteristicTimeout.timeout, configuration.writeCharacteristicTimeout.timeUnit)

    /**
     * The characteristic is carried in a pair next to the platform result, so the status can be
     * checked and the characteristic still reaches the descriptor step.
     */
    private fun Observable<BluetoothGattCharacteristic>.enableLocalCharacteristicNotification() =
            doOnNext { logger.debug("Attempting to enable notification for characteristic ${it.uuid}") }
                    .map { it to bluetoothGatt.setCharacteristicNotification(it, true) }
                    .doOnNext { logger.debug("Characteristic enabling request status: ${it.second}") }
                    .doOnNext {
                        if (!it.second) {
                            throw InitCharacteristicNotificationDrakkarException("Request to enable to notification for characteristic returned false")
                        }
                    }
                    .map { it.first }

    /**
     * setValue only changes the local descriptor copy, and writeDescriptor then sends it to the
     * device. Each can fail separately, so each has its own exception. The emitted Boolean is only
     * a trigger for waiting on the descriptor write event.
     */
    private fun Observable<BluetoothGattCharacteristic>.requestToEnableRemoteCharacteristicNotification() =
            doOnNext { logger.debug("Obtaining configuration descriptor...") }
                    .map { it.getDescriptor(CONFIGURATION_DESCRIPTOR_UUID) ?: throw NoConfigurationDescriptorDrakkarException("No configuration descriptors defined for characteristic ${it.uuid}. Cannot enable notification") }
                    .doOnNext { logger.debug("Got descriptor: ${it.uuid}, Attempting to write ENABLE_NOTIFICATION_VALUE to it...") }
                    .map { it to it.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) }
                    .doOnNext { logger.debug("Descriptor local  write operation status: ${it.second}") }
                    .doOnNext {
                        if (!it.second) {
                            throw ConfigurationDescriptorLocalWriteFailedDrakkarException("Unable to set value for configuration descriptor")
                        }
                    }
                    .map { bluetoothGatt.writeDescriptor(it.first) }
                    .doOnNext { logger.debug("Descriptor remote write operation request status: $it") }
                    .doOnNext {
                        if (!it) {
                            throw ConfigurationDescriptorRemoteWriteFailedDrakkarException("Request to write to remote descriptor returned false")
                        }
                    }

    /**
     * take(1) ends the wait at the first DescriptorWriteEvent, whatever its status. An error
     * status is thrown as ConfigurationDescriptorRemoteWriteFailedDrakkarException, and
     * singleOrError turns an empty completion into an error before the result becomes a
     * Completable.
     */
    private fun Observable<Boolean>.enableNotificationOnRemoteCharacteristic() =
            flatMap { gattEvents.allEventsStream() }
                    .doOnNext { logger.debug("Got bluetooth event while waiting for descriptor write event: $it") }
                    .filter { it is DescriptorWriteEvent }
                    .map { it as DescriptorWriteEvent }
                    .take(1)
                    .doOnNext { logger.debug("Got bluetooth descriptor write event: $it") }
                    .doOnNext {
                        if (it.status != BluetoothGatt.GATT_SUCCESS) {
                            throw ConfigurationDescriptorRemoteWriteFailedDrakkarException("Got descriptor write event with error status: ${it.status}")
                        }
                    }
                    .timeout(configuration.enableNotificationTimeout.timeout, configuration.enableNotificationTimeout.timeUnit)
                    .take(1)
                    .singleOrError()
                    .toCompletable()

    /**
     * Does not enable notifications; enableNotification must have succeeded for events to arrive.
     * There is no take or timeout, so every CharacteristicChangedEvent value of this characteristic
     * is emitted until the subscriber disposes.
     */
    private fun Observable<BluetoothGattCharacteristic>.obtainNotificationDataStream() =
            doOnNext { logger.debug("Obtaining characteristic changed events stream...") }
                    .flatMap { gattEvents.connectedEventOrErrorEventsStream() }
                    .flatMap { gattEvents.allEventsStream() }
                    .filter { it is CharacteristicChangedEvent }
                    .map { it as CharacteristicChangedEvent }
                    .filter { characteristicPredicate(it.characteristic) }
                    .doOnNext { logger.debug("Got characteristic changed event: $it") }
                    .map { it.characteristic.value }


    /**
     * Only the first write event decides the outcome. GATT_SUCCESS completes, and any other
     * status, for example a remote rejection, becomes WriteCharacteristicFailedDrakkarException
     * carrying that status number.
     */
    private fun Observable<CharacteristicWriteEvent>.notifyResult() =
            take(1)
                    .flatMapCompletable {
                        if (it.status == BluetoothGatt.GATT_SUCCESS) {
                            Completable.complete()
                        } else {
                            Completable.error(WriteCharacteristicFailedDrakkarException("Write operation finished with status: ${it.status}"))
                        }
                    }

    /**
     * A read event with a non-success status fails the chain instead of delivering stale bytes.
     * The bytes are taken from the characteristic in the event, which the platform fills from the
     * read response.
     */
    private fun Observable<Boolean>.waitForReadDataToBeDeliveredFromRemoteDevice() =
            flatMap { gattEvents.allEventsStream() }
                    .doOnNext { logger.debug("Got bluetooth event while waiting for characteristic read event: $it") }
                    .filter { it is CharacteristicReadEvent }
                    .map { it as CharacteristicReadEvent }
                    .doOnNext { logger.debug("Got bluetooth characteristic read event: $it") }
                    .doOnNext {
                        if (it.status != BluetoothGatt.GATT_SUCCESS) {
                            throw ReadCharacteristicFailedDrakkarException("Got Bluetooth gatt characteristic read response with status: ${it.status}")
                        }
                    }
                    .timeout(configuration.readCharacteristicTimeout.timeout, configuration.readCharacteristicTimeout.timeUnit)
                    .map { it.characteristic.value }

    /**
     * Turns the first value into a Single and stops listening for more read events. If the
     * upstream completes without any value, singleOrError signals an error instead of success.
     */
    private fun Observable<ByteArray>.emitOnce() =
            take(1).singleOrError()
}
