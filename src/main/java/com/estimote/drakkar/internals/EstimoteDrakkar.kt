/*
 * Opens a BLE GATT connection to a device by MAC address and returns it as a ready DrakkarDevice,
 * built as one RxJava chain. Each step runs only after the previous step's GATT callback event
 * arrives: connect, set the connection priority, request the MTU, wait for the MTU reply, discover
 * services, then wrap the result. The waits all listen to the same per-call GattEvents stream,
 * whose callback is the one handed to connectGatt. Each wait has its own configured timeout.
 */
package com.estimote.drakkar.internals

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build

import com.estimote.drakkar.api.Drakkar
import com.estimote.drakkar.api.DrakkarDevice
import com.estimote.drakkar.api.DrakkarException
import com.estimote.drakkar.configuration.DrakkarConfiguration
import com.estimote.drakkar.gatt.GattCallbackEventsFactory
import com.estimote.drakkar.gatt.GattEvents
import com.estimote.drakkar.gatt.GattEvents.GattEvent.ConnectionStateChangeEvent
import com.estimote.drakkar.gatt.GattEvents.GattEvent.MtuChangedEvent
import com.estimote.drakkar.gatt.GattEvents.GattEvent.ServicesDiscoveredEvent

import io.reactivex.Observable
import io.reactivex.Single

internal class EstimoteDrakkar(private val bluetoothAdapter: BluetoothAdapter,
                      private val context: Context,
                      private val gattCallbackEventsFactory: GattCallbackEventsFactory,
                      private val configuration: DrakkarConfiguration)
    : Drakkar {

    /**
     * Settings are read once from the configuration at construction, so later changes to that
     * object do not affect this instance.
     */
    private val connectionPriority = configuration.connectionPriority
    private val logger = configuration.logger
    private val mtuSize = configuration.mtuSize
    private val gattConnectionTimeout = configuration.gattConnectTimeout
    private val mtuSetupTimeout = configuration.mtuSetupTimeout
    private val servicesDiscoveryTimeout = configuration.servicesDiscoveryTimeout

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun connect(macAddress: String): Single<out DrakkarDevice> {
        // A fresh event source is made per connect call, so concurrent connects never see each
        // other's callbacks; the same instance is handed on to the finished device.
        val gattEvents = gattCallbackEventsFactory.create()
        // The link opened for this call, until the device is handed out; a failed or disposed
        // connect closes it.
        var openedGatt: BluetoothGatt? = null

        // The stream is cleared on success so the handed-out device keeps its link open; on any
        // error or dispose in any stage, the gatt saved by doOnNext is disconnected and closed.
        return onRequestToCreateNewDrakkarDevice()
                .obtainBluetoothDeviceObjectInstance(macAddress)
                .requestToEstablishGattConnectionToRemoteDevice(gattEvents.bluetoothGattCallback)
                .doOnNext { openedGatt = it }
                .waitForGattConnectedEvent(gattEvents)
                .thenRequestDesiredConnectionPriority()
                .thenRequestDesiredMtuSize()
                .thenWaitForMtuRequestResponse(gattEvents)
                .thenDiscoverServices(gattEvents)
                .createDrakkarDeviceInstance(gattEvents)
                .doOnSuccess { openedGatt = null }
                .doOnError { openedGatt?.run { disconnect(); close() } }
                .doOnDispose { openedGatt?.run { disconnect(); close() } }
    }

    /**
     * Emits a single seed value and never completes; the take(1) in the later waiting stages ends
     * the chain instead.
     */
    private fun onRequestToCreateNewDrakkarDevice(): Observable<Int> {
        return Observable.create<Int> {
            logger.debug("Attempting to create connected DrakkarDevice instance...")
            it.onNext(1)
        }
    }

    /**
     * Turns the seed into the BluetoothDevice for the address; a null result becomes a
     * DrakkarException, which fails the whole connect.
     */
    private fun Observable<Int>.obtainBluetoothDeviceObjectInstance(
            macAddress: String): Observable<BluetoothDevice> {
        return this.map {
            bluetoothAdapter.getRemoteDevice(macAddress)
                    ?: throw DrakkarException("Unable to obtain BluetoothDevice instance for mac address: $macAddress")
        }
    }

    /**
     * autoConnect is false, so a direct connection attempt is made rather than a background wait;
     * a null gatt fails the chain.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun Observable<BluetoothDevice>.requestToEstablishGattConnectionToRemoteDevice(
            bluetoothGattCallback: BluetoothGattCallback)
            : Observable<BluetoothGatt> {
        return this.map {
            it.connectGatt(context, false, bluetoothGattCallback)
                    ?: throw DrakkarException("Unable to obtain BluetoothGatt instance while requesting to connect to GATT server")
        }.doOnNext {
            logger.debug("Got BluetoothGatt instance: $it")
        }
    }

    /**
     * Any connection-state event with a non-success status errors the chain; a successful event
     * whose state is not CONNECTED is filtered out and waiting continues.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun Observable<BluetoothGatt>.waitForGattConnectedEvent(gattEvents: GattEvents)
            : Observable<ConnectionStateChangeEvent> {
        return this.flatMap {
            gattEvents.allEventsStream()
        }.doOnNext {
            logger.debug("Got bluetooth event while waiting for connection to be established: $it")
        }.filter {
            it is ConnectionStateChangeEvent
        }.map {
            it as ConnectionStateChangeEvent
        }.doOnNext {
            logger.debug("Got bluetooth connection state change event: $it")
        }.doOnNext {
            if (it.status != BluetoothGatt.GATT_SUCCESS) {
                throw DrakkarException("GOT wrong bluetooth status: ${it.status}, state: ${it.newState}")
            }
        }.filter {
            it.status == BluetoothGatt.GATT_SUCCESS && it.newState == BluetoothProfile.STATE_CONNECTED
        }.doOnNext {
            logger.debug("GATT connected")
        }.timeout(gattConnectionTimeout.timeout, gattConnectionTimeout.timeUnit)
                .take(1)
    }

    /**
     * The boolean from requestConnectionPriority is only logged, never checked, so a refused
     * priority does not stop the connection; the event passes through unchanged.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun Observable<ConnectionStateChangeEvent>.thenRequestDesiredConnectionPriority()
            : Observable<ConnectionStateChangeEvent> {
        return this.doOnNext {
            logger.debug("Requesting connection priority $connectionPriority...")
        }.doOnNext {
            logger.debug("Connection priority request status: ${it.gatt.requestConnectionPriority(connectionPriority)}")
        }
    }

    /**
     * requestMtu returns whether the request was started, not the agreed size; false becomes a
     * DrakkarException.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun Observable<ConnectionStateChangeEvent>.thenRequestDesiredMtuSize()
            : Observable<Boolean> {
        return this.doOnNext {
            logger.debug("Attempting to set MTU size to: $mtuSize")
        }.map {
            it.gatt.requestMtu(mtuSize)
        }.doOnNext {
            logger.debug("Request to change MTU value returned status: $it ")
        }.doOnNext {
            if (it != true) {
                throw DrakkarException("Request to update MTU failed with status: $it")
            }
        }
    }

    /**
     * Accepts the first MtuChangedEvent of any status; its mtu value is what the device is later
     * built with.
     */
    private fun Observable<Boolean>.thenWaitForMtuRequestResponse(
            gattEvents: GattEvents): Observable<MtuChangedEvent> {
        return this.flatMap {
            gattEvents.allEventsStream()
        }.doOnNext {
            logger.debug("Got bluetooth event while waiting for MTU changed event: $it")
        }.filter {
            it is MtuChangedEvent
        }.map {
            it as MtuChangedEvent
        }.doOnNext {
            logger.debug("Got MTU changed event: $it")
        }.doOnNext {
            logger.debug("Attempting to discover services...")
        }.timeout(mtuSetupTimeout.timeout, mtuSetupTimeout.timeUnit)
                .take(1)
    }

    /**
     * The MTU is kept in a Pair next to each event because the services event does not carry it.
     * For example, with mtu 185 the stage emits (185, event).
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun Observable<MtuChangedEvent>.thenDiscoverServices(gattEvents: GattEvents)
            : Observable<Pair<Int, ServicesDiscoveredEvent>> {
        return this.map {
            Pair(it.mtu, it.gatt.discoverServices())
        }.doOnNext {
            logger.debug("DiscoverServices operation initiated with status: ${it.second}")
        }.doOnNext {
            // A false return means discovery never started, so no ServicesDiscoveredEvent would
            // come; failing here avoids waiting out the full timeout.
            if (it.second != true) {
                throw DrakkarException("Initiate DiscoverServices operation failed with status: ${it.second}")
            }
        }.flatMap {
            val mtu = it.first
            gattEvents.allEventsStream().map { Pair(mtu, it) }
        }.doOnNext {
            logger.debug("Got bluetooth event while waiting for services to be discovered: ${it.second}")
        }.filter {
            it.second is ServicesDiscoveredEvent
        }.map {
            Pair(it.first, it.second as ServicesDiscoveredEvent)
        }.doOnNext {
            logger.debug("Got services discovered event with services: ${it.second.gatt.services.map { it.uuid }}")
        }.doOnNext {
            // A discovery that reports zero services is treated as a failed connect rather than a
            // usable device.
            if (it.second.gatt.services.isEmpty()) throw DrakkarException("Got empty services list")
        }.timeout(servicesDiscoveryTimeout.timeout, servicesDiscoveryTimeout.timeUnit)
                .take(1)
    }

    /**
     * At most one item arrives because of the earlier take(1); singleOrError turns that into the
     * Single result, or an error if the stream completes empty.
     */
    private fun Observable<Pair<Int, ServicesDiscoveredEvent>>.createDrakkarDeviceInstance(
            gattEvents: GattEvents): Single<EstimoteDrakkarDevice> {
        return this.map {
            EstimoteDrakkarDevice(
                    it.second.gatt,
                    gattEvents,
                    it.first,
                    configuration)
        }.doOnNext {
            logger.debug("Got ready to be used DrakkarDevice: $it")
        }.singleOrError()
    }
}
