/*
 * Bridges cloud mesh messages and text commands to device property writes. saveMeshMessageToDevice
 * chains four steps that each start only after the one before succeeds: it reads the device's mesh
 * buffer capacity, checks that the message fits, writes the message through the chunking save
 * handler, and writes the new settings version, then emits the original message. An error at any
 * step stops the chain. saveCommand does not use the connection directly: it hands the bytes from
 * the first matching transformer to the save handler.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import android.util.Log

import com.estimote.management_sdk.configuration_manager.cloud.CloudMeshMessage
import com.estimote.management_sdk.configuration_manager.cloud.LegacySettingsManager
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.protocol.Protocol
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds
import com.estimote.mgmtsdk.connection.protocol.packet.Packet

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.InvalidPropertiesFormatException

class SimpleLegacySettingsManager(
    private val deviceConnection: DeviceConnection,
    private val devicePropertySaveHandler: DevicePropertySaveHandler,
    private val transformers: List<LegacySettingTransformer>
) : LegacySettingsManager {

    override fun saveMeshMessageToDevice(message: CloudMeshMessage): Single<CloudMeshMessage> {
        return givenDeviceMaxMessageCapacity()
                .isBigEnoughToHoldMeshMessage(message.data)
                .saveMeshMessageToDevice(message.data)
                .bumpMeshSettingsVersion(message.settingsVersion)
                .emitCloudMeshMessage(message)
    }

    override fun saveCommand(command: String): Completable {
        // The first transformer in list order that accepts the command wins, so order matters when
        // several could match.
        val transformer = transformers.firstOrNull { it.canHandle(command) }
        if (transformer != null) {
            return devicePropertySaveHandler.save(transformer.propertyId, transformer.toBytes(command))
        } else {
            Log.w("EstimoteSDK", "Cannot save command: " + command)
            return Completable.complete()
        }
    }

    private fun givenDeviceMaxMessageCapacity(): Single<Short> {
        return Single.create {
            deviceConnection.readProperty(DevicePropertyIds.REG_ID_MESH_MSG_BUFF_MAX_SIZE, object : Protocol.ReadCallback {
                override fun onSuccess(data: ByteArray?) {
                    // The first two bytes are read as a little-endian short, so bytes 0x00 0x01
                    // give a capacity of 256.
                    val bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
                    it.onSuccess(bb.short)
                }

                override fun onFailure(exception: DeviceConnectionException?) {
                    // A null exception is replaced so that the Single always fails with a non-null
                    // error.
                    it.onError(exception ?: UnknownError("Unknown error occurred"))
                }
            })
        }
    }

    private fun Single<Short>.isBigEnoughToHoldMeshMessage(meshMessage: ByteArray): Completable {
        return this.flatMapCompletable { maxBufferSize ->
            Completable.create { emitter ->
                if (maxBufferSize < meshMessage.size) {
                    // RxJava turns an exception thrown inside Completable.create into an onError,
                    // so this fails the chain before anything is written.
                    throw InvalidPropertiesFormatException("There is on enough space on target device")
                } else {
                    emitter.onComplete()
                }
            }
        }
    }

    private fun Completable.saveMeshMessageToDevice(meshMessage: ByteArray): Completable {
        return this.andThen(
                devicePropertySaveHandler.save(DevicePropertyIds.REG_ID_MESH_MSG_BUFF_DATA, meshMessage))
    }

    private fun Completable.bumpMeshSettingsVersion(settingsVersion: Long): Completable {
        // The CompletableSource runs only after the message data has been saved, and it succeeds
        // whatever chunk statuses come back.
        return this.andThen(CompletableSource { emitter ->
            deviceConnection.writeProperty(DevicePropertyIds.MESH_SETTINGS_VERSION, newMeshSettingsVersionBytes(settingsVersion), object : Protocol.WriteCallback {
                override fun onSuccess(chunkStatuses: MutableSet<out Packet.StatusType>) {
                    emitter.onComplete()
                }

                override fun onFailure(exception: DeviceConnectionException) {
                    emitter.onError(exception)
                }
            })
        })
    }

    private fun Completable.emitCloudMeshMessage(messageBody: CloudMeshMessage): Single<CloudMeshMessage> {
        // Emits the same message object it was given once every previous step has completed.
        return this.toSingle { messageBody }
    }

    private fun newMeshSettingsVersionBytes(settingsVersion: Long): ByteArray {
        // toInt keeps the low 32 bits of the version, written little-endian, so version 5 becomes
        // bytes 05 00 00 00.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(settingsVersion.toInt()).array()
    }

}
