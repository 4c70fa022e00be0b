/*
 * Turns the string command PREPARE_NEARABLES_SCAN_REPORT into the payload for the
 * PREPARE_MESH_REPORT_COMMAND property: the id of SCAN_NEARABLES_RESULT as two little-endian
 * bytes.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId

import java.nio.ByteBuffer
import java.nio.ByteOrder

class PrepareNearablesScanReportCommandTransformer : LegacySettingTransformer {

    /**
     * The data argument is not used; the output depends only on that id, cut to a Short.
     */
    override fun <SETTING_TYPE> toBytes(data: SETTING_TYPE): ByteArray {
        val bytes = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
        bytes.putShort(DevicePropertyIds.SCAN_NEARABLES_RESULT.id.toShort())
        return bytes.array()
    }

    override fun canHandle(data: Any?) = data != null && data is String && data.equals("PREPARE_NEARABLES_SCAN_REPORT")

    override val propertyId: PropertyId<out Any> = DevicePropertyIds.PREPARE_MESH_REPORT_COMMAND
}
