/*
 * Writes a byte array to one device property in chunks of at most 64 bytes, sending each chunk
 * only after the device has acknowledged the one before it. save wraps the job in a Completable.
 * saveData picks the next chunk size and either writes that chunk or completes. The write callback
 * in writeDataToDevice reads the returned statuses and then recurses at the next offset,
 * completes, or fails. The chain of chunks is driven entirely by those callbacks, so the emitter
 * is shared through every step and chunks go out strictly in order.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.protocol.Protocol
import com.estimote.mgmtsdk.connection.protocol.packet.Packet
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId

import io.reactivex.Completable
import io.reactivex.CompletableEmitter

import javax.inject.Inject

class RecursiveDevicePropertySaveHandler @Inject constructor(
        private val deviceConnection: DeviceConnection
) : DevicePropertySaveHandler {

    /**
     * Upper bound on bytes per writeProperty call; every chunk except the last is exactly this
     * size.
     */
    private val MAX_SINGLE_WRITE_SIZE = 64

    override fun save(propertyId: PropertyId<out Any>, data: ByteArray): Completable {
        return Completable.create {
            // Starting at offset 0 means empty data writes nothing and completes at once.
            saveData(propertyId, data, 0, it)
        }
    }

    private fun saveData(propertyId: PropertyId<out Any>, messageData: ByteArray, startPosition: Int, emitter: CompletableEmitter) {
        val numberOfBytesToBySavedInSingleWrite = numberOfBytesToBySavedInSingleWrite(messageData, startPosition)
        // Zero means nothing remains, which happens only for an empty array, because the write
        // callback stops recursing once the last byte has been sent.
        if (numberOfBytesToBySavedInSingleWrite > 0) {
            writeDataToDevice(propertyId, messageData, startPosition, numberOfBytesToBySavedInSingleWrite, emitter)
        } else {
            emitter.onComplete()
        }
    }

    private fun writeDataToDevice(propertyId: PropertyId<out Any>, messageData: ByteArray, startPosition: Int, toSaveBytesCount: Int, emitter: CompletableEmitter) {
        val bytesToSave = messageData.copyOfRange(startPosition, startPosition + toSaveBytesCount)
        deviceConnection.writeProperty(propertyId, bytesToSave, object : Protocol.WriteCallback {
            override fun onSuccess(chunkStatuses: MutableSet<out Packet.StatusType>) {
                // WAITING_FOR_MORE with bytes remaining sends the next chunk. WAITING_FOR_MORE
                // after the final byte is an error. NO_ERRORS after the final byte completes.
                // Anything else, such as NO_ERRORS while bytes remain, is an error, so the device
                // must ask for more after every non-final chunk.
                if (chunkStatuses.contains(Packet.StatusType.ESTI_ERR_WAITING_FOR_MORE) && startPosition + toSaveBytesCount < messageData.size) {
                    saveData(propertyId, messageData, startPosition + toSaveBytesCount, emitter)
                } else if(chunkStatuses.contains(Packet.StatusType.ESTI_ERR_WAITING_FOR_MORE) && startPosition + toSaveBytesCount >= messageData.size) {
                    emitter.onError(DeviceConnectionException("Got ESTI_ERR_WAITING_FOR_MORE status but all bytes already sent"))
                } else if(chunkStatuses.contains(Packet.StatusType.NO_ERRORS) && startPosition + toSaveBytesCount >= messageData.size) {
                    emitter.onComplete()
                } else {
                    emitter.onError(DeviceConnectionException("Looks like device do not want more data while there are still some to be sent"))
                }
            }

            // A failed chunk ends the whole save, and no later chunks are written.
            override fun onFailure(exception: DeviceConnectionException) {
                emitter.onError(exception)
            }
        })
    }

    /**
     * Example: 150 bytes give chunks of 64, 64 and 22 at offsets 0, 64 and 128, while exactly 64
     * bytes go in a single chunk.
     */
    private fun numberOfBytesToBySavedInSingleWrite(messageData: ByteArray, startPosition: Int): Int {
        return if (totalBytesLeftToBeSavedExceedsMaxSingleWriteSize(messageData, startPosition))
            MAX_SINGLE_WRITE_SIZE
        else
            totalBytesLeftToBySaved(messageData, startPosition)
    }

    private fun totalBytesLeftToBeSavedExceedsMaxSingleWriteSize(messageData: ByteArray, startPosition: Int): Boolean {
        return totalBytesLeftToBySaved(messageData, startPosition) >= MAX_SINGLE_WRITE_SIZE
    }

    private fun totalBytesLeftToBySaved(messageData: ByteArray, startPosition: Int): Int {
        return messageData.size - startPosition
    }
}
