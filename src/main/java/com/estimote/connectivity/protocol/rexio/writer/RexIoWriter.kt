/*
 * Sends a list of chunks over one GATT characteristic and then waits for the remote side to
 * confirm them on that same characteristic. The send method builds a single chain in which the
 * chunks are emitted in list order and each one is checked against the device MTU and written.
 * Only after every write completes does the confirmation wait subscribe to notifications. Failures
 * surface as RexIoWriterException subtypes, and nothing runs until the returned Completable is
 * subscribed.
 */
package com.estimote.connectivity.protocol.rexio.writer

import com.estimote.android_ketchup.kotlin_goodness.toHumanFriendlyHexString
import com.estimote.connectivity.internals.ConnectivityConfiguration
import com.estimote.drakkar.api.DrakkarDevice
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.Single
import java.util.UUID
import java.util.concurrent.TimeoutException

class RexIoWriter(private val estimoteService: UUID,
                  private val txGattCharacteristic: UUID,
                  private val drakkarDevice: DrakkarDevice,
                  private val channel: Byte,
                  configuration: ConnectivityConfiguration) {

    private val logger = configuration.logger

    fun send(chunks: List<ByteArray>): Completable {
        return chunks
                .forEachChunks()
                .ensureChunkIsNotToLong()
                .sendChunkToDevice()
                .andAfterAllChunksGetSend(waitForRemoteDeviceConfirmation)
    }

    private fun List<ByteArray>.forEachChunks(): Observable<ByteArray> =
            Observable.fromIterable(this)
                    .doOnNext { logger.debug("Attempting to send chunk; size: ${it.size}, bytes: ${it.toHumanFriendlyHexString()}") }

    private fun Observable<ByteArray>.ensureChunkIsNotToLong(): Observable<ByteArray> =
            this.doOnNext {
                // With an MTU of 20, a 21-byte chunk throws here, and because this check sits
                // upstream of sendChunkToDevice, its onErrorResumeNext delivers the error wrapped
                // as a ChunkNotSentException.
                if (it.size > drakkarDevice.mtuValue) {
                    throw RexIoWriterException.ChunkToLongException("Data chunk to long. Maximum allowed length = ${drakkarDevice.mtuValue}, " + "actual data length = ${it.size}")
                }
            }

    private fun Observable<ByteArray>.sendChunkToDevice(): Completable {
        return this
                .flatMapCompletable {
                    drakkarDevice
                            .fromService(estimoteService)
                            .fromCharacteristic(txGattCharacteristic)
                            .write(it)
                }
                .onErrorResumeNext { cause -> Completable.error(RexIoWriterException.ChunkNotSentException("Error occurred while sending data chunk", cause)) }
    }

    /**
     * andThen subscribes the lambda-built source only after the upstream completes, so
     * confirmation is awaited only when all writes succeeded, and an earlier error skips it
     * entirely.
     */
    private fun Completable.andAfterAllChunksGetSend(triggerOnTerminate: CompletableObserver.() -> Unit): Completable =
            this.andThen(CompletableSource(triggerOnTerminate))

    // Waits for the first notification on our channel; a non-zero status byte means the remote side rejected the data.
    private val waitForRemoteDeviceConfirmation: CompletableObserver.() -> Unit = {
        drakkarDevice.fromService(estimoteService)
                .fromCharacteristic(txGattCharacteristic)
                .notificationStream()
                .doOnNext { logger.debug("Got notification data: ${it.toHumanFriendlyHexString()}") }
                .filter { it.size >= 2 && it[0] == channel }
                .doOnNext { logger.debug("Got notification data on channel we are working on ($channel)") }
                .doOnNext {
                    // A frame such as [channel, 0x00] passes and becomes the confirmation, while
                    // [channel, 0x03] throws here, before take(1), so the Completable fails with
                    // status 3.
                    data ->
                    if (data[1] != 0.toByte()) {
                        throw RexIoWriterException.DataConfirmationErrorException("Remote pear responded with error status: ${data[1]}")
                    }
                }
                .take(1)
                .timeout(configuration.writeTimeout.value,
                        configuration.writeTimeout.unit)
                .singleOrError()
                .onErrorResumeNext { cause ->
                    Single.error(when (cause) {
                        is TimeoutException ->
                            RexIoWriterException.DataConfirmationTimeoutException("Timeout occurred while waiting for device confirmation " + "after all data chunks gets sent")
                        else -> cause
                    })
                }
                .subscribe({ onComplete() }, { onError(it) })
    }

    /**
     * The open base type lets callers catch all four failures with one type, and it extends
     * Throwable directly rather than Exception.
     */
    open class RexIoWriterException(message: String? = null, cause: Throwable? = null) : Throwable(message, cause) {
        class ChunkToLongException(message: String? = null, cause: Throwable? = null) : RexIoWriterException(message, cause)
        class ChunkNotSentException(message: String? = null, cause: Throwable? = null) : RexIoWriterException(message, cause)
        class DataConfirmationErrorException(message: String? = null, cause: Throwable? = null) : RexIoWriterException(message, cause)
        class DataConfirmationTimeoutException(message: String? = null, cause: Throwable? = null) : RexIoWriterException(message, cause)
    }
}
