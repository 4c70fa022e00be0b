/*
 * Builds a RexIO-over-GATT protocol for a connected device by running one reactive chain over its
 * discovered GATT services. The chain finds the Estimote service and checks that its four
 * characteristics exist. It then reads and validates the info characteristic, reads a channel
 * number from the control characteristic, and enables notifications on Tx and then Rx. Finally it
 * wires a chunker, writer, merger and reader into a GattRexIoProtocol. Each stage runs only after
 * the one before succeeds, and the first failure ends the chain with a GattRexIoException subtype
 * or the underlying error.
 */
package com.estimote.connectivity.protocol.rexio

import android.bluetooth.BluetoothGattService
import com.estimote.android_ketchup.kotlin_goodness.toHumanFriendlyHexString
import com.estimote.connectivity.internals.ConnectivityConfiguration
import com.estimote.connectivity.protocol.Protocol
import com.estimote.connectivity.protocol.rexio.chunker.RexIoDataChunker
import com.estimote.connectivity.protocol.rexio.info.RexIoInfoData
import com.estimote.connectivity.protocol.rexio.info.RexIoInfoDataDecoder
import com.estimote.connectivity.protocol.rexio.merger.RexIoMerger
import com.estimote.connectivity.protocol.rexio.reader.RexIoReader
import com.estimote.connectivity.protocol.rexio.writer.RexIoWriter
import com.estimote.drakkar.api.DrakkarDevice
import io.reactivex.Observable
import io.reactivex.Single
import java.util.NoSuchElementException
import java.util.UUID

internal class GattRexIoProtocolFactory(private val infoDataDecoder: RexIoInfoDataDecoder,
                                        private val configuration: ConnectivityConfiguration) : Protocol.Factory {

    /**
     * Read once from the configuration and shared by every debug step in the chain.
     */
    private val logger = configuration.logger

    private val CONTROL_CHARACTERISTIC_UUID = UUID.fromString("6C371007-D2CC-11E4-9A1F-0002A5D5C51B")
    private val INFO_CHARACTERISTIC_UUID = UUID.fromString("6C371006-D2CC-11E4-9A1F-0002A5D5C51B")
    private val RX_CHARACTERISTIC_UUID = UUID.fromString("6C371008-D2CC-11E4-9A1F-0002A5D5C51B")
    private val TX_CHARACTERISTIC_UUID = UUID.fromString("6C371009-D2CC-11E4-9A1F-0002A5D5C51B")

    private val ESTIMOTE_SERVICE_UUID = UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb")

    /**
     * The stage order matters: validation runs before any read, and the channel read runs before
     * notifications are enabled. An error at any stage skips every later stage, so callers receive
     * either one protocol or one error.
     */
    override fun createForDevice(device: DrakkarDevice): Single<out Protocol> {
        return fromAllGattServicesAvailableOnDevice(device)
                .searchForEstimoteService()
                .emitErrorWhenEstimoteServiceIsNotAvailable()
                .ensureAllRexIoCharacteristicsAreAvailableUnderEstimoteService()
                .obtainRexIoInfoDataFromDevice(device)
                .emitErrorWhenDeviceProtocolVersionIsNotEqual_1()
                .emitErrorWhenDeviceDoesNotSupportRexIoOverGattProtocol()
                .emitErrorDeviceMaxBufferSizeIsNotBigEnough()
                .obtainChannelNumberFromDevice(device)
                .enableTxCharacteristicNotification(device)
                .enableRxCharacteristicNotification(device)
                .buildProtocol(device)
    }

    /**
     * An empty service list emits nothing here; the emptiness is reported later as a missing
     * Estimote service.
     */
    private fun fromAllGattServicesAvailableOnDevice(device: DrakkarDevice): Observable<BluetoothGattService> {
        return Observable.fromIterable(device.discoveredServices)
    }

    /**
     * take(1) stops after the first matching service, so duplicate Estimote services still produce
     * a single item.
     */
    private fun Observable<BluetoothGattService>.searchForEstimoteService(): Observable<BluetoothGattService> {
        return this
                .doOnNext { logger.debug("Processing service ${it.uuid}") }
                .filter { it.uuid == ESTIMOTE_SERVICE_UUID }
                .take(1)
    }

    /**
     * singleOrError turns "no item" into NoSuchElementException, which is mapped to a typed
     * exception; any other upstream error passes through unchanged.
     */
    private fun Observable<BluetoothGattService>.emitErrorWhenEstimoteServiceIsNotAvailable(): Observable<BluetoothGattService> {
        return this
                .singleOrError()
                .onErrorResumeNext {
                    Single.error(
                            if (it is NoSuchElementException) {
                                GattRexIoException.EstimoteServiceNotAvailableException(
                                        "There is no Estimote service available on device")
                            } else {
                                it
                            }
                    )
                }
                .toObservable()
    }

    /**
     * An exception thrown inside doOnNext becomes the stream's error. Because the checks run in
     * this order, only the first missing characteristic is reported: with Control and Rx both
     * absent, the message names Control.
     */
    private fun Observable<BluetoothGattService>.ensureAllRexIoCharacteristicsAreAvailableUnderEstimoteService(): Observable<BluetoothGattService> {
        return this
                .doOnNext { logger.debug("Got Estimote Service; Attempting to verify RexIO-over-Gatt characteristics...") }
                .doOnNext {
                    if (it.getCharacteristic(CONTROL_CHARACTERISTIC_UUID) == null) {
                        throw GattRexIoException.CharacteristicNotAvailableException(
                                "There is no Control characteristic available")
                    }
                }
                .doOnNext {
                    if (it.getCharacteristic(INFO_CHARACTERISTIC_UUID) == null) {
                        throw GattRexIoException.CharacteristicNotAvailableException(
                                "There is no Info characteristic available")
                    }
                }
                .doOnNext {
                    if (it.getCharacteristic(RX_CHARACTERISTIC_UUID) == null) {
                        throw GattRexIoException.CharacteristicNotAvailableException(
                                "There is no Rx characteristic available")
                    }
                }
                .doOnNext {
                    if (it.getCharacteristic(TX_CHARACTERISTIC_UUID) == null) {
                        throw GattRexIoException.CharacteristicNotAvailableException(
                                "There is no Tx characteristic available")
                    }
                }
                .doOnNext { logger.debug("Got All required characteristic; Attempting to verify info data...") }
    }

    /**
     * Upstream carries at most one service, so the info characteristic is read once per chain.
     */
    private fun Observable<BluetoothGattService>.obtainRexIoInfoDataFromDevice(device: DrakkarDevice): Observable<RexIoInfoData> {
        return this.flatMapSingle {
            device
                    .fromService(ESTIMOTE_SERVICE_UUID)
                    .fromCharacteristic(INFO_CHARACTERISTIC_UUID)
                    .read()
        }.doOnNext { logger.debug("Info characteristic returned data: ${it.toHumanFriendlyHexString()}") }
                .map {
                    // Any failure thrown by the decoder is wrapped, with the original kept as the
                    // cause, so callers see one malformed-data type whatever the decoder threw.
                    try {
                        infoDataDecoder.fromBytes(it)
                    } catch (e: Throwable) {
                        throw GattRexIoException.CharacteristicDataMalformedException(
                                "Unable to parse protocol info data", e)
                    }
                }
    }

    private fun Observable<RexIoInfoData>.emitErrorWhenDeviceProtocolVersionIsNotEqual_1(): Observable<RexIoInfoData> {
        return this
                .doOnNext {
                    // Only exactly 1 is accepted; 0, 2 or any other value ends the chain before
                    // the control characteristic is read.
                    when (it.protocolVersion) {
                        1 -> {
                            // fine
                        }
                        else -> {
                            throw GattRexIoException.UnsupportedProtocolVersionException(
                                    "Unsupported protocol version detected - required 1, got ${it.protocolVersion}")
                        }
                    }
                }
                .doOnNext { logger.debug("Got protocol version: ${it.protocolVersion}") }
    }

    private fun Observable<RexIoInfoData>.emitErrorWhenDeviceDoesNotSupportRexIoOverGattProtocol(): Observable<RexIoInfoData> {
        return this
                .doOnNext {
                    // Checked only after the version check passed, so a version-2 device reports
                    // the version error even if it also lacks GATT transport.
                    if (!it.gattTransportSupported) {
                        throw GattRexIoException.RexIoOverGattNotSupportedException(
                                "Device does not support RexIO over Gatt protocol")
                    }
                }
                .doOnNext { logger.debug("Device gattTransportSupported: ${it.gattTransportSupported}") }
    }

    private fun Observable<RexIoInfoData>.emitErrorDeviceMaxBufferSizeIsNotBigEnough(): Observable<RexIoInfoData> {
        return this
                .doOnNext {
                    // The limit is inclusive: a maxBufferSize of 1 or less fails, while 2 passes.
                    if (it.maxBufferSize <= 1) {
                        throw GattRexIoException.DeviceBufferSizeInsufficientException(
                                "Max buffer size supported by device is to small")
                    }
                }
                .doOnNext { logger.debug("Device max buffer size: ${it.maxBufferSize}") }
    }

    /**
     * Only the first byte of the control data becomes the channel, and any later bytes are
     * ignored. Byte.toInt keeps the sign, so 0x05 gives 5 and 0x85 gives -123.
     */
    private fun Observable<RexIoInfoData>.obtainChannelNumberFromDevice(device: DrakkarDevice): Observable<Int> {
        return this
                .doOnNext { logger.debug("Attempting to obtain channel number...") }
                .flatMapSingle {
                    // Issued only after all info-data checks, so a rejected device never has its
                    // control characteristic read.
                    device
                            .fromService(ESTIMOTE_SERVICE_UUID)
                            .fromCharacteristic(CONTROL_CHARACTERISTIC_UUID)
                            .read()
                }
                .doOnNext { logger.debug("Control characteristic returned data: ${it.toHumanFriendlyHexString()}") }
                .doOnNext {
                    // This guard runs before the map below, which indexes byte 0; without it, an
                    // empty array would fail with an index error instead of the typed exception.
                    if (it.isEmpty()) {
                        throw GattRexIoException.ChannelNotAcquiredException(
                                "Unable to obtain channel from remote device - got empty channel data")
                    }
                }
                .map { it[0].toInt() }
                .doOnNext { logger.debug("Obtained channel number: $it") }
    }

    /**
     * toSingleDefault re-emits the channel number after the notification Completable finishes, so
     * the value flows on to the Rx step and then to buildProtocol.
     */
    private fun Observable<Int>.enableTxCharacteristicNotification(device: DrakkarDevice): Observable<Int> {
        return this
                .flatMapSingle {
                    device
                            .fromService(ESTIMOTE_SERVICE_UUID)
                            .fromCharacteristic(TX_CHARACTERISTIC_UUID)
                            .enableNotification()
                            .toSingleDefault(it)
                }
    }

    /**
     * Runs only after the Tx notification is enabled, because each flatMapSingle waits for the
     * previous item.
     */
    private fun Observable<Int>.enableRxCharacteristicNotification(device: DrakkarDevice): Observable<Int> {
        return this
                .flatMapSingle {
                    device
                            .fromService(ESTIMOTE_SERVICE_UUID)
                            .fromCharacteristic(RX_CHARACTERISTIC_UUID)
                            .enableNotification()
                            .toSingleDefault(it)
                }
    }

    /**
     * The channel goes back to a byte for both the chunker and the writer, so they tag data with
     * the same channel. A value from a single byte round-trips: -123 becomes 0x85 again.
     * singleOrError converts the one-item stream into the Single that createForDevice returns.
     */
    private fun Observable<Int>.buildProtocol(device: DrakkarDevice): Single<GattRexIoProtocol> =
            this
                    .map { channel ->
                        val chunker = RexIoDataChunker(getMAxChunkSize(device), channel.toByte())
                        // The writer targets the Tx characteristic, while the reader below uses
                        // Rx; these are the two characteristics whose notifications were enabled
                        // earlier.
                        val rexIoWriter = RexIoWriter(
                                ESTIMOTE_SERVICE_UUID,
                                TX_CHARACTERISTIC_UUID,
                                device,
                                channel.toByte(),
                                configuration
                        )
                        val merger = RexIoMerger()
                        val rexIoReader = RexIoReader(
                                ESTIMOTE_SERVICE_UUID,
                                RX_CHARACTERISTIC_UUID,
                                device)
                        GattRexIoProtocol(
                                chunker,
                                rexIoWriter,
                                merger,
                                rexIoReader,
                                configuration
                        )
                    }.singleOrError()

    /**
     * The chunk size follows the device's current MTU: an MTU of 23 gives 20-byte chunks, and 247
     * gives 244.
     */
    private fun getMAxChunkSize(device: DrakkarDevice): Int {
        return device.mtuValue - 3 // ATT_MTU = payload length + 3
    }

    /**
     * Every failure in the chain is a subtype of this class, so callers can catch the base type
     * for any setup failure or a subtype for one cause. Each subtype only forwards its message and
     * optional cause.
     */
    open class GattRexIoException(message: String, cause: Throwable? = null) : Throwable(message, cause) {

        class EstimoteServiceNotAvailableException(message: String, cause: Throwable? = null) : GattRexIoException(message, cause)

        class CharacteristicNotAvailableException(message: String, cause: Throwable? = null) : GattRexIoException(message, cause)

        class CharacteristicDataMalformedException(message: String, cause: Throwable? = null) : GattRexIoException(message, cause)

        class UnsupportedProtocolVersionException(message: String, cause: Throwable? = null) : GattRexIoException(message, cause)

        class RexIoOverGattNotSupportedException(message: String, cause: Throwable? = null) : GattRexIoException(message, cause)

        class DeviceBufferSizeInsufficientException(message: String, cause: Throwable? = null) : GattRexIoException(message, cause)

        class ChannelNotAcquiredException(message: String, cause: Throwable? = null) : GattRexIoException(message, cause)
    }

}
