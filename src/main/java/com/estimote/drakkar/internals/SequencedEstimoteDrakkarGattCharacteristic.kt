/*
 * Runs reads, writes and notification enabling on a wrapped characteristic through a shared
 * command processor, not by calling it directly. Each call returns a Single or Completable that
 * enqueues a command when subscribed. That command subscribes to the wrapped operation, passes its
 * result or error to the subscriber, then calls commandFinished. Notification streams pass
 * straight through.
 */
package com.estimote.drakkar.internals

import com.estimote.drakkar.api.DrakkarGattCharacteristic
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

internal class SequencedEstimoteDrakkarGattCharacteristic(internal val drakkarCharacteristic: DrakkarGattCharacteristic, internal val commandProcessor: DrakkarSequencableCommandProcessor) : DrakkarGattCharacteristic {
    /**
     * Single.create defers the work, so nothing is enqueued until subscription, and each
     * subscription enqueues a separate command.
     */
    override fun read(): Single<ByteArray> =
            Single.create<ByteArray> { emitter ->
                commandProcessor.enqueueCommand({ commandFinished ->
                    drakkarCharacteristic.read().subscribe(
                            {
                                emitter.onSuccess(it)
                                // commandFinished runs after the emitter on both the success and
                                // error paths, so the processor is told the command ended either
                                // way.
                                commandFinished()
                            },
                            {
                                emitter.onError(it)
                                commandFinished()
                            }
                    )
                }, "READ_REQUEST")
            }

    /**
     * Same pattern as read. The data array and withResponse flag are captured in the command and
     * forwarded unchanged when it runs.
     */
    override fun write(data: ByteArray, withResponse: Boolean): Completable =
            Completable.create { emitter ->
                commandProcessor.enqueueCommand({ commandFinished ->
                    drakkarCharacteristic.write(data, withResponse).subscribe(
                            {
                                emitter.onComplete()
                                commandFinished()
                            },
                            {
                                emitter.onError(it)
                                commandFinished()
                            }
                    )
                }, "WRITE_REQUEST")
            }

    override fun enableNotification(): Completable =
            Completable.create { emitter ->
                commandProcessor.enqueueCommand({ commandFinished ->
                    drakkarCharacteristic.enableNotification().subscribe(
                            {
                                emitter.onComplete()
                                commandFinished()
                            },
                            {
                                emitter.onError(it)
                                commandFinished()
                            }
                    )
                }, "ENABLE_NOTIFICATION_REQUEST")
            }

    /**
     * This stream is not enqueued, so subscribing to it bypasses the command processor.
     */
    override fun notificationStream(): Observable<ByteArray> = drakkarCharacteristic.notificationStream()
}
