/*
 * Reads a nearables scan report from a connected device one chunk at a time through the property
 * protocol. readNearablesScanReport starts with an empty list. Each non-empty read adds its chunk
 * to the list and starts the next read, so reads run in strict sequence. A read that returns no
 * data ends the chain with onSuccess and all chunks in arrival order. A failed read ends it with
 * onError and drops the chunks gathered so far.
 */
package com.estimote.mgmtsdk.feature.settings

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.protocol.Protocol
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds

class MeshSettings(private val builder: DeviceSettingBuilder) {

    fun readNearablesScanReport(callback: NearablesScanReportCallback) {
        readReport(callback, listOf())
    }

    // Keeps reading report chunks until the device returns an empty one.
    private fun readReport(callback: NearablesScanReportCallback,
                           accumulatedData: List<ByteArray>) {
        builder.connection.get().readProperty(DevicePropertyIds.MESH_REPPORT_DATA, object : Protocol.ReadCallback {

            override fun onSuccess(data: ByteArray?) {
                if (newDataAreAvailable(data)) {
                    // The !! cannot throw here, because newDataAreAvailable already returned false
                    // for null.
                    tryToLoadNextChunk(callback, accumulatedData, data!!)
                } else callback.onSuccess(accumulatedData)
            }

            override fun onFailure(exception: DeviceConnectionException) {
                callback.onError(exception)
            }
        })
    }

    private fun tryToLoadNextChunk(callback: NearablesScanReportCallback, accumulatedData: List<ByteArray>, data: ByteArray) {
        // Builds a new list instead of mutating the old one; for example, two chunks plus a third
        // gives a three-element list for the next read.
        readReport(callback, accumulatedData + data)
    }

    /**
     * A null payload and a zero-length payload both mean the report is finished.
     */
    private fun newDataAreAvailable(data: ByteArray?) = data != null && data.isNotEmpty()

    interface NearablesScanReportCallback {
        fun onError(cause: Throwable)

        fun onSuccess(data: List<ByteArray>)
    }

}
